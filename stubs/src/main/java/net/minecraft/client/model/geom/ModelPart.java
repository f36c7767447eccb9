// Stand-in for Minecraft's ModelPart: only the members GrimForge calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Unlike Minecraft, the pose stack is never moved here.
 */
public class ModelPart {
    /** translateAndRotate: moves the pose to this part; nothing is drawn here. */
    public void m_104299_(PoseStack poseStack) {}
}
