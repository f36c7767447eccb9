// Stand-in for Forge's NetworkRegistry: only the members GrimForge calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a side reports when a vanilla peer is acceptable. */
    public static final String ACCEPTVANILLA = "ALLOWVANILLA";
    /** The version seen for a peer that lacks the channel. */
    private static final String ABSENT = "ABSENT";

    private record Instance(ResourceLocation name, Supplier<String> version, Predicate<String> serverAcceptedVersions) {}

    private static final List<Instance> INSTANCES = new ArrayList<>();

    /** Accepts the given version, a peer without the channel, and a vanilla peer. */
    public static Predicate<String> acceptMissingOr(String version) {
        return v -> version.equals(v) || ABSENT.equals(v) || ACCEPTVANILLA.equals(v);
    }

    /** Both sides run in this process; the server checks a connecting client's version with serverAcceptedVersions. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // clientAcceptedVersions is dropped here; in Forge a client tests the server's channel
        // version with it.
        INSTANCES.add(new Instance(name, networkProtocolVersion, serverAcceptedVersions));
        return new SimpleChannel(name);
    }

    /** The channels of this game with their versions, as a client of it sends them when it connects. */
    public static Map<ResourceLocation, String> buildChannelVersions() {
        Map<ResourceLocation, String> channels = new LinkedHashMap<>();
        for (Instance i : INSTANCES) channels.put(i.name(), i.version().get());
        return channels;
    }

    /** As the server checks a connecting client's channels (ABSENT for one it lacks): the channels it refuses. */
    public static Map<ResourceLocation, String> validateClientChannels(Map<ResourceLocation, String> channels) {
        Map<ResourceLocation, String> refused = new LinkedHashMap<>();
        for (Instance i : INSTANCES) {
            String version = channels.getOrDefault(i.name(), ABSENT);
            if (!i.serverAcceptedVersions().test(version)) refused.put(i.name(), version);
        }
        return refused;
    }
}
