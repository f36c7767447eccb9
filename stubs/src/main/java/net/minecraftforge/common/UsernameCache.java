// Stand-in for Forge's UsernameCache: only the members GrimForge calls.
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Last known name of every player who joined. The host fills it when a player joins. */
public class UsernameCache {
    private static final Map<UUID, String> NAMES = new HashMap<>();

    public static synchronized void setUsername(UUID uuid, String name) { NAMES.put(uuid, name); }

    /** A copy of the cache. */
    public static synchronized Map<UUID, String> getMap() { return new HashMap<>(NAMES); }
}
