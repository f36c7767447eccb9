/*
 * Checks the commands and listeners the mod registers at startup by scripting players through
 * GameHost.run and searching the returned output. Some checks read state directly, such as saved
 * files, the ban list, blocks and loot tables, or await a webhook post with awaitHook. Each test
 * joins players whose names are listed in PLAYERS, and the @AfterEach method makes any of them
 * still online leave.
 */
package ac.grimforge.anticheat;

import static ac.grimforge.anticheat.GameHost.awaitHook;
import static ac.grimforge.anticheat.GameHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.helden.LivesManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The commands and listeners the mod registers at start, each run through the host as the game runs it. */
class StartedJobsTest {

    /** This class's players leave after each test, so menus listing online players stay short. */
    @AfterEach
    void leave() throws Exception {
        // The player list is copied first because each leave takes a player off the list being
        // walked.
        for (ServerPlayer p : List.copyOf(GameHost.get().server.playerList.players)) {
            if (PLAYERS.contains(p.m_36316_().getName())) run("leave " + p.m_36316_().getName());
        }
    }

    /**
     * Every test's player names must be listed here, or those players stay online after their
     * test.
     */
    private static final Set<String> PLAYERS = Set.of("Vera", "Viktor", "Dana", "Dirk", "Tina", "Tom", "Emil", "Enno", "Fritz",
            "Paula", "Rita", "Ralf", "Uwe", "Ulla", "Otto", "Olga", "Arno", "Hans", "Frida", "Falk");

    @Test
    void serverStartIsReportedToTheWebhook() throws Exception {
        // The host is fetched only so the server exists before the wait for its ONLINE post.
        GameHost.get();
        assertNotNull(awaitHook("/hook", "Hero Attack", "ONLINE"));
    }

    @Test
    void vanishAndTeleportMenuAreForStaffOnly() throws Exception {
        // Viktor is refused as a non-op. Vera vanishes, and /vtp opens a menu with Viktor's head.
        String out = run("join Vera", "join Viktor", "Viktor: /vanish", "op Vera", "Vera: /vanish", "Vera: /vtp");
        assertTrue(out.contains("[Viktor] Unknown command"), out);
        assertTrue(out.contains("[Vera] [Vanish] Du bist nun im Vanish"), out);
        assertTrue(out.contains("[Vera] [menu]") && out.contains("player_head x1 (Viktor)"), out);
    }

    @Test
    void duelAcceptStartsTheDuelAndAcceptWithoutRequestSaysSo() throws Exception {
        // A bare /accept gives the general "no open requests" text, not the duel-specific message.
        // After the duel request, /accept puts Dana in a duel.
        String out = run("join Dana", "join Dirk", "Dirk: /accept", "Dana: /duel Dirk", "Dirk: /accept");
        assertTrue(out.contains("[Dirk] Du hast keine offenen Anfragen."), out);
        assertFalse(out.contains("keine offene Duell-Anfrage"), out);
        assertTrue(ac.grimforge.anticheat.duel.DuelManager.isInDuel(GameHost.get().player("Dana").m_20148_()), out);
    }

    @Test
    void tpaDenyRefusesTheRequest() throws Exception {
        // A bare /deny gives the general message; after the TPA request, Tom is told it was
        // refused.
        String out = run("join Tina", "join Tom", "Tina: /deny", "Tom: /tpa Tina", "Tina: /deny");
        assertTrue(out.contains("[Tina] Du hast keine offenen TPA-Anfragen."), out);
        assertTrue(out.contains("[Tom] [TPA] Tina hat deine TPA-Anfrage abgelehnt."), out);
    }

