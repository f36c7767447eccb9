// Stand-in for Minecraft's Boat: only the members GrimForge calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public static final EntityType<Boat> TYPE = new EntityType<>("boat", "Boat", Boat::new, 1.375f, 0.5625f);

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** getControllingPassenger: the first passenger, if it is a living entity. */
    public LivingEntity m_6688_() {
        return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity living ? living : null;
    }
}
