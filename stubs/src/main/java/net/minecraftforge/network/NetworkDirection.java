// Stand-in for Forge's NetworkDirection: only the members GrimForge calls.
package net.minecraftforge.network;

/** Which way a message travels. */
public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
