// Stand-in for Minecraft's ParticleOptions: only the members GrimForge calls.
package net.minecraft.core.particles;

/** What a level's sendParticles takes; particles are not drawn here. */
public interface ParticleOptions {
}
