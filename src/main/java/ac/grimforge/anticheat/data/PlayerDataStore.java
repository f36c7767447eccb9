package ac.grimforge.anticheat.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Was GrimForge über die verbundenen Spieler weiß (Client-Mods, Resourcepacks), nach UUID.
 * Nur im Speicher: der Eintrag wird beim Logout entfernt.
 */
public class PlayerDataStore {

    private static final Map<UUID, PlayerRecord> RECORDS = new ConcurrentHashMap<>();

    public static class PlayerRecord {
        public String name;
        public Map<String, String> mods;
        public List<String> activePacks = new ArrayList<>();
        public List<String> availablePacks = new ArrayList<>();
        public long lastUpdated;

        public PlayerRecord(String name) {
            this.name = name;
        }
    }

    /**
     * The third argument is the client's address; every caller passes "" and nothing reads it,
     * so it is not kept. A known record takes the current name.
     */
    public static PlayerRecord getOrCreate(UUID uuid, String name, String address) {
        PlayerRecord record = RECORDS.computeIfAbsent(uuid, k -> new PlayerRecord(name));
        record.name = name;
        return record;
    }

    public static void remove(UUID uuid) {
        RECORDS.remove(uuid);
    }

    public static Collection<PlayerRecord> getAll() {
        return RECORDS.values();
    }

    public static UUID getUuidByName(String name) {
        for (Map.Entry<UUID, PlayerRecord> entry : RECORDS.entrySet()) {
            if (entry.getValue().name != null && entry.getValue().name.equalsIgnoreCase(name)) return entry.getKey();
        }
        return null;
    }
}
