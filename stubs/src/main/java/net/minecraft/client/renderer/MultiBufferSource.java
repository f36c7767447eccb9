// Stand-in for Minecraft's MultiBufferSource: only the members GrimForge calls.
package net.minecraft.client.renderer;

/** Where render calls put their vertices; nothing is drawn here. */
public interface MultiBufferSource {
}
