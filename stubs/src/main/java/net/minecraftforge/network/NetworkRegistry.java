// Stand-in for Forge's NetworkRegistry: only the members GrimForge calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a side reports when a vanilla peer is acceptable. */
    public static final String ACCEPTVANILLA = "ALLOWVANILLA";
    /** The version seen for a peer that lacks the channel. */
    private static final String ABSENT = "ABSENT";

    /** Accepts the given version, a peer without the channel, and a vanilla peer. */
    public static Predicate<String> acceptMissingOr(String version) {
        return v -> version.equals(v) || ABSENT.equals(v) || ACCEPTVANILLA.equals(v);
    }

    /** Both sides run in this process with the same version, so the version checks always pass. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        return new SimpleChannel(name);
    }
}