    @Test
    void waveEventRunsItsWavesToTheRewardChestAndStops() throws Exception {
        Main host = GameHost.get();
        // Stopping with no event running is reported, and the event "Probe" then starts at Emil's
        // spot, 200 64 200.
        String out = run("join Emil", "op Emil", "Emil: /setevent stop", "move Emil 200 64 200", "Emil: /setevent Probe");
        assertTrue(out.contains("[Emil] Es läuft kein Event."), out);
        assertTrue(out.contains("HERO EVENT GESTARTET"), out);
        ServerLevel level = host.player("Emil").m_284548_();
        StringBuilder progress = new StringBuilder();
        // Each of the 10 waves must have spawned zombies. After they are removed, 15 ticks let the
        // wave count as beaten, and 200 more ticks start the next wave, except after wave 10.
        for (int wave = 1; wave <= 10; wave++) {
            assertFalse(zombies(level).isEmpty(), "wave " + wave + " spawned");
            zombies(level).forEach(Zombie::m_146870_);
            progress.append(run("tick 15"));
            if (wave < 10) progress.append(run("tick 200"));
        }
        assertTrue(progress.toString().contains("Welle 9/10 geschafft"), progress.toString());
        assertTrue(progress.toString().contains("Alle 10 Wellen besiegt"), progress.toString());
        // The reward chest must stand at the event's start point, with the reward item in slot 0.
        BlockPos chestPos = new BlockPos(200, 64, 200);
        assertTrue(level.m_8055_(chestPos).m_60713_(Blocks.f_50087_));
        assertTrue(((ChestBlockEntity) level.m_7702_(chestPos)).m_8020_(0).m_150930_(Items.f_42415_));
        // A second event is started and stopped, and stopping must leave no zombies behind.
        out = run("Emil: /setevent Zweite", "Emil: /setevent stop");
        assertTrue(out.contains("HERO EVENT GESTOPPT"), out);
        assertTrue(zombies(level).isEmpty());
    }

    private static List<Zombie> zombies(ServerLevel level) {
        // Zombies flagged as removed are left out, since removed entities may still sit in the
        // level's list.
        return level.entities.stream().filter(e -> e instanceof Zombie && !e.removed).map(e -> (Zombie) e).toList();
    }

    @Test
    void endzoneIsSwitchedAndSaved() throws Exception {
        // The first /endzone is refused because Enno is not yet op. The second must switch the
        // setting on and write it to the saved config.
        String out = run("join Enno", "Enno: /endzone on", "op Enno", "Enno: /endzone on");
        assertTrue(out.contains("[Enno] Unknown command"), out);
        assertTrue(GrimConfig.get().isEndzoneActive());
        assertTrue(Files.readString(Path.of("grimforge/grimforge.json")).contains("\"endzoneActive\": true"));
        run("Enno: /endzone off");
        assertFalse(GrimConfig.get().isEndzoneActive());
    }

    @Test
    void fakeStashIsCreatedCountedAndCleared() throws Exception {
        // Thirty-two blocks are created around 500 64 500, counted and removed, after which the
        // block at that spot is checked to be cleared.
        String out = run("join Fritz", "op Fritz", "move Fritz 500 64 500", "Fritz: /fakestash", "Fritz: /fakestash count", "Fritz: /fakestash clear");
        assertTrue(out.contains("Fake-Stash mit 32 Blöcken erstellt"), out);
        assertTrue(out.contains("Aktive Fake-Stash-Blöcke: 32"), out);
        assertTrue(out.contains("32 Fake-Stash-Blöcke entfernt"), out);
        assertTrue(GameHost.get().player("Fritz").m_284548_().m_8055_(new BlockPos(500, 64, 500)).m_60795_());
    }

    @Test
    void playerInfoShowsTheClientModsAndRefusesAnUnknownPlayer() throws Exception {
        // The mod names given at join are listed with their count in the order given. An unknown
        // name gets the argument parser's "No player was found" error.
        String out = run("join Paula grimforge jei xaerominimap", "op Paula", "Paula: /playerinfo Paula", "Paula: /playerinfo Niemand");
        assertTrue(out.contains("Mods (3): grimforge, jei, xaerominimap"), out);
        assertTrue(out.contains("[Paula] No player was found"), out);
    }

    @Test
    void reportReachesStaffAndTheReportWebhook() throws Exception {
        // Reporting yourself is refused. The report of Rita reaches staff member Rita and the
        // /report webhook.
        String out = run("join Rita", "join Ralf", "op Rita", "Ralf: /report Ralf Spam", "Ralf: /report Rita fliegt herum");
        assertTrue(out.contains("[Ralf] Du kannst dich nicht selbst melden!"), out);
        assertTrue(out.contains("[Rita] [Report] Ralf hat Rita gemeldet: fliegt herum"), out);
        assertNotNull(awaitHook("/report", "SPIELER REPORT", "Gemeldet von: Ralf | Grund: fliegt herum"));
    }

