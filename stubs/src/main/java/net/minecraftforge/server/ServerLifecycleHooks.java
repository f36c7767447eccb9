// Stand-in for Forge's ServerLifecycleHooks: only the members GrimForge calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Set by the host when the server starts (and to null when it stops). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
