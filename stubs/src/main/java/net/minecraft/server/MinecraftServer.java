// Stand-in for Minecraft's MinecraftServer: only the members GrimForge calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    public final Path gameDir;
    /** The levels by dimension; the host fills it. */
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final PlayerList playerList = new PlayerList(this);
    public final Scoreboard scoreboard = new Scoreboard();
    public final GameProfileCache profileCache = new GameProfileCache();
    public final WorldData worldData = new WorldData();
    public int tickCount;
    /** Tasks handed to execute()/tell(), run by runPendingTasks() on the server thread. */
    private final List<Runnable> tasks = new ArrayList<>();

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
    }

    public void execute(Runnable task) {
        // Always queued, though the game runs it at once on the server thread.
        synchronized (tasks) { tasks.add(task); }
    }

    /** tell(task): runs the task once the server has reached the task's tick. */
    public void m_6937_(TickTask task) {
        execute(task);
    }

    /** Runs the queued tasks whose time has come (the host calls this each tick); later ones stay queued. */
    public void runPendingTasks() {
        List<Runnable> due = new ArrayList<>();
        synchronized (tasks) {
            for (Iterator<Runnable> it = tasks.iterator(); it.hasNext(); ) {
                Runnable task = it.next();
                // The game may run tasks sooner, when the tick has time left.
                if (!(task instanceof TickTask t) || t.tick <= tickCount) { due.add(task); it.remove(); }
            }
        }
        due.forEach(Runnable::run);
    }

    public int m_129921_() { return tickCount; }

    public PlayerList m_6846_() { return playerList; }

    public Scoreboard m_129896_() { return scoreboard; }

    public GameProfileCache m_129927_() { return profileCache; }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public WorldData m_129910_() { return worldData; }

    /** setDifficulty(difficulty, forced). */
    public void m_129827_(Difficulty difficulty, boolean forced) { worldData.difficulty = difficulty; }

    /** getWorldPath: gameDir/world/<resource directory>. */
    public Path m_129843_(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.m_78187_());
    }
}
