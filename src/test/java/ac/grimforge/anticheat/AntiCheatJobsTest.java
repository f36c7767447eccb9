/*
 * Runs the mod's anti-cheat features end to end through GameHost. run() takes scripted lines such
 * as "join", "tick", "move", "break" and "console: /command" and returns the printed output that
 * the assertions search. Webhook posts are checked with awaitHook on the "/hook" path. The tests
 * share one host and world, so helpers restore config files and remove placed blocks in finally
 * blocks. This keeps one test's changes from reaching the next.
 */
package ac.grimforge.anticheat;

import static ac.grimforge.anticheat.GameHost.awaitHook;
import static ac.grimforge.anticheat.GameHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.detection.InjectionDetector;
import ac.grimforge.anticheat.movement.AntiMovementConfig;
import ac.grimforge.anticheat.network.NetworkHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

/** The anti-cheat jobs (issue 6), each run through the host as the game runs them. */
class AntiCheatJobsTest {

    /**
     * Lets test bodies throw checked exceptions, which a Runnable could not.
     */
    private interface Body { void run() throws Exception; }

    /** Sets GrimConfig lists the mod's own way (its file, then /grim reload) and puts the file back afterwards. */
    private static void withConfig(Map<String, List<String>> lists, Body body) throws Exception {
        // Touches the host first so it is set up before the config file is read.
        GameHost.get();
        Path file = Path.of("grimforge/grimforge.json");
        String before = Files.readString(file);
        JsonObject json = JsonParser.parseString(before).getAsJsonObject();
        // Each given key replaces its whole array in the JSON; keys not named keep the values
        // already in the file.
        lists.forEach((key, values) -> {
            JsonArray array = new JsonArray();
            values.forEach(array::add);
            json.add(key, array);
        });
        Files.writeString(file, json.toString());
        // Applies the edit through the reload command, the same path an admin would use, instead
        // of setting fields directly.
        run("console: /grim reload");
        try {
            body.run();
        } finally {
            Files.writeString(file, before);
            run("console: /grim reload");
        }
    }

    /** Keeps the anti-x-ray settings file and puts it back (with /antixray reload) afterwards. */
    private static void withXraySettings(Body body) throws Exception {
        GameHost.get();
        Path file = Path.of("grimforge/grimforge_antixray.json");
        String before = Files.readString(file);
        // The body changes the settings itself, typically via /antixray commands. This helper only
        // snapshots the file and restores it afterwards.
        try {
            body.run();
        } finally {
            Files.writeString(file, before);
            run("console: /antixray reload");
        }
    }

    /** This client's own player (the first to join in this JVM), online. */
    private static String localPlayer() throws Exception {
        Main host = GameHost.get();
        // Joins only when the client has no player yet; later calls reuse that first player's
        // name.
        if (host.client.f_91074_ == null) run("join Ivo6");
        String name = host.client.f_91074_.m_36316_().getName();
        // An earlier test may have disconnected this player, so it is rejoined if the server no
        // longer lists it.
        online(name);
        return name;
    }

    private static void online(String name) throws Exception {
        if (GameHost.get().server.playerList.m_11255_(name) == null) run("join " + name);
    }

    private static PlayerDataStore.PlayerRecord record(String name) {
        // Throws when no record has that name, which fails the test.
        return PlayerDataStore.getAll().stream().filter(r -> name.equals(r.name)).findFirst().orElseThrow();
    }

    private static ServerLevel overworld() throws Exception {
        return GameHost.get().server.m_129880_(Level.f_46428_);
    }

