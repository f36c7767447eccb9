// Stand-in for Minecraft's Screen: only the members GrimForge calls.
package net.minecraft.client.gui.screens;

/** A GUI screen; the client's current one is Minecraft.f_91080_. */
public class Screen {
}
