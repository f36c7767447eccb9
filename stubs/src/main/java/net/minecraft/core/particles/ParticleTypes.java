// Stand-in for Minecraft's ParticleTypes: only the members GrimForge calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    /** FLAME */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("minecraft:flame");
    /** FIREWORK */
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("minecraft:firework");
}