    private static ClientboundLevelChunkWithLightPacket lastChunk(ServerPlayer player, int x, int z) {
        List<Packet<?>> sent = player.f_8906_.sent;
        // Walks the sent packets newest first, so the result is the latest chunk packet for that
        // chunk x and z, or null if none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i) instanceof ClientboundLevelChunkWithLightPacket c && c.m_195717_() == x && c.m_195718_() == z) return c;
        }
        return null;
    }

    private static boolean blockUpdateSent(ServerPlayer player, BlockPos pos, Block block) {
        // True if any block-update packet sent to the player carries the given block at that
        // position.
        return player.f_8906_.sent.stream().anyMatch(p -> p instanceof ClientboundBlockUpdatePacket u
                && u.pos().equals(pos) && u.blockState().m_60713_(block));
    }

    // ─── 1. banned client mods ───────────────────────────────────────────────

    @Test
    void bannedClientModDisconnectsAfterTheJoinDelayAndTheRecordKeepsTheMods() throws Exception {
        // The words after each name are the mods that client reports. The client without grimforge
        // is refused at the handshake, while the one with the banned id joins and is removed only
        // later.
        withConfig(Map.of("bannedModIds", List.of("wurstclient")), () -> {
            String out = run("join Kai6 grimforge jei", "join Mia6 grimforge wurstclient", "join Uli6", "join Nox6 jei");
            assertTrue(out.contains("[Nox6] Verbindung abgelehnt: Connection closed - mismatched mod channel list"), out);
            assertNull(GameHost.get().server.playerList.m_11255_("Nox6"), "a client without the mod's channel");
            // The kick waits for a delay counted in real time, so the test sleeps before one tick
            // lets the removal happen.
            Thread.sleep(1700);
            out = run("tick");
            assertTrue(out.contains("[Mia6] Verbindung getrennt: GrimForge AntiCheat")
                    && out.contains("Verbotene Mod erkannt: wurstclient vactive"), out);
            assertFalse(out.contains("[Kai6] Verbindung getrennt"), out);
            assertEquals(Map.of("grimforge", "active", "jei", "active"), record("Kai6").mods);
            // A client that sends no mod list ends up with an empty map, not a copy of the
            // server's mods.
            assertEquals(Map.of(), record("Uli6").mods, "no mod list sent: none, not the server's");
        });
    }

    @Test
    void periodicModScanMatchesIdsAndPatternsIgnoringCaseButSparesWhitelistedMods() throws Exception {
        // The banned id is configured in mixed case and the pattern in lower case, yet both must
        // match. The whitelisted id also contains the pattern and must still be spared.
        withConfig(Map.of("bannedModIds", List.of("WurstClient"), "bannedModNamePatterns", List.of("xray"),
                "whitelistedModIds", List.of("betterxray")), () -> {
            String out = run("join Ben6 grimforge wurstclient Advanced_XRay betterxray", "join Lea6 grimforge betterxray", "tick 60");
            // Both hits appear in lower case in the reason: one matched by id, one by name
            // pattern. The whitelisted mod is absent.
            assertTrue(out.contains("[Ben6] Verbindung getrennt: GrimForge AntiCheat")
                    && out.contains("Verbotene Mod erkannt: wurstclient vactive, advanced_xray vactive\n"), out);
            // A client whose only suspicious mod is whitelisted stays connected.
            assertFalse(out.contains("[Lea6] Verbindung getrennt"), out);
        });
    }

    // ─── 2. resource packs ───────────────────────────────────────────────────

    @Test
    void serverAsksForPacksTheRecordKeepsThemAndABannedPackDisconnects() throws Exception {
        // Uses the local player because the pack check reads this client's own pack repository.
        String local = localPlayer();
        PackRepository repo = GameHost.get().client.m_91099_();
        Pack faithful = new Pack("file/Faithful.zip", Component.m_237113_("Faithful"), Component.m_237113_("32x"));
        Pack xray = new Pack("file/XRay_Ultimate.zip", Component.m_237113_("XRay Ultimate"), Component.m_237113_("Erze"));
        withConfig(Map.of("bannedResourcePackPatterns", List.of("xray")), () -> {
            try {
                // A selected pack is recorded as active and an available one as available, both
                // stored by display title.
                repo.selected.add(faithful);
                repo.available.add(faithful);
                run("tick 60");
                assertEquals(List.of("Faithful"), record(local).activePacks);
                assertEquals(List.of("Faithful"), record(local).availablePacks);
                // The banned pack is only available, not selected, and still causes a kick tagged
                // AVAILABLE.
                repo.available.add(xray);
                String out = run("tick 60");
                assertTrue(out.contains("[" + local + "] Verbindung getrennt: GrimForge AntiCheat")
                        && out.contains("Verbotenes Resourcepack erkannt:\nXRay Ultimate [AVAILABLE]\n"), out);
            } finally {
                // Removes both packs from the shared repository and rejoins the kicked local
                // player for later tests.
                repo.selected.remove(faithful);
                repo.available.removeAll(List.of(faithful, xray));
                online(local);
            }
        });
    }

    @Test
    void packListFromTheClientMatchesHashesAndSparesWhitelistedPacks() throws Exception {
        String local = localPlayer();
        withConfig(Map.of("bannedResourcePackPatterns", List.of("xray"), "bannedResourcePackHashes", List.of("D3ADB33F"),
                "whitelistedResourcePacks", List.of("xray_safe")), () -> {
            try {
                // The entries use the "STATE|id|title|" form. The first contains the whitelisted
                // name and is spared, and the malformed one must be skipped without dropping the
                // rest. The active pack has an empty title and matches only because its id
                // contains the configured hash in a different case.
                NetworkHandler.CHANNEL.sendToServer(new NetworkHandler.ResourcePackListPacket(List.of(
                        "AVAILABLE|file/xray_safe_fix.zip|Xray Safe Fix|", "broken entry", "ACTIVE|file/pack-d3adb33f.zip||")));
                String out = run("tick");
                // With no title, the report names the pack by its id and marks the hit as a hash
                // match.
                assertTrue(out.contains("Verbotenes Resourcepack erkannt:\nfile/pack-d3adb33f.zip [HASH MATCH]\n"), out);
            } finally {
                online(local);
            }
        });
    }

    // ─── 3. injected cheat clients ───────────────────────────────────────────

    @Test
    void injectedCheatThreadAlertsThePlayerAndTheServerDisconnectsTheSenderInEachSession() throws Exception {
        String local = localPlayer();
        run("join Ops6", "op Ops6");
        // A live daemon thread with a name the injection scan reports; it sleeps so it is still
        // running during the ticks.
        Thread cheat = new Thread(() -> {
            try { Thread.sleep(60_000); } catch (InterruptedException ignored) {}
        }, "Wurst-Inject6");
        cheat.setDaemon(true);
        cheat.start();
        try {
            String out = run("tick 120");
            // The client side shows its own alert as well as the server-side alert to the op and
            // the kick.
            assertTrue(out.contains("[client] \n━") && out.contains("CHEAT ERKANNT"), out);
            assertTrue(out.contains("[Ops6] [GrimForge ALARM] " + local
                    + " hat einen injizierten Cheat geladen! (Injected Cheat Thread: 'Wurst-Inject6' (java.lang.Thread))"), out);
            assertTrue(out.contains("[" + local + "] Verbindung getrennt: GrimForge AntiCheat\n\nUnerlaubte Client-Injektion erkannt!"), out);
            // Rejoining while the thread still runs is detected again, so detection is not limited
            // to one session.
            out = run("join " + local, "tick 120");
            assertTrue(out.contains("[" + local + "] Verbindung getrennt: GrimForge AntiCheat\n\nUnerlaubte Client-Injektion erkannt!"), out);
        } finally {
            cheat.interrupt();
            cheat.join();
            // Resets InjectionDetector's static detection state by reflection so a pending hit
            // cannot leak into later tests.
            for (String name : List.of("pendingDetection", "packetSent")) {
                Field field = InjectionDetector.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("packetSent") ? false : null);
            }
            online(local);
        }
    }

    @Test
    void injectionScanSkipsTheModsOwnThreads() throws Exception {
        Thread own = new Thread(() -> {
            try { Thread.sleep(60_000); } catch (InterruptedException ignored) {}
        }, "grimforge-meteor-6");
        own.setDaemon(true);
        own.start();
        try {
            assertNull(InjectionDetector.performContinuousScan());
        } finally {
            own.interrupt();
            own.join();
        }
    }

    // ─── 4. difficulty ───────────────────────────────────────────────────────

    @Test
    void difficultyIsForcedBackToNormalOnTheNextTick() throws Exception {
        Main host = GameHost.get();
        // The difficulty is changed directly on the server, and a single tick must be enough to
        // put it back to NORMAL.
        host.server.m_129827_(Difficulty.PEACEFUL, true);
        run("tick");
        assertEquals(Difficulty.NORMAL, host.server.m_129910_().m_5472_());
    }

    // ─── 5. fly and boat-fly ─────────────────────────────────────────────────

    @Test
    void hoveringIsSetBackAndReportedThenKicked() throws Exception {
        Main host = GameHost.get();
        // The extra tick lets the new player settle, so the Y read next is its resting height.
        run("join Ops6", "op Ops6", "join Tim6", "tick");
        double groundY = host.player("Tim6").m_20186_();
        // Moves the player 100 up and ticks 42 times, just past the 40-tick air time restored by
        // the legitimate-flight test.
        String out = run("move Tim6 10.5 100 10.5", "tick 42");
        // The setback returns the player exactly to the ground height recorded before.
        assertEquals(groundY, host.player("Tim6").m_20186_(), 0.001);
        assertTrue(out.contains("[Ops6] [Anti-Fly] Tim6 schwebt/fliegt! [VL: 4]"), out);
        assertNotNull(awaitHook("/hook", "Anti-Fly Flag für Tim6"));
        // Repeats the hover for up to 15 rounds and stops as soon as the kick line shows up.
        for (int round = 0; round < 15 && !out.contains("[Tim6] Verbindung getrennt"); round++) {
            out = run("move Tim6 10.5 100 10.5", "tick 42");
        }
        assertTrue(out.contains("[Tim6] Verbindung getrennt: [GrimForge AntiCheat]\n\nUnerlaubtes Fliegen / Hover-Cheat erkannt."), out);
    }

    @Test
    void boatFlyIsSetBackWithDismountThenKickedAndTheBoatRemoved() throws Exception {
        run("join Ops6", "op Ops6", "join Eva6", "join Rob6");
        ServerPlayer eva = GameHost.get().player("Eva6");
        ServerPlayer rob = GameHost.get().player("Rob6");
        // Two riders are linked to one boat by setting the vehicle and passenger fields directly.
        Boat shared = new Boat(Boat.TYPE, eva.level);
        shared.m_6021_(40.5, 200, 40.5);
        eva.level.m_7967_(shared);
        for (ServerPlayer rider : List.of(eva, rob)) {
            rider.vehicle = shared;
            shared.passengers.add(rider);
        }
        String falling = "";
        // The boat sinks 0.5 per tick for 30 ticks, from Y 200 to 185; this real fall must not be
        // flagged and must leave both riders seated.
        for (int i = 1; i <= 30; i++) {
            shared.m_6021_(40.5, 200 - i * 0.5, 40.5);
            falling += run("tick");
        }
        assertFalse(falling.contains("nutzt Boat-Fly"), falling);
        assertTrue(eva.m_20159_() && rob.m_20159_());
        shared.m_146870_();
        Boat boat = new Boat(Boat.TYPE, eva.level);
        boat.m_6021_(20.5, 64, 20.5);
        eva.level.m_7967_(boat);
        eva.vehicle = boat;
        boat.passengers.add(eva);
        // One tick at Y 64 records the boat's normal height before it jumps to 100.
        run("tick");
        boat.m_6021_(20.5, 100, 20.5);
        String out = run("tick 42");
        // The setback puts the boat back at 64 and dismounts the rider.
        assertEquals(64, boat.m_20186_(), 0.001);
        assertFalse(eva.m_20159_());
        assertTrue(out.contains("[Ops6] [Anti-BoatFly] Eva6 nutzt Boat-Fly! [VL: 3]"), out);
        assertNotNull(awaitHook("/hook", "Anti-BoatFly Flag für Eva6"));
        // Each round remounts the rider and lifts the boat again, up to 8 rounds, until the kick;
        // the boat must be removed with it.
        for (int round = 0; round < 8 && !out.contains("[Eva6] Verbindung getrennt"); round++) {
            eva.vehicle = boat;
            boat.passengers.add(eva);
            boat.m_6021_(20.5, 100, 20.5);
            out = run("tick");
        }
        assertTrue(out.contains("[Eva6] Verbindung getrennt: [GrimForge AntiCheat]\n\nBoat-Fly / Vehicle-Noclip Exploit erkannt."), out);
        assertTrue(boat.removed);
    }

    @Test
    void legitimateFlightAndTheConfiguredAirTimeAreNotFlagged() throws Exception {
        Main host = GameHost.get();
        run("join Jon6", "tick");
        ServerPlayer jon = host.player("Jon6");
        // While this ability flag is set, 45 ticks at Y 100 must pass without a flag.
        jon.m_150110_().f_35936_ = true;
        String out = run("move Jon6 30.5 100 30.5", "tick 45");
        jon.m_150110_().f_35936_ = false;
        // With the limit raised to 80, another 45 ticks in the air stay under it. 633 restores 40,
        // which the hover test relies on.
        AntiMovementConfig.get().maxAirTimeTicks = 80;
        try {
            out += run("tick 45");
        } finally {
            AntiMovementConfig.get().maxAirTimeTicks = 40;
        }
        assertEquals(100, jon.m_20186_(), 0.001);
        assertFalse(out.contains("Jon6 schwebt"), out);
        // Leaves so this player does not linger in later tests.
        run("leave Jon6");
    }

    // ─── 6. anti-x-ray ───────────────────────────────────────────────────────

    @Test
    void enclosedOreIsHiddenInTheChunkSentAndShownAgainNextToABrokenBlock() throws Exception {
        ServerLevel level = overworld();
        BlockPos ore = new BlockPos(5, 20, 7);
        // Places the block that anti-x-ray hides at a spot enclosed on all sides, inside chunk
        // 0,0.
        level.m_7731_(ore, Blocks.f_50089_.m_49966_(), 3);
        try {
            run("join Ana6");
            ServerPlayer ana = GameHost.get().player("Ana6");
            // The chunk sent on join shows one of the two replacement rocks, while the server
            // world keeps the real block.
            Block sent = lastChunk(ana, 0, 0).blockState(ore).m_60734_();
            assertTrue(sent == Blocks.f_50069_ || sent == Blocks.f_50334_, "sent " + sent);
            assertEquals(Blocks.f_50089_, level.m_8055_(ore).m_60734_());
            assertFalse(blockUpdateSent(ana, ore, Blocks.f_50089_));
            // Breaking the block directly above exposes the ore, which must then be sent as a
            // block update.
            run("break Ana6 5 21 7");
            assertTrue(blockUpdateSent(ana, ore, Blocks.f_50089_));
        } finally {
            // Removes both positions from the level's block map so later tests start from an
            // unchanged world.
            level.blocks.remove(ore);
            level.blocks.remove(ore.m_7918_(0, 1, 0));
        }
    }

    @Test
    void hidingFollowsTheSwitchesForPlayersOnlineAndSparesVisibleOres() throws Exception {
        ServerLevel level = overworld();
        // All three lie in chunk -1,0, which covers x -16 to -1. The ore at x -10 touches the air
        // pocket at -11 and is sent as is, while the one at -6 stays enclosed.
        BlockPos hidden = new BlockPos(-6, 30, 5), visible = new BlockPos(-10, 30, 5), pocket = new BlockPos(-11, 30, 5);
        level.m_7731_(hidden, Blocks.f_50089_.m_49966_(), 3);
        level.m_7731_(visible, Blocks.f_50089_.m_49966_(), 3);
        level.m_7731_(pocket, Blocks.f_50016_.m_49966_(), 3);
        withXraySettings(() -> {
            try {
                run("join Max6");
                ServerPlayer max = GameHost.get().player("Max6");
                assertEquals(Blocks.f_50089_, lastChunk(max, -1, 0).blockState(visible).m_60734_());
                assertTrue(lastChunk(max, -1, 0).blockState(hidden).m_60713_(Blocks.f_50069_)
                        || lastChunk(max, -1, 0).blockState(hidden).m_60713_(Blocks.f_50334_));
                // A neighbour-notify event next to the hidden ore must be enough to send its real
                // state.
                MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, hidden.m_7495_()));
                assertTrue(blockUpdateSent(max, hidden, Blocks.f_50089_));
                // Each round resets to enabled mode 1, applies one switch and resends the chunk.
                // Both disabling and honeypot mode must stop the hiding.
                for (String line : List.of("console: /antixray disable", "console: /antixray mode 2")) {
                    run("console: /antixray enable", "console: /antixray mode 1", line);
                    max.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(level.m_6325_(-1, 0), level.m_5518_(), null, null));
                    assertEquals(Blocks.f_50089_, lastChunk(max, -1, 0).blockState(hidden).m_60734_(), line);
                }
            } finally {
                for (BlockPos p : List.of(hidden, visible, pocket)) level.blocks.remove(p);
            }
        });
    }

    @Test
    void antixrayCommandsChangeAndSaveTheSettingsForStaffOnly() throws Exception {
        Path file = Path.of("grimforge/grimforge_antixray.json");
        withXraySettings(() -> {
            // The non-op's command is unknown to them. A radius of 9 leaves the radius at 2, as
            // the status check below expects.
            String out = run("join Ida6", "Ida6: /antixray disable", "console: /antixray mode 2", "console: /antixray radius 9",
                    "console: /antixray debug true", "console: /antixray disable", "console: /antixray status");
            assertTrue(out.contains("[Ida6] Unknown command"), out);
            assertTrue(out.contains("[console] Aktiv: ✗ Nein") && out.contains("[console] Modus: 2 (Honeypot)")
                    && out.contains("[console] Debug-Logging: Aktiv") && out.contains("[console] Update-Radius: 2 Blöcke"), out);
            // The changed settings must already be saved in the file, not only held in memory.
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(2, saved.get("engineMode").getAsInt());
            assertFalse(saved.get("enabled").getAsBoolean());
            // Editing the file and reloading must apply the new radius of 4.
            saved.addProperty("updateRadius", 4);
            Files.writeString(file, saved.toString());
            out = run("console: /antixray reload", "console: /antixray status");
            assertTrue(out.contains("[console] Status: Inaktiv | Modus: 2") && out.contains("[console] Update-Radius: 4 Blöcke"), out);
        });
    }

    @Test
    void honeypotOreNearAPlayerBelowY55IsCancelledCountedAndReported() throws Exception {
        ServerLevel level = overworld();
        withXraySettings(() -> {
            // One player stands at Y 30 near -200,200 and the other at Y 64 near -400,400. After
            // switching to mode 2 and 100 ticks, fake ores may appear only near the first player.
            String out = run("join Ops6", "op Ops6", "join Leo6", "join Uwe6", "move Leo6 -200.5 30 200.5",
                    "move Uwe6 -400.5 64 400.5", "console: /antixray mode 2", "tick 100");
            assertTrue(out.contains("[console] [GrimForge] Anti-XRay Modus auf 2 (Honeypot (Fake-Erz Fallen)) gesetzt!"), out);
            // level.blocks holds the blocks set in the world; this collects the fake ores within
            // 24 blocks of the lower player.
            List<BlockPos> fakes = level.blocks.entrySet().stream()
                    .filter(e -> Math.abs(e.getKey().m_123341_() + 200) <= 24 && Math.abs(e.getKey().m_123343_() - 200) <= 24)
                    .filter(e -> e.getValue().m_60713_(Blocks.f_50089_) || e.getValue().m_60713_(Blocks.f_50264_))
                    .map(Map.Entry::getKey).toList();
            assertFalse(fakes.isEmpty());
            assertTrue(level.blocks.keySet().stream().noneMatch(p -> Math.abs(p.m_123341_() + 400) <= 24 && Math.abs(p.m_123343_() - 400) <= 24));
            BlockPos first = fakes.get(0), second = fakes.get(1);
            String at = "X: " + first.m_123341_() + " Y: " + first.m_123342_() + " Z: " + first.m_123343_();
            out = run("break Leo6 " + first.m_123341_() + " " + first.m_123342_() + " " + first.m_123343_(),
                    "break Leo6 " + second.m_123341_() + " " + second.m_123342_() + " " + second.m_123343_());
            // Each break counts up, so the first break reports #1 and the second #2.
            assertTrue(out.contains("[Ops6] [GrimForge] Leo6 hat ein verstecktes Fake-Erz bei [" + at + "] abgebaut! (X-Ray Verdacht #1)"), out);
            assertTrue(out.contains("(X-Ray Verdacht #2)"), out);
            assertTrue(level.m_8055_(first).m_60795_());
            assertNotNull(awaitHook("/hook", "Leo6", "X-Ray Fake Ore Trap ausgelöst bei " + at + " (Vergehen #1)"));
            BlockPos third = fakes.get(2);
            ServerLevel nether = GameHost.get().server.m_129880_(Level.f_46429_);
            // The same coordinates in another dimension, filled with an ordinary block, must not
            // count as a trap.
            nether.m_7731_(third, Blocks.f_50134_.m_49966_(), 3);
            GameHost.get().player("Uwe6").m_8999_(nether, third.m_123341_() + 0.5, third.m_123342_() + 1, third.m_123343_() + 0.5, 0, 0);
            out = run("break Uwe6 " + third.m_123341_() + " " + third.m_123342_() + " " + third.m_123343_());
            assertFalse(out.contains("Uwe6 hat ein verstecktes Fake-Erz"), out);
            assertTrue(nether.m_8055_(third).m_60795_());
            // Posting the stopping event must turn every fake still in place back into the block
            // checked here.
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(GameHost.get().server));
            assertTrue(fakes.stream().skip(2).allMatch(p -> level.m_8055_(p).m_60713_(Blocks.f_50069_)));
        });
    }

    // ─── 7. fake stash ───────────────────────────────────────────────────────

    @Test
    void breakingAFakeStashIsCancelledRemovedAndReported() throws Exception {
        // The non-op's /fakestash is unknown to them; the op builds a 32-block stash near
        // 300,64,300.
        String out = run("join Ole6", "join Pia6", "Pia6: /fakestash", "op Ole6",
                "move Ole6 300.5 64 300.5", "Ole6: /fakestash");
        assertTrue(out.contains("[Pia6] Unknown command"), out);
        try {
            assertTrue(out.contains("[Ole6] [GrimForge] Fake-Stash mit 32 Blöcken erstellt."), out);
            // Breaking one stash block leaves air there and reports the breaker and position to
            // the webhook.
            run("break Pia6 301 65 302");
            assertTrue(overworld().m_8055_(new BlockPos(301, 65, 302)).m_60795_());
            assertNotNull(awaitHook("/hook", "Fake-Stash ausgelöst", "Pia6", "X: 301 Y: 65 Z: 302"));
        } finally {
            // Clearing removes 31 blocks, one fewer than the 32 created, because one was already
            // broken.
            out = run("Ole6: /fakestash clear");
            assertTrue(out.contains("31 Fake-Stash-Blöcke entfernt."), out);
        }
    }

    // ─── 8. commands overview ────────────────────────────────────────────────

    @Test
    void commandsOverviewIsSentToTheWebhookWhenCommandsAreRegistered() throws Exception {
        GameHost.get();
        // awaitHook waits for a webhook request containing all the given strings, here the
        // overview sent once commands are registered.
        assertNotNull(awaitHook("/hook", "GrimForge Befehle", "/antixray, /fakestash"));
    }
}
