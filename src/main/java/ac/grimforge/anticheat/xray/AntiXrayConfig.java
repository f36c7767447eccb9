/*
 * Holds the anti-x-ray settings as one mutable instance that Gson reads from and writes to a JSON
 * file in the mod's folder. load() replaces that instance from disk, or writes defaults when the
 * file is absent. save() writes the current instance back, so callers change public fields on
 * get() and then call save(). isHiddenBlock checks a block's registry id against hiddenBlocks, and
 * getRandomReplacement picks what to show in the ore's place.
 */
package ac.grimforge.anticheat.xray;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Einstellungen der Anti-Xray-Engine (grimforge_antixray.json).
 * engineMode 1 = Erze in Chunk-Paketen verstecken, 2 = Honeypot-Erze.
 */
public class AntiXrayConfig {

    /**
     * Resolved during class initialisation, which also creates the folder if it is missing.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_antixray.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Random RANDOM = new Random();
    /**
     * Not final because load() swaps it; a reference obtained from get() before a reload keeps
     * pointing at the old settings.
     */
    private static AntiXrayConfig INSTANCE = new AntiXrayConfig();

    public boolean enabled = true;
    public int engineMode = 1;
    public int updateRadius = 2;
    public int maxBlockHeight = 64;
    public boolean lavaObscures = true;
    public boolean debugLogging = false;
    /**
     * When the file contains this key, Gson replaces the whole list, so file entries override
     * these defaults rather than adding to them. A key absent from the file keeps its default.
     */
    public List<String> hiddenBlocks = new ArrayList<>(List.of(
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore",
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore",
            "minecraft:ancient_debris", "minecraft:nether_gold_ore"));

    public static AntiXrayConfig get() {
        return INSTANCE;
    }

    /**
     * Reads the file, or writes the defaults when it is missing.
     */
    public static void load() {
        if (!FILE.exists()) {
            // Fresh defaults are written out so that the file exists for editing after the first
            // start.
            INSTANCE = new AntiXrayConfig();
            save();
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            AntiXrayConfig loaded = GSON.fromJson(reader, AntiXrayConfig.class);
            // Gson returns null for an empty file. In that case, and when parsing throws, the
            // previous instance stays in effect.
            if (loaded != null) INSTANCE = loaded;
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Anti-Xray-Config konnte nicht geladen werden: ", e);
        }
    }

    public static void save() {
        // Writes every field of the current instance, pretty-printed, including values still at
        // their defaults.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(INSTANCE, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Anti-Xray-Config konnte nicht gespeichert werden: ", e);
        }
    }

    public boolean isHiddenBlock(Block block) {
        // Exact string match on the namespaced registry id, so entries need the "minecraft:"
        // prefix and lower case to match.
        return hiddenBlocks.contains(BuiltInRegistries.f_256975_.m_7981_(block).toString());
    }

    /**
     * The rock the hidden ore sits in at that height: netherrack in the nether, deepslate or tuff
     * below Y 0, stone or andesite above.
     */
    public BlockState getRandomReplacement(int y, boolean nether) {
        if (nether) return Blocks.f_50134_.m_49966_();
        // A fresh coin flip on each call from the shared Random, so hidden ores at the same depth
        // get a mix of the two rocks.
        if (y < 0) return (RANDOM.nextBoolean() ? Blocks.f_152550_ : Blocks.f_152496_).m_49966_();
        return (RANDOM.nextBoolean() ? Blocks.f_50069_ : Blocks.f_50334_).m_49966_();
    }
}
