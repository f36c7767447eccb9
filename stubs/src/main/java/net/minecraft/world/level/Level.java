// Stand-in for Minecraft's Level: only the members GrimForge calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;

/**
 * A dimension: its blocks, block entities and entities. The world is superflat: a position that
 * holds no stored state is stone below GROUND_Y and air from there up. The overworld is built
 * from y -64 up to 320, the other dimensions from 0 up to 256.
 */
public class Level implements BlockGetter {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    /** END */
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    /** The surface height of a column that holds no block above the ground. */
    public static final int GROUND_Y = 64;

    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    /** isClientSide, as the mod reads it */
    public final boolean f_46443_;
    public MinecraftServer server;
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return isClientSide;
    }

    /** getServer: null on the client */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getBlockState */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        // Below the build range this still gives stone, unlike Minecraft, which gives void air
        // outside the build height.
        return (pos.m_123342_() < GROUND_Y ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /** Stores a state as it is; air above the ground is no entry at all. Returns the old state. */
    public BlockState store(BlockPos pos, BlockState state) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (state.m_60795_() && key.m_123342_() >= GROUND_Y) blocks.remove(key);
        else blocks.put(key, state);
        return old;
    }

    /**
     * setBlock: stores the state. When the block changes, the old block entity
     * goes and the new block's one (if it has one) is made. The flags are ignored.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.m_7949_();
        BlockState old = store(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            BlockEntity entity = state.m_60734_().newBlockEntity(key, state);
            if (entity != null) {
                entity.level = this;
                blockEntities.put(key, entity);
            }
        }
        return true;
    }

    /** destroyBlock: turns the block into air; drops nothing. Returns whether there was a block. */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entity.level = this;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.removed && e.m_20191_().m_82381_(box)) found.add(type.cast(e));
        }
        return found;
    }

    /** getEntities: all but except whose box meets the box and that pass the filter. */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.removed && e.m_20191_().m_82381_(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return dimension.equals(f_46428_) ? -64 : 0;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return dimension.equals(f_46428_) ? 320 : 256;
    }

    /**
     * getHeight: one above the highest block in the column, at least the ground (GROUND_Y).
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored here, unlike Minecraft, which reads the chosen heightmap.
        int top = GROUND_Y;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && !e.getValue().m_60795_()) top = Math.max(top, p.m_123342_() + 1);
        }
        return top;
    }

    /** getLightEngine */
    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    /** getChunk(chunkX, chunkZ) */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        // A new chunk object on every call, unlike Minecraft, which returns the loaded chunk, so
        // identity comparison fails.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        return new LevelChunk(this, new ChunkPos(pos));
    }

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** playSound: no sound here. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
