// Stand-in for Minecraft's WorldBorder: only the members GrimForge calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around (centerX, centerZ) with a side length (size). */
public class WorldBorder {
    public double centerX, centerZ;
    private double size = 5.9999968E7;

    /** getSize */
    public double m_61959_() {
        return size;
    }

    /** setSize */
    public void m_61917_(double size) {
        this.size = size;
    }

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
                && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }
}
