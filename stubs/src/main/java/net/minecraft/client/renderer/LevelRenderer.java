// Stand-in for Minecraft's LevelRenderer: only the members GrimForge calls.
package net.minecraft.client.renderer;

/**
 * Unlike Minecraft, nothing is rebuilt here.
 */
public class LevelRenderer {
    /** allChanged: rebuilds the world's render data; nothing is drawn here. */
    public void m_109818_() {}
}
