// Stand-in for Forge's MobSpawnEvent: only the members GrimForge calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends Event {
    private final Mob entity;
    private final Level level;
    private final double x, y, z;

    public MobSpawnEvent(Mob entity, Level level, double x, double y, double z) {
        this.entity = entity;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Mob getEntity() { return entity; }

    public Level getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** A mob is about to be spawned; with setSpawnCancelled(true) it is not added to the level. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob entity, Level level, double x, double y, double z) { super(entity, level, x, y, z); }

        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}
