// Stand-in for Minecraft's Entity: only the members GrimForge calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private final SynchedEntityData entityData = new SynchedEntityData(this);
    public Level level;
    public double x, y, z;
    public float yRot, xRot;
    public UUID uuid = UUID.randomUUID();
    public boolean removed;
    public RemovalReason removalReason;
    public final Set<String> tags = new HashSet<>();
    public final CompoundTag persistentData = new CompoundTag();
    public Vec3 deltaMovement = new Vec3(0, 0, 0);
    public boolean invisible, shiftKeyDown, sprinting;
    public int remainingFireTicks;
    public Pose pose = Pose.STANDING;
    public Component customName;
    public boolean customNameVisible;
    public Entity vehicle;
    public final List<Entity> passengers = new ArrayList<>();
    /** fallDistance, tickCount, hurtMarked */
    public float f_19789_;
    public int f_19797_;
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // identity and world
    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.server; }
    public SynchedEntityData m_20088_() { return entityData; }
    public CompoundTag getPersistentData() { return persistentData; }
    /**
     * hasPermissions always gives false here, even for level 0, which Minecraft's base Entity
     * grants.
     */
    public boolean m_20310_(int level) { return false; }
    public String m_6302_() { return uuid.toString(); }
    public boolean m_6084_() { return !removed; }

    /** discard: removed for good; the level's leave event follows, as the game's entity callbacks post it. */
    public void m_146870_() {
        removed = true;
        removalReason = RemovalReason.DISCARDED;
        m_8127_();
        for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
        if (level != null && level.entities.remove(this)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
    }

    /** getRemovalReason: null while the entity is in its level. */
    public RemovalReason m_146911_() { return removalReason; }

    /** Why an entity left its level: destroyed for good, or saved with its chunk and loaded again later. */
    public enum RemovalReason {
        DISCARDED(false),
        UNLOADED_TO_CHUNK(true);

        private final boolean save;

        RemovalReason(boolean save) {
            this.save = save;
        }

        /** shouldSave */
        public boolean m_146966_() { return save; }
    }

    // names
    public Component m_5446_() { return customName != null ? customName : type.m_20676_(); }
    public void m_6593_(Component name) { customName = name; }
    public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }

    // position and rotation
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6021_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public AABB m_20191_() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public Vec3 m_146892_() { return new Vec3(x, y + type.height * 0.85, z); }

    /** Unit vector of where the entity looks, from its yaw and pitch in degrees. */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(xRot);
        double h = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * h, -Math.sin(pitch), Math.cos(yaw) * h);
    }

    /** Horizontal facing from the yaw: 0 south, 90 west, 180 north, 270 east. */
    public Direction m_6350_() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    // motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    // fluids: any fluid block in the bounding box, lava counted apart
    public boolean m_20069_() { return inFluid(false); }
    public boolean m_20077_() { return inFluid(true); }

    private boolean inFluid(boolean lava) {
        if (level == null) return false;
        AABB box = m_20191_();
        for (int bx = (int) Math.floor(box.f_82288_); bx <= (int) Math.floor(box.f_82291_); bx++)
            for (int by = (int) Math.floor(box.f_82289_); by <= (int) Math.floor(box.f_82292_); by++)
                for (int bz = (int) Math.floor(box.f_82290_); bz <= (int) Math.floor(box.f_82293_); bz++) {
                    var state = level.m_8055_(new BlockPos(bx, by, bz));
                    if (!state.m_60819_().m_76178_()
                            && state.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_) == lava) return true;
                }
        return false;
    }

    // flags
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) { this.pose = pose; }
    public void m_20095_() { remainingFireTicks = 0; }

    // riding
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }

    public void m_8127_() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    // damage and drops
    public DamageSources m_269291_() { return new DamageSources(); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /**
     * Unlike Minecraft's spawnAtLocation, this stub neither returns null on the client side nor
     * sets a pickup delay on the dropped item.
     */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level == null) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }
}
