// Stand-in for Minecraft's ClientPacketListener: only the members GrimForge calls.
package net.minecraft.client.multiplayer;

/** The client's end of its connection to the server; the mod only checks that there is one. */
public class ClientPacketListener {
}
