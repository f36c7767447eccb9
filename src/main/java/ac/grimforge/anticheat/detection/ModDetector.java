/*
 * Builds, on the server, the list of banned-mod findings for one player. detectBannedMods reads
 * the client's mod ids and stores them on the player's PlayerDataStore record. It then matches
 * each non-whitelisted id against the configured banned ids and name patterns, and finally matches
 * the connection's channel names against the same patterns. Mod ids come from Forge ConnectionData
 * when it has entries, and otherwise from reflection over mod-named map fields of the connection
 * object. Findings are strings, kept in the order found and without duplicates.
 */
package ac.grimforge.anticheat.detection;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.data.PlayerDataStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ConnectionData;
import net.minecraftforge.network.NetworkHooks;

public class ModDetector {

    /**
     * Returns an empty list when nothing matches. If an unexpected exception ends the scan early,
     * the findings collected up to that point are still returned.
     */
    public static List<String> detectBannedMods(ServerPlayer player) {
        List<String> detected = new ArrayList<>();
        GrimConfig config = GrimConfig.get();

        try {
            Map<String, String> clientMods = getClientModList(player);
            // Stores the list on the player record, empty when the client's list could not be read.
            var record = PlayerDataStore.getOrCreate(
                    player.m_20148_(), player.m_36316_().getName(), "");
            record.mods = clientMods;

            if (clientMods != null && !clientMods.isEmpty()) {
                for (Map.Entry<String, String> entry : clientMods.entrySet()) {
                    // Both the client id and the config entries are lower-cased with the default
                    // locale, so matching ignores case. The stored record keeps the original keys.
                    String modId     = entry.getKey().toLowerCase();
                    String modVersion = entry.getValue();

                    // A whitelisted id skips the exact and pattern checks, but not the channel
                    // check below.
                    if (isWhitelisted(modId)) continue;

                    // 1. Exact modId match
                    for (String bannedId : config.getBannedModIds()) {
                        // For example, client id 'Xray' lower-cases to 'xray', which equals a
                        // configured 'XRay'.
                        if (modId.equals(bannedId.toLowerCase())) {
                            // The version is 'active' whenever the list came from ConnectionData,
                            // so the entry then reads 'xray vactive'.
                            String detection = modId + " v" + modVersion;
                            // The exact and pattern loops can build the same string. This check
                            // keeps only one copy, so only the first loop's log line appears.
                            if (!detected.contains(detection)) {
                                detected.add(detection);
                                AntiCheatMod.LOGGER.warn("[GrimForge] BANNED MOD (ID match): {} v{} bei Spieler {}",
                                        modId, modVersion, player.m_36316_().getName());
                            }
                        }
                    }

                    // 2. Pattern match (sucht das Pattern irgendwo in der ModID)
                    for (String pattern : config.getBannedModNamePatterns()) {
                        // A substring test: pattern 'aura' matches id 'killauramod'.
                        if (modId.contains(pattern.toLowerCase())) {
                            String detection = modId + " v" + modVersion;
                            if (!detected.contains(detection)) {
                                detected.add(detection);
                                AntiCheatMod.LOGGER.warn("[GrimForge] BANNED MOD (pattern '{}'): {} v{} bei Spieler {}",
                                        pattern, modId, modVersion, player.m_36316_().getName());
                            }
                        }
                    }
                }
            }

            // 3. Channel-Signature Check
            try {
                // Runs even when no mod list was read. Its own try block keeps a failure here from
                // discarding the mod findings already collected.
                ConnectionData data = NetworkHooks.getConnectionData(player.f_8906_.f_9742_);
                if (data != null && data.getChannels() != null) {
                    for (ResourceLocation channel : data.getChannels().keySet()) {
                        String chStr = channel.toString().toLowerCase();
                        // For example, channel 'foo:sync' gives chStr 'foo:sync' and namespace
                        // 'foo'. Pattern 'foo' then yields 'Cheat-Channel: foo:sync'.
                        String ns = channel.m_135827_().toLowerCase();
                        
                        for (String pattern : config.getBannedModNamePatterns()) {
                            if (chStr.contains(pattern.toLowerCase()) || ns.contains(pattern.toLowerCase())) {
                                String detection = "Cheat-Channel: " + channel;
                                if (!detected.contains(detection)) {
                                    detected.add(detection);
                                    AntiCheatMod.LOGGER.warn("[GrimForge] BANNED MOD (Channel Signature '{}'): {} bei Spieler {}",
                                            pattern, channel, player.m_36316_().getName());
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

        } catch (Exception e) {
            // Logs with the stack trace, then falls through to return whatever was collected.
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Mod-Scan: ", e);
        }
        return detected;
    }

    /**
     * Returns the same kind of map detectBannedMods reads, without any matching. Each call builds
     * a new map.
     */
    public static Map<String, String> getAllClientMods(ServerPlayer player) {
        return getClientModList(player);
    }

    private static boolean isWhitelisted(String modId) {
        // The caller has already lower-cased modId, so lower-casing the config entry makes the
        // comparison ignore case.
        for (String whitelisted : GrimConfig.get().getWhitelistedModIds()) {
            if (modId.equals(whitelisted.toLowerCase())) return true;
        }
        return false;
    }

    private static Map<String, String> getClientModList(ServerPlayer player) {
        // A LinkedHashMap keeps ids in the order they were found.
        Map<String, String> mods = new LinkedHashMap<>();

        // Primäre Methode: Forge ConnectionData aus der Session
        try {
            ConnectionData data = NetworkHooks.getConnectionData(player.f_8906_.f_9742_);
            // A missing or empty list falls through to the reflection path.
            if (data != null && data.getModList() != null && !data.getModList().isEmpty()) {
                for (String modId : data.getModList()) {
                    // ConnectionData supplies only ids, so every version is the placeholder
                    // 'active'.
                    mods.put(modId, "active");
                }
                if (!mods.isEmpty()) return mods;
            }
        } catch (Exception ignored) {}

        // Sekundäre Methode: Reflection auf alle Map-Felder der Connection
        try {
            Object connection = player.f_8906_.f_9742_;
            Class<?> clazz = connection.getClass();
            
            // Wir durchsuchen Superklassen auch
            while (clazz != null) {
                // Only String-to-String maps held in fields named for mods are merged in, so
                // unrelated maps add no entries.
                for (Field field : clazz.getDeclaredFields()) {
                    try {
                        // setAccessible can throw on fields protected by the module system. The
                        // per-field catch skips that field and keeps scanning.
                        field.setAccessible(true);
                        Object value = field.get(connection);
                        
                        // For example, a field named 'modVersions' holding foo→1.0 adds that
                        // entry, while a field named 'channels' is ignored whatever it holds.
                        if (value instanceof Map<?, ?> map && !map.isEmpty()
                                && field.getName().toLowerCase().contains("mod")) {
                            for (Map.Entry<?, ?> entry : map.entrySet()) {
                                if (entry.getKey() instanceof String key && entry.getValue() instanceof String val) {
                                    mods.put(key, val);
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
                // Walks up to Object so superclass fields are read too. A later key with the same
                // name overwrites the earlier value.
                clazz = clazz.getSuperclass();
            }
        } catch (Exception e) {
            AntiCheatMod.LOGGER.debug("[GrimForge] Reflection auf Connection fehlgeschlagen: ", e);
        }

        // The result may be empty but is never null.
        return mods;
    }
}
