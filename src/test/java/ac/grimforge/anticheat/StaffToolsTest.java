/*
 * Drives the mod's staff commands and listeners end to end on one shared server held by GameHost.
 * The run method feeds scripted lines such as join, op, move, tick, click, leave and "name:
 * /command" into the server and returns the captured chat and menu text, which the assertions
 * search for expected messages. Other checks read player and team state, the JSON files saved
 * under grimforge/, or the packets recorded on a player's connection. Some events are posted
 * straight to MinecraftForge.EVENT_BUS, and post's boolean result is read as whether a listener
 * cancelled the event. Since the server and its config are shared, tests undo their changes in
 * finally blocks and make their players leave.
 */
package ac.grimforge.anticheat;

import static ac.grimforge.anticheat.GameHost.awaitHook;
import static ac.grimforge.anticheat.GameHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.config.GrimConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** The staff tools of issue 7, each driven through the host as the game drives it. */
class StaffToolsTest {

    /**
     * Reads the config as raw text from disk, so the assertions prove what was actually written
     * rather than what GrimConfig holds in memory; the relative path resolves against the test's
     * working directory.
     */
    private static String config() throws Exception {
        return Files.readString(Path.of("grimforge/grimforge.json"));
    }

    /** The test's players leave, so the shared server stays small (the vanish menu lists 54 players). */
    private static void leave(String... names) throws Exception {
        // Names no longer online are skipped, so a test may list players it has already made leave
        // in its own script.
        for (String name : names) if (GameHost.get().server.playerList.m_11255_(name) != null) run("leave " + name);
    }

    /**
     * Each setter undoes a change made by a command in the tests below; because it runs in finally
     * blocks, the baseline comes back even when an assertion fails partway through.
     */
    private static void restoreConfig() {
        GrimConfig cfg = GrimConfig.get();
        cfg.setCombatEnabled(true);
        cfg.setEndzoneActive(false);
        cfg.setMaxClanMembers(5);
        cfg.setMaxMobsPerChunk(0);
        cfg.setFriendlySpawnMultiplier(100);
        cfg.setCreatureSpawnMultiplier(100);
        cfg.setServerName("Hero Attack");
    }

    @Test
    void grimConfigChangesAreSavedUnderEveryAlias() throws Exception {
        try {
            // Kai7 tries /grim info before being opped and gets "Unknown command". As op he then
            // changes every setting through a different alias each time. The last line, "/grim
            // clan size 0", is refused by the argument's lower bound of 1, so the clan limit of 9
            // set earlier must survive into the saved file.
            String out = run("join Kai7", "Kai7: /grim info", "op Kai7",
                    "Kai7: /grim config spawnrate creature 250", "Kai7: /spawnrate friendly 40", "Kai7: /heroattack clan limit 9",
                    "Kai7: /grimconfig combat off", "Kai7: /config endzone on", "Kai7: /grim spawnrate 12", "Kai7: /grim setname Grim Sieben",
                    "Kai7: /grim clan size 0");
            assertTrue(out.contains("[Kai7] Unknown command"), out);
            assertTrue(out.contains("Integer must not be less than 1"), out);
            String json = config();
            // The expected strings include the ": " spacing, so these checks depend on the
            // pretty-printed layout of the saved JSON.
            for (String saved : new String[] {"\"creatureSpawnMultiplier\": 250", "\"friendlySpawnMultiplier\": 40", "\"maxClanMembers\": 9",
                    "\"combatEnabled\": false", "\"endzoneActive\": true", "\"maxMobsPerChunk\": 12", "\"serverName\": \"Grim Sieben\""}) {
                assertTrue(json.contains(saved), saved + " in " + json);
            }
            // The file is edited on disk to change 9 to 7. Afterwards /grim reload must report 7,
            // which shows that reload reads the file rather than keeping the in-memory value.
            Files.writeString(Path.of("grimforge/grimforge.json"), json.replace("\"maxClanMembers\": 9", "\"maxClanMembers\": 7"));
            out = run("Kai7: /grim reload", "Kai7: /grim info", "Kai7: /spawnrate");
            assertEquals(7, GrimConfig.get().getMaxClanMembers());
            assertTrue(out.contains("Clan Limit: 7 Spieler pro Clan") && out.contains("Server Name: Grim Sieben"), out);
            assertTrue(out.contains("Max Mobs/Chunk: 12") && out.contains("Creature (Monster): 250%"), out);
        } finally {
            restoreConfig();
            leave("Kai7");
        }
    }

