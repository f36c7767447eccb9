package ac.grimforge.anticheat.config;

import ac.grimforge.anticheat.AntiCheatMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Die Haupt-Konfiguration (grimforge.json). Die Felder werden von Gson geschrieben und gelesen;
 * jeder Setter speichert die Datei sofort.
 */
public class GrimConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Defaults until load() runs, so get() never returns null.
     */
    private static GrimConfig INSTANCE = new GrimConfig();
    private static File FILE;

    private List<String> bannedModIds = new ArrayList<>();
    private List<String> bannedModNamePatterns = new ArrayList<>();
    private List<String> whitelistedModIds = new ArrayList<>();
    private List<String> bannedResourcePackPatterns = new ArrayList<>();
    private List<String> bannedResourcePackHashes = new ArrayList<>();
    private List<String> whitelistedResourcePacks = new ArrayList<>();
    private String webhookUrl = "";
    private String reportWebhookUrl = "";
    private boolean combatEnabled = true;
    private boolean endzoneActive = false;
    private int maxClanMembers = 5;
    private int maxMobsPerChunk = 0;
    private int friendlySpawnMultiplier = 100;
    private int creatureSpawnMultiplier = 100;
    private int defaultDailyPlaytimeMinutes = 5 * 60;
    private boolean playtimeEnabled = true;
    private String serverName = "Hero Attack";
    private String serverPrefix = "§c[Hero Attack] ";

    public static GrimConfig get() {
        return INSTANCE;
    }

    /**
     * Reads the file, or writes the defaults when it is missing. A file that can't be read keeps
     * the current values.
     */
    public static void load(File file) {
        FILE = file;
        if (!file.exists()) {
            INSTANCE = new GrimConfig();
            INSTANCE.save();
            AntiCheatMod.LOGGER.info("[GrimForge] Standard-Config erstellt: {}", file.getPath());
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            GrimConfig loaded = GSON.fromJson(reader, GrimConfig.class);
            if (loaded != null) INSTANCE = loaded;
            AntiCheatMod.LOGGER.info("[GrimForge] Config geladen: {}", file.getPath());
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Config konnte nicht geladen werden: ", e);
        }
    }

    public static void reload() {
        if (FILE != null) load(FILE);
    }

    private void save() {
        if (FILE == null) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Config konnte nicht gespeichert werden: ", e);
        }
    }

    public List<String> getBannedModIds() { return bannedModIds; }
    public List<String> getBannedModNamePatterns() { return bannedModNamePatterns; }
    public List<String> getWhitelistedModIds() { return whitelistedModIds; }
    public List<String> getBannedResourcePackPatterns() { return bannedResourcePackPatterns; }
    public List<String> getBannedResourcePackHashes() { return bannedResourcePackHashes; }
    public List<String> getWhitelistedResourcePacks() { return whitelistedResourcePacks; }
    public String getWebhookUrl() { return webhookUrl; }
    public String getReportWebhookUrl() { return reportWebhookUrl; }
    public String getServerName() { return serverName; }
    public String getServerPrefix() { return serverPrefix; }
    public boolean isCombatEnabled() { return combatEnabled; }
    public boolean isEndzoneActive() { return endzoneActive; }
    public int getMaxClanMembers() { return maxClanMembers; }
    public int getMaxMobsPerChunk() { return maxMobsPerChunk; }
    public int getFriendlySpawnMultiplier() { return friendlySpawnMultiplier; }
    public int getCreatureSpawnMultiplier() { return creatureSpawnMultiplier; }
    public int getDefaultDailyPlaytimeMinutes() { return defaultDailyPlaytimeMinutes; }
    public boolean isPlaytimeEnabled() { return playtimeEnabled; }

    public void setServerName(String serverName) { this.serverName = serverName; save(); }
    public void setCombatEnabled(boolean combatEnabled) { this.combatEnabled = combatEnabled; save(); }
    public void setEndzoneActive(boolean endzoneActive) { this.endzoneActive = endzoneActive; save(); }
    public void setMaxClanMembers(int maxClanMembers) { this.maxClanMembers = maxClanMembers; save(); }
    public void setMaxMobsPerChunk(int maxMobsPerChunk) { this.maxMobsPerChunk = maxMobsPerChunk; save(); }
    public void setFriendlySpawnMultiplier(int pct) { this.friendlySpawnMultiplier = pct; save(); }
    public void setCreatureSpawnMultiplier(int pct) { this.creatureSpawnMultiplier = pct; save(); }
    public void setDefaultDailyPlaytimeMinutes(int minutes) { this.defaultDailyPlaytimeMinutes = minutes; save(); }
    public void setPlaytimeEnabled(boolean playtimeEnabled) { this.playtimeEnabled = playtimeEnabled; save(); }
}
