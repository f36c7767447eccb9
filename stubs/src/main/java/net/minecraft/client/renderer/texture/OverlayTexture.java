// Stand-in for Minecraft's OverlayTexture: only the members GrimForge calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY: the packed overlay coordinates that mean "no tint" (u 0, v 10). */
    public static final int f_118083_ = 10 << 16;
}
