// Stand-in for Minecraft's ServerChunkCache: only the members GrimForge calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    /** chunkMap */
    public final ChunkMap f_8325_;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    /** getChunk(x, z, load): chunks are always there in the stand-in level. */
    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) {
        // The load flag is ignored.
        return level.m_6325_(chunkX, chunkZ);
    }
}
