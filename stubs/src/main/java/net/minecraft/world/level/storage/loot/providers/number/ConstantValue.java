// Stand-in for Minecraft's ConstantValue: only the members GrimForge calls.
package net.minecraft.world.level.storage.loot.providers.number;

/** A fixed number. */
public class ConstantValue {
    public final float value;

    private ConstantValue(float value) { this.value = value; }

    /** exactly */
    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }
}
