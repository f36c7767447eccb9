// Stand-in for Forge's ConnectionData: only the members GrimForge calls.
package net.minecraftforge.network;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** What a client sent when it connected: its mod ids and its network channels with their versions. */
public class ConnectionData {
    private final List<String> modList;
    private final Map<ResourceLocation, String> channels;

    public ConnectionData(List<String> modList, Map<ResourceLocation, String> channels) {
        this.modList = List.copyOf(modList);
        this.channels = Map.copyOf(channels);
    }

    public List<String> getModList() { return modList; }

    public Map<ResourceLocation, String> getChannels() { return channels; }
}
