// Stand-in for Minecraft's DamageSources: only the members GrimForge calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Factory for the common damage sources of a level. */
public class DamageSources {
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }
}
