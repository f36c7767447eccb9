// Stand-in for Minecraft's ChunkMap: only the members GrimForge calls.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** View distance in chunks, as vanilla's default. */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /**
     * getPlayers(chunk, onlyOnEdge): the level's players that see the chunk (within the view
     * distance), or only those exactly at the edge of their view.
     */
    public List<ServerPlayer> m_183262_(ChunkPos chunk, boolean onlyOnEdge) {
        return level.m_6907_().stream().filter(p -> {
            int dx = Math.abs(((int) Math.floor(p.x) >> 4) - chunk.f_45578_);
            int dz = Math.abs(((int) Math.floor(p.z) >> 4) - chunk.f_45579_);
            int distance = Math.max(dx, dz);
            return onlyOnEdge ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE;
        }).toList();
    }
}
