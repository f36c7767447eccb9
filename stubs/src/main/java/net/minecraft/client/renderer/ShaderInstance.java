// Stand-in for Minecraft's ShaderInstance: only the members GrimForge calls.
package net.minecraft.client.renderer;

/** A shader program; nothing is drawn here, so it holds nothing. */
public class ShaderInstance {
}
