// Stand-in for Minecraft's SimpleParticleType: only the members GrimForge calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType implements ParticleOptions {
    public final ResourceLocation id;

    SimpleParticleType(String id) { this.id = new ResourceLocation(id); }
}
