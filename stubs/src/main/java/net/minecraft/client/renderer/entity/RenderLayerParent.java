// Stand-in for Minecraft's RenderLayerParent: only the members GrimForge calls.
package net.minecraft.client.renderer.entity;

/** A renderer that render layers belong to. */
public interface RenderLayerParent<T, M> {
    /** getModel */
    M m_7200_();
}
