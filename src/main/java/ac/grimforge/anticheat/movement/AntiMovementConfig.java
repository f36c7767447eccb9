package ac.grimforge.anticheat.movement;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.util.GrimForgePaths;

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

/**
 * Einstellungen der Anti-Fly- und Anti-Boat-Fly-Erkennung (grimforge_movement.json).
 */
public class AntiMovementConfig {

    private static final File FILE = GrimForgePaths.getFile("grimforge_movement.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static AntiMovementConfig INSTANCE = new AntiMovementConfig();

    public boolean flyCheckEnabled = true;
    public boolean boatflyCheckEnabled = true;
    /** Ticks in the air, not falling, before a tick counts as a flag (20 ticks = 1 s). */
    public int maxAirTimeTicks = 40;
    public double verticalToleranceThreshold = 0.05;
    public int flySetbackThreshold = 4;
    public int flyPunishmentThreshold = 20;
    public int maxVehicleAirTimeTicks = 40;
    public double vehicleVerticalTolerance = 0.05;
    public int boatSetbackThreshold = 4;
    public int boatPunishmentThreshold = 20;
    public boolean dismountOnViolation = true;
    public int adminNotifyPermission = 2;

    public static AntiMovementConfig get() {
        return INSTANCE;
    }

    /**
     * Reads the file, or writes the defaults when it is missing.
     */
    public static void load() {
        if (!FILE.exists()) {
            INSTANCE = new AntiMovementConfig();
            save();
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            AntiMovementConfig loaded = GSON.fromJson(reader, AntiMovementConfig.class);
            if (loaded != null) INSTANCE = loaded;
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Movement-Config konnte nicht geladen werden: ", e);
        }
    }

    public static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(INSTANCE, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Movement-Config konnte nicht gespeichert werden: ", e);
        }
    }
}
