// Stand-in for Minecraft's Axis: only the members GrimForge calls.
package com.mojang.math;

/** A rotation axis; Minecraft returns a JOML quaternion, which the mod never names, so a small record stands in. */
public interface Axis {
    /** The positive X axis. */
    Axis f_252529_ = degrees -> new Rotation(1, 0, 0, degrees);

    /** rotationDegrees */
    Rotation m_252977_(float degrees);

    record Rotation(float x, float y, float z, float degrees) {}
}