    /**
     * Builds a FinalizeSpawn event at height 64 and posts it. The result is taken from
     * isSpawnCancelled, which the mod's spawn listener sets; the mob itself is never added to the
     * level here.
     */
    private static boolean spawnCancelled(Mob mob, ServerLevel level, double x, double z) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, 64, z);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isSpawnCancelled();
    }

    /**
     * Unlike the mobs passed to spawnCancelled, this zombie is added to the level, so it counts
     * toward the per-chunk cap.
     */
    private static Zombie zombie(ServerLevel level, double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6021_(x, 64, z);
        level.m_7967_(zombie);
        return zombie;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void spawnsAreThinnedByTypeAndCappedPerChunk() throws Exception {
        Main host = GameHost.get();
        ServerLevel level = host.server.m_129880_(net.minecraft.world.level.Level.f_46428_);
        // An anonymous Animal subclass is built over the same entity type through a raw cast. The
        // spawn listener therefore sees an Animal, which the friendly multiplier governs, while
        // the zombies fall under the creature multiplier.
        Animal cow = new Animal((EntityType) EntityType.f_20501_, level) {};
        java.util.List<Zombie> zombies = new java.util.ArrayList<>();
        try {
            // With both multipliers at 0, both the monster and the animal must be cancelled.
            run("join Mia7", "op Mia7", "Mia7: /spawnrate creature 0", "Mia7: /spawnrate friendly 0");
            assertTrue(spawnCancelled(EntityType.f_20501_.m_20615_(level), level, 3000, 3000));
            assertTrue(spawnCancelled(cow, level, 3000, 3000));
            // A value of 101 is refused by the upper bound of 100. Both multipliers then return to
            // 100, and "/spawnrate 2" sets the per-chunk cap to 2.
            String out = run("Mia7: /spawnrate 101", "Mia7: /spawnrate creature 100", "Mia7: /spawnrate friendly 100", "Mia7: /spawnrate 2");
            assertTrue(out.contains("[Mia7] Integer must not be more than 100"), out);
            assertFalse(spawnCancelled(cow, level, 3000, 3000));
            // Blocks 2993, 3000 and 3006 all lie in chunk 187, which covers blocks 2992 to 3007
            // (for example, 3006 / 16 = 187.9). With one zombie there, a spawn at 3000 passes;
            // once the second is added, the cap of 2 is reached.
            zombies.add(zombie(level, 2993, 2993));
            assertFalse(spawnCancelled(EntityType.f_20501_.m_20615_(level), level, 3000, 3000));
            zombies.add(zombie(level, 3006, 3006));
            assertTrue(spawnCancelled(EntityType.f_20501_.m_20615_(level), level, 3000, 3000));
            // 3010 / 16 = 188.1, so this spawn falls in chunk 188, where none of the test's
            // zombies stand.
            assertFalse(spawnCancelled(EntityType.f_20501_.m_20615_(level), level, 3010, 3000), "the next chunk is not capped");
            run("Mia7: /grim spawnrate creature 200");
            // At 200% the creature check lets the monster through despite the two zombies. The
            // cow, still at 100%, is counted against the same full chunk and is cancelled.
            assertFalse(spawnCancelled(EntityType.f_20501_.m_20615_(level), level, 3000, 3000), "200% lets every monster skip the cap");
            assertTrue(spawnCancelled(cow, level, 3000, 3000), "animals at 100% stay capped");
        } finally {
            // The zombies are removed so they do not count against the cap in later tests that
            // spawn near these coordinates.
            zombies.forEach(Zombie::m_146870_);
            restoreConfig();
            leave("Mia7");
        }
    }

    @Test
    void puppetControlMovesTheTargetWithTheAdminAndRestoresTheAdmin() throws Exception {
        Main host = GameHost.get();
        // Pia7 is not op and is refused. Ole7 cannot control himself, then takes control of Pia7
        // through the /puppet alias. After Ole7 is moved to -70 66 -75 and a tick passes, Pia7
        // must stand at the same height and depth, and Ole7 must be in creative mode.
        String out = run("join Ole7", "join Pia7", "Pia7: /control Ole7", "op Ole7", "move Ole7 -40 64 -40", "move Pia7 -60 64 -60",
                "Ole7: /grim control Ole7", "Ole7: /puppet Pia7", "move Ole7 -70 66 -75", "tick");
        assertTrue(out.contains("[Pia7] Unknown command"), out);
        assertTrue(out.contains("[Ole7] [GrimControl] Du kannst dich nicht selbst kontrollieren!"), out);
        ServerPlayer ole = host.player("Ole7"), pia = host.player("Pia7");
        assertEquals(GameType.CREATIVE, ole.f_8941_.m_9290_());
        assertEquals(-75, pia.m_20189_(), 0.01);
        assertEquals(66, pia.m_20186_(), 0.01);
        // The first stop ends control, so the second one reports that nobody is controlled. Ole7
        // returns to the -40 he stood at before control, not the -70 he was moved to, and goes
        // back to survival.
        out = run("Ole7: /control stop", "Ole7: /grim control stop");
        assertEquals(-40, ole.m_20185_(), 0.01);
        assertEquals(GameType.SURVIVAL, ole.f_8941_.m_9290_());
        assertTrue(out.contains("[Ole7] [GrimControl] Du kontrollierst aktuell keinen Spieler."), out);
        // The client player is opped and controls Pia7. Its empty left click is posted as the
        // client would post it, and the swing is then looked for as an animate packet for Pia7,
        // with action 0, in the packets sent to Lokal.
        ServerPlayer lokal = host.player(GameHost.CLIENT_PLAYER);
        run("op Lokal", "Lokal: /control Pia7");
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(host.client.f_91074_)); // the client's empty click
        run("Lokal: /control stop");
        // Resets the permission level that "op Lokal" raised, so later tests see the client player
        // as a normal player again.
        lokal.permissionLevel = 0;
        assertTrue(lokal.f_8906_.sent.contains(new ClientboundAnimatePacket(pia, 0)), "the target swings");
        // When the target leaves, control ends with a message and the controller is put back at
        // -40.
        out = run("Ole7: /control Pia7", "leave Pia7");
        assertTrue(out.contains("[Ole7] [GrimControl] Das Ziel hat das Spiel verlassen. Kontrolle beendet."), out);
        assertEquals(-40, ole.m_20185_(), 0.01);
        // This time the controller leaves while in control. The ServerPlayer object still shows
        // -40 and survival afterwards, so the restore also happens on leave.
        run("join Pia7", "Ole7: /control Pia7", "leave Ole7", "leave Pia7");
        assertEquals(-40, ole.m_20185_(), 0.01);
        assertEquals(GameType.SURVIVAL, ole.f_8941_.m_9290_());
    }

    @Test
    void startingOneKindOfControlEndsTheOtherAndStopRestoresTheRealPosition() throws Exception {
        Main host = GameHost.get();
        // The zombie is placed 3 blocks from Tim7, so a bare /controlmob picks it up. Zoe7 stands
        // 10 blocks away as the player to control.
        run("join Tim7", "join Zoe7", "op Tim7", "move Tim7 6000 64 6000", "move Zoe7 6010 64 6010");
        ServerPlayer tim = host.player("Tim7");
        Zombie zombie = zombie(tim.m_284548_(), 6003, 6000);
        try {
            // Starting player control must end the mob control that began just before it.
            run("Tim7: /controlmob", "Tim7: /control Zoe7", "tick");
            assertFalse(ac.grimforge.anticheat.control.MobControlManager.isControllingMob(tim.m_20148_()));
            // A bare /control ends control just as "stop" does, and returns Tim7 to 6000 and
            // survival.
            run("Tim7: /control");
            assertEquals(6000, tim.m_20185_(), 0.01);
            assertEquals(GameType.SURVIVAL, tim.f_8941_.m_9290_());
            // The reverse order: starting mob control must end the player control.
            run("Tim7: /control Zoe7", "Tim7: /controlmob", "tick");
            assertFalse(ac.grimforge.anticheat.control.PlayerControlManager.isControlling(tim.m_20148_()));
            run("Tim7: /controlmob stop");
            // Mob control sets the zombie's aggressive flag, and stopping it must clear the flag
            // again.
            assertFalse(zombie.aggressive, "the flag the control set is cleared");
            assertEquals(6000, tim.m_20185_(), 0.01);
            assertEquals(GameType.SURVIVAL, tim.f_8941_.m_9290_());
        } finally {
            zombie.m_146870_();
            leave("Tim7", "Zoe7");
        }
    }

    @Test
    void mobControlTakesTheNearestMatchingMobUntilItDies() throws Exception {
        Main host = GameHost.get();
        run("join Udo7", "op Udo7", "move Udo7 5000 64 5000");
        ServerPlayer udo = host.player("Udo7");
        ServerLevel level = udo.m_284548_();
        // The near zombie is 4 blocks from Udo7 and the far one 20, so a radius of 10 can only
        // pick the near one.
        Zombie near = zombie(level, 5004, 5000), far = zombie(level, 5020, 5000);
        try {
            // The skeleton search fails within 48 blocks. "nearest 10" takes the near zombie. Udo7
            // is then moved to depth 4990, and the controlled zombie must follow while the far
            // zombie stays at 5000.
            String out = run("Udo7: /controlmob skeleton", "Udo7: /grim controlmob nearest 10", "move Udo7 5002 64 4990", "tick");
            assertTrue(out.contains("Kein passender Mob vom Typ 'skeleton' im Umkreis von 48 Blöcken gefunden!"), out);
            assertTrue(out.contains("Volle Kontrolle über Mob Zombie (zombie) aktiviert!"), out);
            assertEquals(4990, near.m_20189_(), 0.01);
            assertEquals(5000, far.m_20189_(), 0.01);
            // Once the controlled zombie is removed, the next tick ends control with a message. It
            // also returns Udo7 to 5000, where he stood before control, and to survival.
            near.m_146870_();
            out = run("tick");
            assertTrue(out.contains("Der kontrollierte Mob ist gestorben oder verschwunden."), out);
            assertFalse(ac.grimforge.anticheat.control.MobControlManager.isControllingMob(udo.m_20148_()));
            assertEquals(5000, udo.m_20189_(), 0.01);
            assertEquals(GameType.SURVIVAL, udo.f_8941_.m_9290_());
            ServerPlayer lokal = host.player(GameHost.CLIENT_PLAYER);
            // This zombie stands one block from the client player, so "nearest 2" takes it. The
            // empty left click must make it strike, which appears as an animate packet for the
            // zombie in Lokal's sent packets.
            Zombie puppet = zombie(lokal.m_284548_(), lokal.m_20185_() + 1, lokal.m_20189_());
            run("op Lokal", "Lokal: /grim controlmob nearest 2");
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(host.client.f_91074_));
            run("Lokal: /controlmob stop");
            lokal.permissionLevel = 0;
            // The zombie is removed before the check, which only reads packets recorded earlier.
            puppet.m_146870_();
            assertTrue(lokal.f_8906_.sent.contains(new ClientboundAnimatePacket(puppet, 0)), "the puppet strikes");
            // Only the message that control ended is asserted; whether "zomb" matched the far
            // zombie, still within 48 blocks, is not checked.
            out = run("Udo7: /controlmob zomb", "Udo7: /controlmob");
            assertTrue(out.contains("Mob-Kontrolle beendet"), out);
        } finally {
            far.m_146870_();
            leave("Udo7");
        }
    }

    @Test
    void bannedItemsAreTakenEveryTickAndTheirUseIsCancelled() throws Exception {
        Main host = GameHost.get();
        try {
            // Jan7 is refused as a non-op. Ida7's ban with an empty hand is refused. The
            // mixed-case id is accepted, and its lower-case form then counts as already banned.
            // After one tick, Jan7 loses his three pieces with a message, and the list shows the
            // id with the minecraft: namespace.
            String out = run("join Ida7", "join Jan7", "Jan7: /itemblocker list", "op Ida7", "Ida7: /itemblocker ban",
                    "Ida7: /itemblocker ban Netherite_Scrap", "Ida7: /itemblocker ban netherite_scrap", "Ida7: /inv Jan7 add netherite_scrap 3",
                    "Ida7: /inv Ida7 add netherite_scrap 2", "tick", "Ida7: /itemblocker list");
            assertTrue(out.contains("[Jan7] Unknown command"), out);
            assertTrue(out.contains("[Ida7] Du hältst kein Item in der Hand!"), out);
            assertTrue(out.contains("[Ida7] Das Item netherite_scrap ist bereits gebannt!"), out);
            assertTrue(out.contains("[Jan7] [ItemBlocker] Netherite Scrap ist auf diesem Server verboten"), out);
            assertTrue(out.contains("[Ida7]  - minecraft:netherite_scrap"), out);
            assertTrue(Files.readString(Path.of("grimforge/grimforge_banned_items.json")).contains("minecraft:netherite_scrap"));
            ServerPlayer jan = host.player("Jan7");
            assertTrue(jan.m_150109_().m_7983_());
            // Ida7 holds the permission level from op, so the item taken from Jan7 stays in her
            // slot 0.
            assertEquals(2, host.player("Ida7").m_150109_().m_8020_(0).m_41613_(), "a level-4 player keeps it");
            // In creative mode Jan7 keeps the single item through a tick. Back in survival, the
            // next tick runs the check again.
            jan.m_143403_(GameType.CREATIVE);
            run("Ida7: /inv Jan7 add netherite_scrap", "tick");
            assertEquals(1, jan.m_150109_().m_8020_(0).m_41613_(), "a creative player keeps it");
            jan.m_143403_(GameType.SURVIVAL);
            run("tick");
            // Right-clicking with a stack of this item must be cancelled, and the held stack is
            // then expected to be used up.
            ItemStack held = new ItemStack(Items.f_42419_, 4);
            assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(jan, held)));
            assertTrue(held.m_41619_());
            // The second unban reports the item was not banned. Elytra is banned and unbanned by
            // its full id.
            out = run("Ida7: /itemblocker unban netherite_scrap", "Ida7: /itemblocker unban netherite_scrap",
                    "Ida7: /itemblocker ban minecraft:elytra", "Ida7: /itemblocker unban minecraft:elytra");
            assertTrue(out.contains("[Ida7] Das Item netherite_scrap war nicht gebannt!"), out);
            assertTrue(out.contains("[Ida7] ✔ Item minecraft:elytra erfolgreich entbannt!"), out);
            // After the unban, the same right-click is no longer cancelled.
            assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(jan, new ItemStack(Items.f_42419_, 1))));
        } finally {
            // Unbanning through the manager directly, even after a failure, keeps the saved ban
            // list from carrying the item into other tests.
            ac.grimforge.anticheat.helden.itemblocker.ItemBlockerManager.unbanItem("netherite_scrap");
            leave("Ida7", "Jan7");
        }
    }

    @Test
    void invseeEditsTheOnlineInventoryLive() throws Exception {
        Main host = GameHost.get();
        try {
            // Neither player is op at first, so both /invsee and /inv are refused. An unknown item
            // name is reported. The menu lists Lea7's slot 0 with the 7 gold ingots, then "click
            // 0" lifts that stack onto Max7's cursor and "click 62" drops it into his own
            // inventory.
            String out = run("join Lea7", "join Max7", "Max7: /invsee Lea7", "op Max7", "Lea7: /inv Max7", "Max7: /inv Lea7 add gold_ingot 7",
                    "Max7: /inv Lea7 add arrow 2", "Max7: /inv Lea7 add nichts7", "Max7: /invsee Lea7", "click Max7 0", "click Max7 62");
            assertTrue(out.contains("[Max7] Unknown command") && out.contains("[Lea7] Unknown command"), out);
            assertTrue(out.contains("[Max7] Unbekanntes Item: nichts7"), out);
            assertTrue(out.contains("[Max7]   slot 0: gold_ingot x7"), out);
            ServerPlayer lea = host.player("Lea7"), max = host.player("Max7");
            assertTrue(lea.m_150109_().m_8020_(0).m_41619_());
            // Slot 62 maps to the viewer's slot 17, which fits a 54-slot top part followed by the
            // main inventory starting at its slot 9: 62 − 54 + 9 = 17.
            assertEquals(7, max.m_150109_().m_8020_(17).m_41613_(), "slot 62 is the viewer's own inventory slot 17");
            // The stack is taken back from slot 62 and dropped on slot 49. Slot 49 shows nothing
            // but passes items into Lea7's inventory, where they land in slot 0.
            run("click Max7 62", "click Max7 49");
            assertEquals(7, lea.m_150109_().m_8020_(0).m_41613_(), "a stack put on the empty slot 49 goes into the inventory");
            // Removing diamond takes only the diamond and leaves diamond_sword, so names must
            // match exactly. /ec opens Lea7's ender chest marked ONLINE. The clear is checked by
            // the emptiness test below, and an unknown name is looked up in the saved game files
            // and not found.
            out = run("Max7: /inv Lea7 add diamond", "Max7: /inv Lea7 add diamond_sword", "Max7: /inv Lea7 remove diamond", "Max7: /inv Lea7 remove arrow",
                    "Max7: /ec Lea7", "Max7: /inv Lea7 add tnt", "Max7: /inv Lea7 clear", "Max7: /invsee Niemand7");
            assertTrue(out.contains("Erfolgreich 2x arrow aus dem Inventar von Lea7 entfernt!"), out);
            assertTrue(out.contains("Erfolgreich 1x diamond aus dem Inventar"), "diamond_sword stays: " + out);
            assertTrue(out.contains("[Max7] [menu] Enderchest: Lea7 [ONLINE]"), out);
            assertTrue(out.contains("Keine Spieldateien für Niemand7 gefunden"), out);
            assertTrue(lea.m_150109_().m_7983_());
        } finally {
            leave("Lea7", "Max7");
        }
    }

    @Test
    void offlineInventoryAndEnderChestAreReadFromAndWrittenToTheDatFile() throws Exception {
        Main host = GameHost.get();
        try {
            // While Nina7 is online, the test fills her inventory through commands and also her
            // ender chest slot 4, an armor slot and the offhand. Her leaving writes this to her
            // player file, which the following commands read.
            run("join Nina7", "join Olaf7", "op Olaf7", "Olaf7: /inv Nina7 add iron_ingot 5", "Olaf7: /inv Nina7 add arrow");
            ServerPlayer nina = host.player("Nina7");
            nina.m_36327_().m_6836_(4, new ItemStack(Items.f_42584_, 2));
            nina.m_150109_().f_35975_.set(3, new ItemStack(Items.f_42468_, 1));
            nina.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, new ItemStack(Items.f_42767_, 1));
            // The offline view shows armor at slot 45 and the offhand at slot 50. Removing the
            // arrow frees slot 1, so the three books added next land there, which shows the file
            // was rewritten.
            String out = run("leave Nina7", "Olaf7: /invsee Nina7", "Olaf7: /inv Nina7 remove arrow", "Olaf7: /inv Nina7 add book 3", "Olaf7: /inv Nina7");
            assertTrue(out.contains("[Olaf7] [menu] Inventar von: Nina7 [OFFLINE]"), out);
            assertTrue(out.contains("slot 0: iron_ingot x5") && out.contains("slot 1: arrow x1"), out);
            assertTrue(out.contains("slot 45: iron_helmet x1") && out.contains("slot 50: shield x1"), "armor and offhand: " + out);
            assertTrue(out.contains("Erfolgreich 1x arrow aus dem OFFLINE-Inventar von Nina7 entfernt!"), out);
            assertTrue(out.contains("slot 1: book x3"), "the file was rewritten: " + out);
            // The iron is lifted from slot 0 and put on the empty slot 49, and the reopened view
            // still shows it in slot 0 of the file. Once Nina7 is back online, clicking slot 0 of
            // the file view leaves Olaf7's cursor empty.
            out = run("click Olaf7 0", "click Olaf7 49", "Olaf7: /inv Nina7", "join Nina7", "click Olaf7 0");
            assertTrue(out.contains("slot 0: iron_ingot x5"), "a stack put on the empty slot 49 is kept in the file: " + out);
            assertTrue(host.player("Olaf7").f_36096_.m_142621_().m_41619_(), "the file view takes nothing once Nina7 is online");
            run("leave Nina7");
            // In the 27-slot ender chest view, "click 4" lifts the pearls and "click 30" drops
            // them into Olaf7's slot 12 (30 − 27 + 9 = 12). The reopened view must then not list
            // them, so "ender_pearl" appears only once in the output.
            out = run("Olaf7: /ecsee Nina7", "click Olaf7 4", "click Olaf7 30", "Olaf7: /enderchest Nina7", "Olaf7: /inv Nina7 clear", "Olaf7: /ec Nina7",
                    "Olaf7: /inv Nina7", "Olaf7: /inv Niemand7 clear");
            assertTrue(out.contains("[Olaf7] [menu] Enderchest: Nina7 [OFFLINE]") && out.contains("slot 4: ender_pearl x2"), out);
            assertEquals(2, host.player("Olaf7").m_150109_().m_8020_(12).m_41613_(), "the pearls were taken out of the file");
            assertEquals(1, out.split("ender_pearl").length - 1, out);
            assertTrue(out.contains("OFFLINE-Inventar von Nina7 geleert!") && !out.contains("book x3"), out);
            assertTrue(out.contains("[Olaf7] Keine Playerdata-Datei gefunden."), out);
        } finally {
            leave("Nina7", "Olaf7");
        }
    }

    @Test
    void ranksAreSetSavedShownInChatAndTheTabList() throws Exception {
        Main host = GameHost.get();
        try {
            // Sara7 is refused as a non-op. The admin rank adds the "[Admin]" prefix to her chat,
            // puts her in a team named gf_10_admin and colours it red.
            String out = run("join Rolf7", "join Sara7", "Sara7: /rank list", "op Rolf7", "Rolf7: /rank Sara7 admin", "Sara7: Hallo");
            assertTrue(out.contains("[Sara7] Unknown command"), out);
            assertTrue(out.contains("[Rolf7] <Sara7> [Admin] Sara7 » Hallo"), out);
            PlayerTeam team = host.server.m_129896_().m_83500_("Sara7");
            assertEquals("gf_10_admin", team.m_5758_());
            assertEquals(ChatFormatting.RED, team.color);
            // held7 is created with priority 95 and then edited to 30, and the team number becomes
            // 70. Editing an unknown rank fails. The rank is set while Sara7 is offline and
            // applies on her next join. A name never seen on the server is refused.
            out = run("Rolf7: /rank create held7 Held \"&b[Held] \" \"&9\" 95", "Rolf7: /rank edit held7 priority 30",
                    "Rolf7: /rank edit fremd7 name X", "leave Sara7", "Rolf7: /rang set Sara7 held7", "Rolf7: /rank Niemand7 vip", "join Sara7", "Sara7: Hi");
            assertTrue(out.contains("Rang 'fremd7' wurde nicht gefunden!"), out);
            assertTrue(out.contains("wurde nie auf diesem Server gesehen"), out);
            assertTrue(out.contains("[Rolf7] <Sara7> [Held] Sara7 » Hi"), out);
            assertEquals("gf_70_held7", host.server.m_129896_().m_83500_("Sara7").m_5758_());
            assertEquals(ChatFormatting.BLUE, host.server.m_129896_().m_83500_("Sara7").color);
            String json = Files.readString(Path.of("grimforge/grimforge_ranks.json"));
            // Rank keys are saved in upper case, and the "&9" colour code shows up as the BLUE
            // team colour checked above.
            assertTrue(json.contains("\"HELD7\"") && json.contains("\"priority\": 30"), json);
            Files.writeString(Path.of("grimforge/grimforge_ranks.json"), json.replace("[Held] ", "[Held7] "));
            // The prefix edited in the file shows in chat after /rank reload. Deleting held7
            // leaves Sara7 chatting with no prefix, while deleting the rank spieler is refused.
            out = run("Rolf7: /rank reload", "Sara7: Hey", "Rolf7: /rank delete held7", "Rolf7: /rank delete spieler", "Sara7: Na");
            assertTrue(out.contains("[Rolf7] <Sara7> [Held7] Sara7 » Hey"), out);
            assertTrue(out.contains("Rang 'spieler' konnte nicht gelöscht werden"), out);
            assertTrue(out.contains("[Rolf7] <Sara7> Sara7 » Na"), out);
            out = run("Rolf7: /rank Sara7 developer", "Rolf7: /rank Sara7 clear");
            assertTrue(out.contains("Dem Spieler Sara7 wurde der Rang [Dev] Dev zugewiesen!"), out);
            assertTrue(out.contains("Der Rang von Sara7 wurde entfernt"), out);
            // Clearing a rank puts Sara7 in the spieler team, gf_90_spieler.
            assertEquals("gf_90_spieler", host.server.m_129896_().m_83500_("Sara7").m_5758_());
        } finally {
            // The temporary rank is deleted and Sara7 is reset even after a failure, so the ranks
            // file and her team do not leak into other tests.
            ac.grimforge.anticheat.rank.RankManager.deleteRank("held7");
            ac.grimforge.anticheat.rank.RankManager.setPlayerRank(host.player("Sara7"), "SPIELER");
            leave("Rolf7", "Sara7");
        }
    }

    @Test
    void vanishedStaffAreHiddenFromPlayersAndMobsAndTheCompassOpensTheMenu() throws Exception {
        Main host = GameHost.get();
        // Vito7 is made a mod and vanishes before Wim7 joins. That way Wim7 must receive the hide
        // packets both at his join and when tracking of Vito7 starts.
        run("join Vito7", "op Vito7", "Vito7: /rank Vito7 mod", "Vito7: /vanish", "tick 2", "join Wim7", "tick 5");
        ServerPlayer vito = host.player("Vito7"), wim = host.player("Wim7");
        try {
            ClientboundRemoveEntitiesPacket removeVito = new ClientboundRemoveEntitiesPacket(vito.m_19879_());
            assertEquals(2, java.util.Collections.frequency(wim.f_8906_.sent, removeVito), "at join and when tracking starts");
            assertEquals(2, java.util.Collections.frequency(wim.f_8906_.sent, new ClientboundPlayerInfoRemovePacket(java.util.List.of(vito.m_20148_()))));
            // A manual StartTracking for Wim7 must hide Vito7 a third time, while for staff member
            // Quin7 no removal packet is sent.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(wim, vito));
            run("join Quin7", "op Quin7", "tick 5");
            ServerPlayer quin = host.player("Quin7");
            quin.f_8906_.sent.clear();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(quin, vito));
            run("tick");
            assertEquals(3, java.util.Collections.frequency(wim.f_8906_.sent, removeVito));
            assertFalse(quin.f_8906_.sent.contains(removeVito), "staff keep seeing the vanished player");
            Zombie zombie = zombie(vito.m_284548_(), 0, 3);
            // A zombie's switch of target to the vanished Vito7 is cancelled, while a switch to
            // Wim7 goes through.
            assertTrue(MinecraftForge.EVENT_BUS.post(new LivingChangeTargetEvent(zombie, vito)));
            assertFalse(MinecraftForge.EVENT_BUS.post(new LivingChangeTargetEvent(zombie, wim)));
            zombie.m_146870_();
            run("tick 20");
            // After 20 ticks, Vito7's team shows the NEVER visibility.
            assertEquals(Team.Visibility.NEVER, host.server.m_129896_().m_83500_("Vito7").m_7470_());
            ItemStack compass = vito.m_150109_().m_8020_(8);
            // Right-clicking with the compass from slot 8 is cancelled, and the teleporter menu
            // appears on the next tick.
            assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(vito, compass)));
            String out = run("tick");
            // The order of online players is not fixed here, so the name on the head in slot 0 is
            // captured. The click must then take Vito7 to that player.
            java.util.regex.Matcher first = java.util.regex.Pattern.compile("\\[Vito7]   slot 0: player_head x1 \\((\\w+)\\)").matcher(out);
            assertTrue(out.contains("[Vito7] [menu] Spieler-Teleporter (Vanish)") && first.find(), out);
            ServerPlayer shown = host.player(first.group(1));
            out = run("click Vito7 0");
            assertTrue(out.contains("[Vito7] [Vanish] Zu " + shown.m_36316_().getName() + " teleportiert!"), out);
            assertEquals(shown.m_20185_(), vito.m_20185_(), 0.01);
            // Wim7 is moved 1000 blocks away and Quin7 onto Vito7's spot. After unvanishing, only
            // Quin7 gets an add-player packet for Vito7, and Vito7 returns to the gf_20_mod team.
            run("move Wim7 " + (vito.m_20185_() + 1000) + " 64 0", "move Quin7 " + vito.m_20185_() + " 64 " + vito.m_20189_());
            run("Vito7: /vanish", "tick 20");
            java.util.function.Predicate<Object> spawnsVito = p -> p instanceof ClientboundAddPlayerPacket a && a.entityId() == vito.m_19879_();
            assertTrue(quin.f_8906_.sent.stream().anyMatch(spawnsVito));
            assertFalse(wim.f_8906_.sent.stream().anyMatch(spawnsVito), "players out of sight get no entity the tracker never updates");
            assertEquals("gf_20_mod", host.server.m_129896_().m_83500_("Vito7").m_5758_());
            // Wim7 gets a 200-tick MobEffects.f_19609_ effect, after which his team must also show
            // NEVER.
            wim.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0, false, false));
            run("tick 20");
            assertEquals(Team.Visibility.NEVER, host.server.m_129896_().m_83500_("Wim7").m_7470_());
        } finally {
            // Unvanishing only when still vanished keeps the toggle from vanishing Vito7 again.
            if (ac.grimforge.anticheat.vanish.VanishManager.isVanished(vito.m_20148_())) run("Vito7: /vanish");
            ac.grimforge.anticheat.rank.RankManager.setPlayerRank(vito, "SPIELER");
            leave("Vito7", "Wim7", "Quin7");
        }
    }

    @Test
    void callAdminAlertsStaffAndTheWebhookOncePerHour() throws Exception {
        // The console is refused because it is not a player. Xaver7's first call reaches staff
        // member Yara7 with the location. The second call within the hour is refused.
        String out = run("console: /calladmin", "join Xaver7", "join Yara7", "op Yara7", "move Xaver7 -3.7 64 12",
                "Xaver7: /calladmin Ich stecke fest", "Xaver7: /calladmin");
        assertTrue(out.contains("[console] A player is required"), out);
        assertTrue(out.contains("[Xaver7] \n[HILFE] Xaver7 hat einen Admin gerufen! (Grund: Ich stecke fest)"), out);
        // Xaver7 stands at -3.7 but the location shows -3, so the coordinate is cut toward zero
        // rather than floored, which would give -4.
        assertTrue(out.contains("[Yara7]   Ort: overworld (-3, 64, 12)  [ZU IHM TELEPORTIEREN]  [INVENTAR]"), out);
        assertTrue(out.contains("[Xaver7] ✖ Du kannst /calladmin nur 1x pro Stunde nutzen!"), out);
        // The cooldown is saved under the caller's UUID, and awaitHook waits for a post to /report
        // containing every given string.
        assertTrue(Files.readString(Path.of("grimforge/grimforge_calladmin.json")).contains(GameHost.get().player("Xaver7").m_20148_().toString()));
        assertNotNull(awaitHook("/report", "ADMIN NOTRUF (/calladmin)", "Grund: Ich stecke fest", "Xaver7"));
        leave("Xaver7", "Yara7");
    }
}
