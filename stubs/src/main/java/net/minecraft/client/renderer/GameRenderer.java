// Stand-in for Minecraft's GameRenderer: only the members GrimForge calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_SHADER = new ShaderInstance();

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() { return POSITION_TEX_SHADER; }
}
