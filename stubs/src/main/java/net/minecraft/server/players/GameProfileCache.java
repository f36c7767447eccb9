// Stand-in for Minecraft's GameProfileCache: only the members GrimForge calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/** The profiles of players seen by this server, by name (case-insensitive). */
public class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();

    /** Remembers a profile (the host calls this when a player joins). */
    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** get(name) */
    public Optional<GameProfile> m_10996_(String name) {
        // Never looks the name up online.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
