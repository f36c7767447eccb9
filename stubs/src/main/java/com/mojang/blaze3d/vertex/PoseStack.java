// Stand-in for Minecraft's PoseStack: only the members GrimForge calls.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

/** Nothing is drawn here, so the transforms do nothing. */
public class PoseStack {
    public void m_85836_() {}

    public void m_85837_(double x, double y, double z) {}

    /** mulPose; takes the rotation Axis makes (the mod never names the type). */
    public void m_252781_(Axis.Rotation rotation) {}

    public void m_85841_(float x, float y, float z) {}

    public void m_85849_() {}
}
