// Stand-in for Minecraft's Projectile: only the members GrimForge calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    /** Who shot or threw it (null if nobody). */
    public Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Returns the field as set, with no lookup by UUID as in Minecraft.
     */
    public Entity m_19749_() { return owner; }
}