    @Test
    void unbanTakesAPlayerOffTheBanList() throws Exception {
        Main host = GameHost.get();
        // Setting Uwe's lives to 0 bans him, so the rejoin is refused.
        String out = run("join Uwe", "join Ulla", "op Ulla", "Ulla: /setlives Uwe 0", "leave Uwe", "join Uwe", "join Uwe");
        assertTrue(out.contains("[Uwe] Verbindung abgelehnt"), out);
        // Rebuilds Uwe's offline-mode UUID from "OfflinePlayer:" plus his name, so the ban list
        // can be checked by its key.
        UUID uwe = UUID.nameUUIDFromBytes("OfflinePlayer:Uwe".getBytes(StandardCharsets.UTF_8));
        // An unknown name and a player who is not banned are both refused. After the unban, Uwe
        // joins again with 1 life.
        out = run("Ulla: /unban Niemand", "Ulla: /unban Ulla", "Ulla: /unban Uwe", "join Uwe");
        assertTrue(out.contains("Spieler 'Niemand' ist unbekannt."), out);
        assertTrue(out.contains("[Ulla] Ulla ist nicht gebannt."), out);
        assertTrue(out.contains("[Ulla] [GrimForge] Uwe wurde entbannt."), out);
        assertFalse(host.server.playerList.bans.entries.containsKey(uwe));
        assertEquals(1, LivesManager.getLives(host.player("Uwe")), out);
    }

    @Test
    void offendWarnsThePlayerTellsStaffAndLogs() throws Exception {
        // Otto is refused as a non-op. Olga's warning reaches Otto, is echoed to staff and is
        // posted to /hook.
        String out = run("join Otto", "join Olga", "op Olga", "Otto: /offend Olga Test", "Olga: /offend Otto Beleidigung");
        assertTrue(out.contains("[Otto] Unknown command"), out);
        assertTrue(out.contains("[Otto] [Verwarnung] Du wurdest für ein Vergehen verwarnt!"), out);
        assertTrue(out.contains("[Olga] [Offend] Otto wurde von Olga verwarnt: Beleidigung"), out);
        assertNotNull(awaitHook("/hook", "Otto", "Verwarnung von Olga: Beleidigung"));
    }

    @Test
    void structureArenaTakesAnOperatorToTheTestArena() throws Exception {
        // The arena must put Arno within 5 blocks of depth 10000.
        String out = run("join Arno", "Arno: /grim structure arena", "op Arno", "Arno: /grim structure arena");
        assertTrue(out.contains("[Arno] Unknown command"), out);
        ServerPlayer arno = GameHost.get().player("Arno");
        assertEquals(10000, arno.m_20189_(), 5);
    }

    @Test
    void homesAreSetListedAndDeleted() throws Exception {
        // After the only home is deleted, /home basis reports that no homes are set.
        String out = run("join Hans", "Hans: /sethome basis", "Hans: /homes", "Hans: /delhome basis", "Hans: /home basis");
        assertTrue(out.contains("DEINE HOMES (1)"), out);
        assertTrue(out.contains("[Hans] Du hast noch keine Homes gesetzt."), out);
    }

    @Test
    void chestLootTablesGetTheRareLifesaverPool() throws Exception {
        // Only the chest table gets a pool: exactly one, with the lifesaver item as its first
        // entry and a chance below 0.1. The zombie table is left without pools.
        GameHost.get();
        LootTable chest = new LootTable();
        LootTable zombie = new LootTable();
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(new ResourceLocation("minecraft", "chests/simple_dungeon"), chest));
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(new ResourceLocation("minecraft", "entities/zombie"), zombie));
        assertEquals(1, chest.pools.size());
        assertEquals(ac.grimforge.anticheat.helden.HeldenModItems.LIFESAVER.get(), chest.pools.get(0).entries.get(0).item);
        assertTrue(chest.pools.get(0).conditions.get(0).probability < 0.1F);
        assertTrue(zombie.pools.isEmpty());
    }

    @Test
    void rightClickOutOfReachIsCancelledAndReported() throws Exception {
        Main host = GameHost.get();
        // Frida stands at 100 64 100. A click 3 blocks away passes, while one 10 blocks away is
        // cancelled. Calling run with no lines collects the alert sent to Falk.
        run("join Frida", "join Falk", "op Falk", "move Frida 100 64 100");
        ServerPlayer frida = host.player("Frida");
        PlayerInteractEvent.RightClickBlock near = new PlayerInteractEvent.RightClickBlock(frida, new BlockPos(103, 64, 100));
        PlayerInteractEvent.RightClickBlock far = new PlayerInteractEvent.RightClickBlock(frida, new BlockPos(110, 64, 100));
        assertFalse(MinecraftForge.EVENT_BUS.post(near));
        assertTrue(MinecraftForge.EVENT_BUS.post(far));
        assertTrue(run().contains("[Falk] [Anti-Freecam] Frida hat einen Block außer Reichweite angeklickt!"));
        assertNotNull(awaitHook("/hook", "Freecam-Verdacht: Frida"));
    }
}
