// Stand-in for Minecraft's ServerLevel: only the members GrimForge calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    /** getChunkSource() */
    public ServerChunkCache m_7726_() { return chunkSource; }

    /** players(): the server's players that are in this level. */
    public List<ServerPlayer> m_6907_() {
        return server.playerList.players.stream().filter(p -> p.level == this).toList();
    }

    /** getPlayers(filter). */
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        return m_6907_().stream().filter(filter).toList();
    }

    /** getEntity(uuid): the entity in this level with that UUID, or null. */
    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.uuid.equals(uuid)) return entity;
        }
        return null;
    }

    /** sendParticles: nothing is drawn; returns the number of players it would reach (none here). */
    public int m_8767_(Object particle, double x, double y, double z, int count,
                       double xDist, double yDist, double zDist, double speed) {
        // Always 0 here; the game counts the players sent the particles.
        return 0;
    }
}
