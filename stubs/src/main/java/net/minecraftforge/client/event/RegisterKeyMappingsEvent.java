// Stand-in for Forge's RegisterKeyMappingsEvent: only the members GrimForge calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus; collects the key mappings mods add. */
public class RegisterKeyMappingsEvent extends Event {
    /** The mappings registered, in order (plain, for the host's "press <key>"). */
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping key) { mappings.add(key); }
}
