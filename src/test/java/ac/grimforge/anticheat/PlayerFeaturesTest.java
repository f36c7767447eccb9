/*
 * Runs clans, clan glow, homes, TPA, combat tags, protected zones, duels and graves end to end on
 * the shared host. Each test joins players with console lines, sends their chat commands and menu
 * clicks, advances ticks, and then checks both the printed output and the managers' state. Every
 * player these tests join has a name ending in 8, which lets the after-each hook remove them while
 * the client's own player stays. Shared config, zones and combat switches are changed inside
 * try/finally so later tests start from the defaults. Two event listeners are added at most once
 * per JVM, guarded by static flags, because the event bus keeps them across tests.
 */
package ac.grimforge.anticheat;

import static ac.grimforge.anticheat.GameHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.clan.ClanManager;
import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.grave.GraveManager;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LivesManager;

import de.maxhenkel.gravestone.corelib.death.PlayerDeathEvent;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 8: clans, clan glow, homes, TPA, combat tags, safe zones, duels and graves, driven through the host. */
class PlayerFeaturesTest {

    /** My players leave after each test (all but this client's own player), so other tests see a short player list. */
    @AfterEach
    void playersLeave() throws Exception {
        // get() boots the host on first use, so the cleanup also works when a single test runs
        // alone.
        Main host = GameHost.get();
        // The list is copied first because each leave line removes a player from the live list
        // while the loop is walking it.
        for (ServerPlayer sp : List.copyOf(host.server.playerList.players)) {
            String name = sp.m_36316_().getName();
            if (name.endsWith("8") && !name.equals(host.client.f_91074_.m_36316_().getName())) run("leave " + name);
        }
    }

    /**
     * Every lookup goes through get(), which returns the already-built host after the first call.
     */
    private static ServerPlayer p(String name) throws Exception {
        return GameHost.get().player(name);
    }

    /** The chest slot of the open menu whose item name holds the text, or -1. */
    private static int slotOf(String player, String text) throws Exception {
        // Slots backed by the container that m_150109_() returns are skipped, so an item name in
        // the player's own inventory cannot match, and only the open menu's slots count.
        for (Slot s : p(player).f_36096_.slots) {
            if (s.container != p(player).m_150109_() && s.getItem().m_41786_().getString().contains(text)) return s.index;
        }
        // Callers pass the -1 straight into a click line without checking it.
        return -1;
    }

    /** The owner founds the clan through the command and icon menu; each member asks in the overview and is accepted by command. */
    private static void clan(String owner, String name, String... members) throws Exception {
        // Slot 10 picks an icon; because the name is already in the command, no naming prompt
        // follows and the clan exists after this one batch.
        run(owner + ": /clan erstellen " + name, "click " + owner + " 10");
        for (String m : members) {
            run(m + ": /clans");
            // /clans runs in an earlier batch because slotOf is evaluated while the next batch's
            // arguments are built, so the overview must already be open when it reads the menu.
            run("click " + m + " " + slotOf(m, name), owner + ": /clan annehmen " + m);
        }
    }

    // ---------------------------------------------------------------- clans

    @Test
    void clanIsFoundedJoinedSavedAndOpenedWithTheClanKey() throws Exception {
        Main host = GameHost.get();
        // With no name given, click 11 picks the WITHER_SKELETON icon, "ab" is refused for being
        // under three characters, and "Rudel8" becomes the name; none of these typed lines may
        // reach public chat, hence the <Kai8> check.
        String out = run("join Kai8", "join Mia8", "Kai8: /clan erstellen", "click Kai8 11", "Kai8: ab", "Kai8: Rudel8");
        assertTrue(out.contains("[Kai8] ✔ Icon gewählt: WITHER_SKELETON"), out);
        assertTrue(out.contains("[Kai8] Bitte gib einen gültigen Clan-Namen ein (3-16 Zeichen):"), out);
        assertTrue(out.contains("[Kai8] [Clans] Clan Rudel8 wurde erfolgreich erstellt!"), out);
        assertFalse(out.contains("<Kai8>"), out);
        run("join Ede8");
        clan("Ede8", "Horde8");
        run("Mia8: /clans");
        // Mia8 asks Horde8 first; the second /clans opens the overview again so slotOf can find
        // Rudel8 in it.
        run("click Mia8 " + slotOf("Mia8", "Horde8"), "Mia8: /clans");
        // Kai8 accepts the request in slot 0 of the request menu. Ede8's later acceptance of the
        // same player is refused because Mia8 is by then in Rudel8, which is why Horde8 keeps one
        // member.
        out = run("click Mia8 " + slotOf("Mia8", "Rudel8"), "Kai8: /clan anfragen", "click Kai8 0", "Kai8: /clan info", "Ede8: /clan annehmen Mia8");
        assertTrue(out.contains("[Kai8] [Clans] Mia8 möchte deinem Clan Rudel8 beitreten!"), out);
        assertTrue(out.contains("[Kai8] [Clans] Mia8 wurde in den Clan aufgenommen! (2/5)"), out);
        assertTrue(out.contains("[Kai8] Mitglieder (2): Kai8, Mia8"), out);
        assertTrue(out.contains("[Ede8] [Clans] Mia8 ist bereits in einem Clan!"), out);
        assertEquals(1, ClanManager.getClanByName("Horde8").getMembers().size());
        String file = Files.readString(Path.of("grimforge/grimforge_clans.json"));
        assertTrue(file.contains("\"Rudel8\"") && file.contains("\"Mia8\""), file);
        // a clan file cut off mid-write is moved aside at load, so the next save keeps its clans
        Method load = ClanManager.class.getDeclaredMethod("load");
        load.setAccessible(true);
        try {
            // The saved text is cut at half its length, so load meets an incomplete file.
            Files.writeString(Path.of("grimforge/grimforge_clans.json"), file.substring(0, file.length() / 2));
            load.invoke(null);
            // Founding Neu8 triggers a save, and the cut text must then be found, unchanged, in
            // the .broken file beside it.
            run("Mia8: /clan erstellen Neu8", "click Mia8 10");
            assertEquals(file.substring(0, file.length() / 2), Files.readString(Path.of("grimforge/grimforge_clans.json.broken")));
        } finally {
            // Whether or not the checks passed, the intact file is written back and reloaded, so
            // memory again holds exactly the clans saved before the cut, without Neu8.
            Files.writeString(Path.of("grimforge/grimforge_clans.json"), file);
            load.invoke(null);
        }
        // The client's player name is read from the client rather than assumed, because press acts
        // as that player.
        String me = host.client.f_91074_.m_36316_().getName();
        assertTrue(run("press clan_menu").contains("[" + me + "] [menu] ✦ CLAN ÜBERSICHT ✦"));
    }

    @Test
    void clanRulesRolesLimitAndMistakes() throws Exception {
        // Lio8 founds Falken8 at once; Ron8 stays clanless and serves as the listener for the chat
        // checks below.
        run("join Lio8", "join Ron8", "join Udo8", "Lio8: /clan erstellen Falken8", "click Lio8 10");
        // /clan ends the naming step, as the prompt says; the next line is plain chat again
        String out = run("Udo8: /clan erstellen", "click Udo8 12", "Udo8: /clan", "Udo8: Eulen8");
        assertTrue(out.contains("[Udo8] [Clans] Clan-Erstellung abgebrochen."), out);
        // Once naming is cancelled, Eulen8 is ordinary chat, so Ron8 receives it as a line from
        // <Udo8>.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[Ron8] <Udo8>") && l.endsWith("Eulen8")), out);
        // The plain word abbrechen cancels naming in the same way as /clan.
        out = run("Udo8: /clan erstellen", "click Udo8 12", "Udo8: abbrechen", "Udo8: Eulen8");
        assertTrue(out.contains("[Udo8] [Clans] Clan-Erstellung abgebrochen.") && out.contains("[Ron8] <Udo8>"), out);
        assertNull(ClanManager.getClanByName("Eulen8"));

        // Ron8 asks first, then Udo8.
        for (String m : new String[] {"Ron8", "Udo8"}) {
            run(m + ": /clans");
            run("click " + m + " " + slotOf(m, "Falken8"));
        }
        // Two members include the owner, as the "(2/2)" after one acceptance shows; finally puts 5
        // back because the config is shared by every test.
        GrimConfig.get().setMaxClanMembers(2);
        try {
            // A right click on slot 0 rejects a request. Since Udo8 can still be accepted by
            // command afterwards and Ron8 must apply again, slot 0 held Ron8's request.
            out = run("Lio8: /clan anfragen", "click Lio8 0 right", "Lio8: /clan annehmen Udo8", "Ron8: /clans");
            assertTrue(out.contains("[Lio8] [Clans] Anfrage wurde abgelehnt."), out);
            assertTrue(out.contains("[Lio8] [Clans] Udo8 wurde in den Clan aufgenommen! (2/2)"), out);
            // Ron8's new request meets the limit: owner plus Udo8 is 2 of 2.
            out = run("click Ron8 " + slotOf("Ron8", "Falken8"));
            assertTrue(out.contains("[Ron8] [Clans] Dieser Clan ist bereits voll! (2/2)"), out);
        } finally {
            GrimConfig.get().setMaxClanMembers(5);
        }
        assertEquals(2, ClanManager.getClanByName("Falken8").getMembers().size());
        // a name stored under an older name is refreshed when the member logs in
        ClanManager.getClanByName("Falken8").getMemberNames().put(p("Udo8").m_20148_(), "Udolf8");
        run("leave Udo8", "join Udo8");
        assertEquals("Udo8", ClanManager.getClanByName("Falken8").getMemberNames().get(p("Udo8").m_20148_()));

        // manage menu: officer, hand over, then the new owner kicks through the menu
        run("Lio8: /clan", "click Lio8 52");
        // In the manage menu opened by slot 52, picking Udo8 and then 11 makes him co-leader; his
        // kick of the leader is refused; 13 then hands leadership to him.
        out = run("click Lio8 " + slotOf("Lio8", "Udo8"), "click Lio8 11", "Udo8: /clan kick Lio8", "click Lio8 13");
        assertTrue(out.contains("[Lio8] [Clans] Der Spieler Udo8 ist nun Co-Leiter (kann Anfragen annehmen/ablehnen)!"), out);
        assertTrue(out.contains("[Udo8] [Clans] Der Clan-Leiter kann nicht gekickt werden!"), out);
        assertTrue(out.contains("[Lio8] [Clans] Du hast die Clan-Leitung an Udo8 übergeben!"), out);
        run("Udo8: /clan", "click Udo8 52");
        // As the new owner, Udo8 picks Lio8 and 15 removes him. The remaining lines check
        // refusals: an unknown request, /clan kick with no name, Ron8 with no rights and no clan;
        // finally Udo8, now the only member, leaves and the clan is dissolved.
        out = run("click Udo8 " + slotOf("Udo8", "Lio8"), "click Udo8 15", "Udo8: /clan annehmen Niemand8", "Udo8: /clan kick",
                "Ron8: /clan kick Udo8", "Ron8: /clan info", "Udo8: /clan verlassen");
        assertTrue(out.contains("[Lio8] [Clans] Du wurdest aus dem Clan Falken8 entfernt."), out);
        assertTrue(out.contains("[Udo8] [Clans] Keine Anfrage von 'Niemand8' gefunden!"), out);
        assertTrue(out.contains("[Udo8] Unknown or incomplete command"), out);
        assertTrue(out.contains("[Ron8] [Clans] Dazu hast du keine Berechtigung!"), out);
        assertTrue(out.contains("[Ron8] [Clans] Du bist in keinem Clan!"), out);
        assertTrue(out.contains("[Udo8] [Clans] Dein Clan Falken8 wurde aufgelöst."), out);
        assertNull(ClanManager.getClanByName("Falken8"));
    }

    @Test
    void clanMenusIgnoreFillerAndButtonsPastTheShownEntries() throws Exception {
        // Ola8 belongs to no clan.
        run("join Ida8", "join Ola8", "Ida8: /clan erstellen Insel8", "click Ida8 10");
        List<String> many = new java.util.ArrayList<>();
        // Each of these 46 extra players first asks to join Insel8 and then founds a clan of its
        // own, filling both the overview and Insel8's requests.
        for (int i = 0; i < 46; i++) many.add("Vi" + i + "x8");
        for (String n : many) {
            run("join " + n, n + ": /clans");
            run("click " + n + " " + slotOf(n, "Insel8"));
        }
        for (String n : many) run(n + ": /clan erstellen K" + n, "click " + n + " 10");
        try {
            // In Ola8's overview, slots 40 and 53 must send no join request, while 49 opens the
            // icon picker used for founding a clan.
            String out = run("Ola8: /clans", "click Ola8 40", "click Ola8 53", "click Ola8 49");
            assertFalse(out.contains("Anfrage an Clan"), out);
            assertTrue(out.contains("[Ola8] [menu] ✦ WÄHLE DEIN CLAN-ICON ✦"), out);
            // Slots 46 and 53 of Ida8's request menu must accept no one, so Insel8 keeps only its
            // founder.
            out = run("Ida8: /clan anfragen", "click Ida8 46", "click Ida8 53");
            assertFalse(out.contains("aufgenommen"), out);
            assertEquals(1, ClanManager.getClanByName("Insel8").getMembers().size());
        } finally {
            // Each extra player leaves its one-member clan, dissolving it, before leaving the
            // server; the after-each hook would remove the players but not their clans.
            for (String n : many) run(n + ": /clan verlassen", "leave " + n);
        }
    }

    // ---------------------------------------------------------------- clan glow

    private static Boolean glowSent(ServerPlayer receiver, ServerPlayer target) {
        // null means no matching packet reached the receiver, which the tests keep apart from an
        // explicit false.
        Boolean glow = null;
        for (var packet : receiver.f_8906_.sent) {
            // Only data packets about the target whose first entry has id 0 and a Byte value
            // count; the last such packet wins, and bit 0x40 of its byte is the result.
            if (packet instanceof ClientboundSetEntityDataPacket d && d.id() == target.m_19879_()
                    && d.f_133144_().get(0).id() == 0 && d.f_133144_().get(0).value() instanceof Byte flags) glow = (flags & 0x40) != 0;
        }
        return glow;
    }

    @Test
    void clanMembersInOneLevelGlowForEachOtherOnlyOutsideTheEndzone() throws Exception {
        // Gil8 is made op for /endzone; Gwen8 stays out of the clan as the control case.
        run("join Gil8", "join Gus8", "join Gwen8", "op Gil8");
        clan("Gil8", "Glut8", "Gus8");
        ServerPlayer gil = p("Gil8"), gus = p("Gus8"), gwen = p("Gwen8");
        // The sent lists are cleared first, so only packets from the next ten ticks are judged.
        gil.f_8906_.sent.clear();
        gwen.f_8906_.sent.clear();
        run("tick 10");
        assertEquals(Boolean.TRUE, glowSent(gil, gus));
        assertEquals(Boolean.FALSE, glowSent(gil, gwen));
        assertEquals(Boolean.FALSE, glowSent(gwen, gil));
        ServerLevel nether = GameHost.get().server.m_129880_(Level.f_46429_);
        // With Gus8 in the nether, ten ticks send Gil8 no glow packet about him at all, neither
        // true nor false.
        gus.m_8999_(nether, 0, 70, 0, 0, 0);
        gil.f_8906_.sent.clear();
        run("tick 10");
        assertNull(glowSent(gil, gus));
        // Back in Gil8's level, endzone on again means no glow packet; finally turns it off so
        // later tests run without it.
        gus.m_8999_(gil.m_284548_(), 0, 64, 0, 0, 0);
        try {
            run("Gil8: /endzone on");
            gil.f_8906_.sent.clear();
            run("tick 10");
            assertNull(glowSent(gil, gus));
        } finally {
            run("Gil8: /endzone off");
        }
    }

    // ---------------------------------------------------------------- homes and TPA

    @Test
    void homeCountdownTakesThePlayerToTheHomesLevelAfterFiveSeconds() throws Exception {
        run("join Hella8");
        ServerPlayer hella = p("Hella8");
        ServerLevel overworld = hella.m_284548_();
        // The home is set in the nether at 30,70,30 before Hella8 returns to the overworld at
        // 0,64,0.
        hella.m_8999_(GameHost.get().server.m_129880_(Level.f_46429_), 30, 70, 30, 0, 0);
        run("Hella8: /sethome netherheim");
        hella.m_8999_(overworld, 0, 64, 0, 0, 0);
        // After 99 ticks she is still in the overworld; the 100th tick is the five seconds at the
        // game's 20 ticks per second.
        run("Hella8: /home netherheim", "tick 99");
        assertEquals(overworld, hella.m_284548_());
        String out = run("tick 1");
        assertTrue(out.contains("[Hella8] [actionbar] ✨ GO! Zu Home 'netherheim' teleportiert!"), out);
        assertEquals(Level.f_46429_, hella.m_284548_().m_46472_());
        assertEquals(30, hella.m_20185_(), 0.01);
        assertEquals(70, hella.m_20186_(), 0.01);
    }

    @Test
    void homeCountdownIsCancelledByMovingOrCombat() throws Exception {
        // Home hof lies far off at 500,64,-500, so a finished teleport would be obvious.
        run("join Hugo8", "join Hank8", "move Hugo8 500 64 -500", "Hugo8: /sethome hof", "move Hugo8 0 64 0");
        // Moving to x 2 during the countdown is still tolerated after this tick; the later move to
        // x 3 cancels it.
        String out = run("Hugo8: /home hof", "move Hugo8 2 64 0", "tick 1");
        assertFalse(out.contains("abgebrochen"), out);
        out = run("move Hugo8 3 64 0", "tick 1");
        assertTrue(out.contains("[Hugo8] [actionbar] ✖ Teleportation abgebrochen (du hast dich bewegt)!"), out);
        // /home with no name starts a countdown that the hit cancels. Because the tag lasts 30
        // seconds, it still holds after 100 ticks, so /home hof is refused and Hugo8 stays at x 3.
        out = run("Hugo8: /home", "attack Hank8 Hugo8 0", "tick 1", "tick 100", "Hugo8: /home hof", "Hugo8: /home keller");
        assertTrue(out.contains("[Hugo8] [actionbar] ✖ Teleportation abgebrochen (du bist im Kampf)!"), out);
        assertTrue(out.contains("[Hugo8] ✖ Du bist noch im Combat!"), out);
        assertEquals(3, p("Hugo8").m_20185_(), 0.01);
        // The tag is cleared directly so the last lines reach the home lookup instead of the
        // combat refusal.
        CombatManager.removeCombat(p("Hugo8").m_20148_());
        out = run("Hugo8: /home keller", "Hugo8: /delhome");
        assertTrue(out.contains("[Hugo8] Home keller nicht gefunden."), out);
        assertTrue(out.contains("[Hugo8] Unknown or incomplete command"), out);
    }

    @Test
    void tpaTakesTheSenderToWhereTheTargetIsWhenTheCountdownEnds() throws Exception {
        // Timeline: accept, 50 ticks, Tara8 moves to 90,64,-90, then 49 ticks; after these 99
        // ticks Theo8 is still at x 0.5.
        run("join Tara8", "join Theo8", "move Tara8 40 64 40", "Theo8: /tpa Tara8", "Tara8: /accept", "tick 50", "move Tara8 90 64 -90", "tick 49");
        assertEquals(0.5, p("Theo8").m_20185_(), 0.01);
        // The 100th tick takes Tara8's position at that moment, not the one at acceptance.
        String out = run("tick 1");
        assertTrue(out.contains("[Theo8] [actionbar] ✨ GO! Teleportiert zu Tara8!"), out);
        assertEquals(90, p("Theo8").m_20185_(), 0.01);
        assertEquals(-90, p("Theo8").m_20189_(), 0.01);
    }

    @Test
    void tpaCountdownIsCancelledByMovingOrCombatAndMistakesAreRefused() throws Exception {
        run("join Tim8", "join Tess8", "join Tilo8", "move Tess8 -70 64 70");
        // Moving Tim8 during the countdown cancels it, and the message goes to Tess8, the target.
        String out = run("Tim8: /tpa Tess8", "Tess8: /accept", "move Tim8 0.5 64 3.5", "tick 1");
        assertTrue(out.contains("[Tess8] [TPA] Teleportation abgebrochen, da Tim8 sich bewegt hat."), out);
        // The hit tags Tim8 and cancels the countdown; 100 ticks later the 30-second tag still
        // holds, so a new /tpa is refused and Tim8 stays at x 0.5.
        out = run("Tim8: /tpa Tess8", "Tess8: /accept", "attack Tilo8 Tim8 0", "tick 100", "Tim8: /tpa Tess8");
        assertTrue(out.contains("[Tess8] [TPA] Teleportation abgebrochen, da Tim8 im Kampf ist."), out);
        assertTrue(out.contains("[Tim8] ✖ Du bist noch im Combat!"), out);
        assertEquals(0.5, p("Tim8").m_20185_(), 0.01);
        out = run("Tess8: /tpa Niemand8", "Tess8: /tpa Tess8");
        assertTrue(out.contains("[Tess8] No player was found"), out);
        assertTrue(out.contains("[Tess8] Du kannst dir nicht selbst eine TPA senden!"), out);
    }

    // ---------------------------------------------------------------- combat

    @Test
    void hitTagsBothCountsDownAndAnnouncesTheEndOfCombat() throws Exception {
        // One hit of 1 tags both players for 30 seconds, each with a message of their own.
        String out = run("join Cora8", "join Cid8", "attack Cora8 Cid8 1", "tick 1");
        assertTrue(out.contains("[Cid8] [Hero Attack] Angriff von Cora8! Überlebe 30 Sekunden!"), out);
        assertTrue(out.contains("[Cora8] [Hero Attack] Du hast Cid8 angegriffen! Du bist für 30 Sekunden im Kampf!"), out);
        assertTrue(out.contains("[Cid8] [actionbar] Im Kampf! (30 s übrig)"), out);
        // The tag set for Cid8 lasts one second and runs on wall-clock time, so the test sleeps
        // 1.1 s before one tick checks that it ended.
        run("op Cora8", "Cora8: /combat Cid8 1");
        Thread.sleep(1100);
        out = run("tick 1");
        assertTrue(out.contains("[Cid8] [Hero Attack] Du bist wieder sicher. Der Kampf ist vorbei!"), out);
        // Cora8's own 30-second tag is still running, so she gets no end message.
        assertFalse(out.contains("[Cora8] [Hero Attack] Du bist wieder sicher"), out);
        assertFalse(CombatManager.isInCombat(p("Cid8").m_20148_()));
    }

    @Test
    void moreHitsLengthenTheTagUpToTheCapAndProjectilesTagTheShooter() throws Exception {
        run("join Cleo8", "join Carl8");
        ServerPlayer cleo = p("Cleo8"), carl = p("Carl8");
        // Two hits give 35 seconds, five more than a single hit's 30.
        run("attack Cleo8 Carl8 0", "attack Cleo8 Carl8 0");
        assertEquals(35, CombatManager.getRemainingCombatSeconds(carl.m_20148_()));
        // Thirty more hits, 32 in all, leave exactly 320, the value this test treats as the cap.
        for (int i = 0; i < 30; i++) run("attack Cleo8 Carl8 0");
        assertEquals(320, CombatManager.getRemainingCombatSeconds(carl.m_20148_()));
        assertEquals(cleo.m_20148_(), CombatManager.getLastAttackerUuid(carl.m_20148_()));
        // Rejoining clears the tags, so only the arrow below can tag them again.
        run("leave Cleo8", "join Cleo8", "leave Carl8", "join Carl8");
        assertFalse(CombatManager.isInCombat(p("Cleo8").m_20148_()));
        // an arrow shot by Carl8: the events the game posts for projectile damage
        Projectile arrow = new Projectile(new EntityType<>("arrow", "Arrow", null, 0.5f, 0.5f), p("Cleo8").m_284548_());
        arrow.owner = p("Carl8");
        DamageSource shot = new DamageSource("arrow", arrow, p("Carl8"));
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(p("Cleo8"), shot));
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(p("Cleo8"), shot));
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(p("Cleo8"), shot, 2));
        assertTrue(CombatManager.isInCombat(p("Cleo8").m_20148_()));
        assertTrue(CombatManager.isInCombat(p("Carl8").m_20148_()));
    }

    @Test
    void combatCommandSwitchesAndTagsForStaffOnly() throws Exception {
        // Before op, /combat is unknown to Cyra8; after op, bare /combat reports the status and an
        // unknown name is refused.
        String out = run("join Cyra8", "join Cole8", "Cyra8: /combat", "op Cyra8", "Cyra8: /combat", "Cyra8: /combat Niemand8");
        assertTrue(out.contains("[Cyra8] Unknown command"), out);
        assertTrue(out.contains("Combat-System ist aktuell: AKTIVIERT (ON)"), out);
        assertTrue(out.contains("[Cyra8] No player was found"), out);
        try {
            // With combat switched off a hit tags no one; finally switches it back on because the
            // setting is shared config.
            out = run("Cyra8: /combat aus", "attack Cole8 Cyra8 0");
            assertTrue(out.contains("Combat-Modus ist jetzt DEAKTIVIERT!"), out);
            assertFalse(CombatManager.isInCombat(p("Cyra8").m_20148_()));
        } finally {
            run("Cyra8: /combat an");
        }
        assertTrue(GrimConfig.get().isCombatEnabled());
        // /combat test tags the sender for 120 seconds, while /combat Cole8 45 tags only Cole8,
        // for 45.
        out = run("Cyra8: /combat test", "Cyra8: /combat Cole8 45");
        assertEquals(120, CombatManager.getRemainingCombatSeconds(p("Cyra8").m_20148_()));
        assertTrue(out.contains("[Cole8] [Combat] Du wurdest für 45 Sekunden im Kampf markiert!"), out);
        assertEquals(45, CombatManager.getRemainingCombatSeconds(p("Cole8").m_20148_()));
    }

    /**
     * JUnit makes a new instance for each test while the event bus keeps listeners, so this static
     * flag stops a second listener from being added.
     */
    private static boolean boosting;

    @Test
    void flyingFishBootsCannotGlideOrLeapWhileTagged() throws Exception {
        if (!boosting) {
            boosting = true;
            // what the boots' own mod does in the living tick while gliding: a strong push
            MinecraftForge.EVENT_BUS.addListener((LivingEvent.LivingTickEvent e) -> {
                // The push applies only to Finn8 while gliding, so other players and other tests
                // are unaffected.
                if (e.getEntity() instanceof ServerPlayer sp && sp.m_36316_().getName().equals("Finn8") && sp.fallFlying) sp.m_20334_(0, 1.5, 0.9);
            });
        }
        run("join Finn8", "join Fay8");
        ServerPlayer finn = p("Finn8");
        // The boots are recognised by this custom name on the item in the feet slot.
        finn.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_).m_41714_(Component.m_237113_("Flying Fish Boots")));
        finn.fallFlying = true;
        finn.m_20334_(0, 0.2, 0.1);
        // Untagged, Finn8 keeps gliding and the listener's push raises vertical speed to 1.5.
        run("tick 1");
        assertTrue(finn.fallFlying);
        assertEquals(1.5, finn.m_20184_().f_82480_, 1e-9);
        run("attack Fay8 Finn8 0");
        finn.m_20334_(0, 0.2, 0.1);
        // Once tagged by Fay8's hit, gliding is off, the listener skips the push, and the speed
        // set just before, 0.2 up and 0.1 along z, remains.
        run("tick 1");
        assertFalse(finn.fallFlying);
        assertEquals(0.2, finn.m_20184_().f_82480_, 1e-9);
        assertEquals(0.1, finn.m_20184_().f_82481_, 1e-9);
    }

    // ---------------------------------------------------------------- safe zones

    @Test
    void safeZoneStopsPlayerDamageAndGreetsPlayers() throws Exception {
        // Sam8 is op so he can set zones; the zone lies far away at 3000,64,3000 so it touches no
        // other test.
        run("join Sam8", "join Sid8", "op Sam8", "move Sam8 3000 64 3000");
        try {
            // Sid8 stands 5 blocks from the centre, ten ticks bring the entry messages, and the
            // hit of 4 must leave Sam8 at 20 health.
            String out = run("Sam8: /safezone set 20 Markt8", "move Sid8 3005 64 3000", "tick 10", "attack Sid8 Sam8 4");
            assertTrue(out.contains("[Sam8] [SafeZone] Erfolgreich erstellt! Zone Markt8 mit Radius 20 Blöcken an Position [3000, 64, 3000] aktiviert."), out);
            assertTrue(Files.readString(Path.of("grimforge/grimforge_safezones.json")).contains("\"Markt8\""));
            assertTrue(out.contains("[Sid8] [actionbar] 🛡 Du hast die SAFEZONE betreten! (Kein PvP)"), out);
            assertTrue(out.contains("[Sid8] [actionbar] 🛡 SAFEZONE 🛡 PvP ist hier deaktiviert!"), out);
            assertEquals(20, p("Sam8").m_21223_(), 0.01);
            // 100 blocks out is past the radius of 20.
            out = run("move Sid8 3100 64 3000", "tick 10");
            assertTrue(out.contains("[Sid8] [actionbar] ⚔ Du hast die SAFEZONE verlassen! (PvP Aktiv)"), out);
        } finally {
            // finally removes the zone, which is also kept in the safezones file, so later fights
            // happen outside it.
            run("Sam8: /safezone remove Markt8");
        }
    }

    @Test
    void safeZoneRulesCombatClanEndzoneAndCommands() throws Exception {
        // Sven8 stands 2 blocks from Sara8, both inside the radius-10 zone that Sara8 sets next.
        run("join Sara8", "join Sven8", "join Suse8", "op Sara8", "move Sara8 3500 64 3500", "move Sven8 3500 64 3502");
        try {
            // Sven8 is not op, so his set is an unknown command; the list shows each zone's
            // radius, centre and level; the first hit is absorbed.
            String out = run("Sven8: /safezone set 10 Dorf8", "Sara8: /safezone set 10 Dorf8", "Sara8: /safezone set 5 Weide8",
                    "Sara8: /safezone list", "Sara8: /safezone remove Niemand8", "attack Sven8 Sara8 2");
            assertTrue(out.contains("[Sven8] Unknown command"), out);
            assertTrue(out.contains("Dorf8 | Radius: 10m | Mitte: [3500, 64, 3500] (minecraft:overworld)") && out.contains("Weide8 | Radius: 5m"), out);
            assertTrue(out.contains("[Sara8] [SafeZone] Keine SafeZone mit dem Namen Niemand8 gefunden!"), out);
            assertEquals(20, p("Sara8").m_21223_(), 0.01);
            // A combat tag lets hits through inside the zone: 20 minus 2 leaves 18.
            run("Sara8: /combat Sven8 30", "attack Sven8 Sara8 2");
            assertEquals(18, p("Sara8").m_21223_(), 0.01);
            CombatManager.removeCombat(p("Sara8").m_20148_());
            CombatManager.removeCombat(p("Sven8").m_20148_());
            // Tags are cleared first so only endzone can explain the next hit landing: 18 minus 2
            // leaves 16.
            try {
                run("Sara8: /endzone on", "attack Sven8 Sara8 2");
                assertEquals(16, p("Sara8").m_21223_(), 0.01);
            } finally {
                run("Sara8: /endzone off");
            }
            CombatManager.removeCombat(p("Sara8").m_20148_());
            CombatManager.removeCombat(p("Sven8").m_20148_());
            // Suse8 and Sven8 share a clan; Suse8 then moves to 0,64,40, out of both zones, yet
            // the hit is still refused because they are clanmates, and Suse8 keeps 20.
            clan("Suse8", "Stamm8", "Sven8");
            run("move Suse8 0 64 40", "Suse8: /combat Sven8 30");
            out = run("attack Sven8 Suse8 2");
            assertTrue(out.contains("[Sven8] [actionbar] ✖ Du kannst deine eigenen Clan-Mitglieder nicht angreifen!"), out);
            assertEquals(20, p("Suse8").m_21223_(), 0.01);
            // Removal ignores case, since dorf8 deletes Dorf8; clear removes the rest, and the
            // list reports none.
            out = run("Sara8: /safezone remove dorf8", "Sara8: /safezone clear", "Sara8: /safezone list");
            assertTrue(out.contains("Die SafeZone dorf8 wurde erfolgreich gelöscht!"), out);
            assertTrue(out.contains("Es sind aktuell keine SafeZones eingerichtet."), out);
            // post returns false: a player's own firework damage to himself is not cancelled by
            // any of these rules.
            assertFalse(MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(p("Sven8"), new DamageSource("fireworks", p("Sven8"), p("Sven8")))), "own firework");
        } finally {
            // The exact names are removed again in case an assertion failed before clear ran.
            run("Sara8: /safezone remove Dorf8", "Sara8: /safezone remove Weide8");
        }
    }

    // ---------------------------------------------------------------- duels

    @Test
    void duelHasAGraceOnlyTheOpponentHurtsAndTheWinIsRestored() throws Exception {
        // Dora8 starts at 60,64,60 so her return there afterwards can be checked.
        run("join Dora8", "join Dean8", "join Dyl8", "move Dora8 60 64 60");
        // Her lives are saved to show that losing a duel costs none.
        int lives = LivesManager.getLives(p("Dora8"));
        run("Dora8: /duel Dean8", "Dean8: /accept");
        DuelManager.ActiveDuel duel = DuelManager.getActiveDuel(p("Dora8").m_20148_());
        assertNotNull(duel);
        ServerLevel level = p("Dora8").m_284548_();
        // This block at the duel centre is not air during the duel and is air once it ends.
        BlockPos floor = new BlockPos(duel.centerX, duel.centerY, duel.centerZ);
        assertFalse(level.m_8055_(floor).m_60795_());
        assertEquals(duel.centerZ + 0.5, p("Dean8").m_20189_(), 0.01);
        // A hit of 5 during the opening grace does nothing.
        run("attack Dean8 Dora8 5");
        assertEquals(20, p("Dora8").m_21223_(), 0.01);
        // After just over three seconds the grace is over: an outsider's hit still does nothing,
        // while Dean8's 3 lands, 20 minus 3 leaving 17.
        Thread.sleep(3100);
        run("attack Dyl8 Dora8 5", "attack Dean8 Dora8 3");
        assertEquals(17, p("Dora8").m_21223_(), 0.01);
        // A hit of 30 would kill; instead the duel ends with Dean8 as winner, Dora8 at 20 health
        // back at x 60, Dean8 at x 0.5, and her lives unchanged.
        String out = run("attack Dean8 Dora8 30");
        assertTrue(out.contains("Du hast Dora8 im Duell besiegt!"), out);
        assertTrue(out.contains("DU WURDEST BESIEGT! Dean8 hat das Duell gewonnen!"), out);
        assertFalse(DuelManager.isInDuel(p("Dora8").m_20148_()));
        assertEquals(20, p("Dora8").m_21223_(), 0.01);
        assertEquals(60, p("Dora8").m_20185_(), 0.01);
        assertEquals(0.5, p("Dean8").m_20185_(), 0.01);
        assertEquals(lives, LivesManager.getLives(p("Dora8")));
        assertTrue(level.m_8055_(floor).m_60795_());
    }

    @Test
    void duelLeaverLosesAndReturnsAtNextLogin() throws Exception {
        // Refusals: an unknown player, a self-challenge, and a challenge from Dex8, who is already
        // in the duel.
        String out = run("join Dax8", "join Dex8", "move Dax8 80 64 -80", "Dax8: /duel Niemand8", "Dax8: /duel Dax8",
                "Dax8: /duel Dex8", "Dex8: /accept", "Dex8: /duel Dax8");
        assertTrue(out.contains("[Dax8] No player was found"), out);
        assertTrue(out.contains("[Dax8] Du kannst dich nicht selbst herausfordern!"), out);
        assertTrue(out.contains("[Dex8] Du bist bereits in einem aktiven Duell!"), out);
        // Leaving mid-duel counts as a loss, and Dex8 is sent to x 0.5 at once.
        out = run("leave Dax8");
        assertTrue(out.contains("SIEG DURCH DISCONNECT! Dax8 hat den Server verlassen."), out);
        assertEquals(0.5, p("Dex8").m_20185_(), 0.01);
        // Dax8 returns to 80,-80 only when he next logs in.
        out = run("join Dax8");
        assertTrue(out.contains("[Dax8] [Duel] Du wurdest nach deinem Disconnect an deinen ursprünglichen Ort zurückteleportiert."), out);
        assertEquals(80, p("Dax8").m_20185_(), 0.01);
        assertEquals(-80, p("Dax8").m_20189_(), 0.01);
    }

    // ---------------------------------------------------------------- graves

    private static final List<PlayerDeathEvent> DEATHS = new CopyOnWriteArrayList<>();
    /**
     * Static for the same reason as the boots listener: the death listener is added once and
     * collects every PlayerDeathEvent into DEATHS.
     */
    private static boolean listening;

    private static boolean isGrave(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(GraveManager.GRAVESTONE_BLOCK.get());
    }

    @Test
    void deathPutsTheInventoryIntoAGraveOnlyItsOwnerCanOpen() throws Exception {
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.addListener((PlayerDeathEvent e) -> DEATHS.add(e));
        }
        // The grave is expected at y 64 even though Gabi8 was moved to y 80.
        run("join Gabi8", "join Gero8", "move Gabi8 400 80 400", "move Gero8 402 64 400");
        p("Gabi8").m_150109_().m_36054_(new ItemStack(Items.f_42415_, 5));
        p("Gabi8").m_150109_().m_36054_(new ItemStack(Items.f_42383_));
        ServerLevel level = p("Gabi8").m_284548_();
        String out = run("attack Gero8 Gabi8 30");
        BlockPos grave = new BlockPos(400, 64, 400);
        assertTrue(isGrave(level, grave));
        // The message names the grave's coordinates and counts two items, and the graves file
        // stores it under level id plus x_y_z.
        assertTrue(out.contains("X: 400 Y: 64 Z: 400 (overworld)") && out.contains("Alle deine 2 Items"), out);
        assertTrue(Files.readString(Path.of("grimforge/grimforge_graves.json")).contains("minecraft:overworld_400_64_400"));
        assertTrue(DEATHS.stream().anyMatch(e -> e.getDeath().getPlayerName().equals("Gabi8") && e.getDeath().getBlockPos().equals(grave)
                && e.getDeath().getItems().size() == 2));
        // No item entity lies near the grave by the 400 threshold, and the inventory is empty, so
        // nothing dropped loose.
        assertTrue(level.entities.stream().noneMatch(e -> e instanceof ItemEntity && e.m_20275_(400, 64, 400) < 400));
        assertTrue(p("Gabi8").m_150109_().m_7983_());

        // post returns true because Gero8's right click on another player's grave is cancelled;
        // run() with no lines then collects the refusal that was printed.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p("Gero8"), grave)));
        assertTrue(run().contains("[Gero8] ✖ Nur Gabi8 kann diesen Grabstein per Rechtsklick öffnen!"));
        // Gabi8 is moved beside the grave before she opens it.
        run("move Gabi8 401 64 400");
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p("Gabi8"), grave));
        assertTrue(run().contains("[Gabi8] [Grabstein] Du hast alle Items aus deinem Grabstein erfolgreich geborgen!"));
        assertFalse(isGrave(level, grave));
        // The items come back to their slots: 5 in slot 0 and the other item in slot 1.
        assertEquals(5, p("Gabi8").m_150109_().m_8020_(0).m_41613_());
        assertTrue(p("Gabi8").m_150109_().m_8020_(1).m_150930_(Items.f_42383_));
    }

    @Test
    void brokenGraveDropsItsItemsAndALifesaverInTheInventoryStillSavesTheLife() throws Exception {
        run("join Lisa8", "join Lutz8", "move Lisa8 430 64 400", "move Lutz8 431 64 400");
        p("Lisa8").m_150109_().m_6211_(); // whatever the join handed out (an event compass) is not this test's
        // The lifesaver goes in slot 5 and three of f_42415_ in slot 6.
        p("Lisa8").m_150109_().m_6836_(5, new ItemStack(HeldenModItems.LIFESAVER.get()));
        p("Lisa8").m_150109_().m_6836_(6, new ItemStack(Items.f_42415_, 3));
        int lives = LivesManager.getLives(p("Lisa8"));
        // The lethal hit is absorbed by the lifesaver, so lives stay the same, and both stacks
        // still go into the grave.
        String out = run("attack Lutz8 Lisa8 30");
        assertTrue(out.contains("[Lisa8] ✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet!"), out);
        assertEquals(lives, LivesManager.getLives(p("Lisa8")));
        assertTrue(out.contains("Alle deine 2 Items"), out);
        ServerLevel level = p("Lutz8").m_284548_();
        BlockPos grave = new BlockPos(430, 64, 400);
        // Lutz8, not the owner, breaks the grave; its items drop within one block of the block
        // centre, the lifesaver now in its broken form.
        out = run("break Lutz8 430 64 400");
        assertTrue(out.contains("[Lutz8] [Grabstein] Du hast den Grabstein von Lisa8 abgebaut und die Beute freigelegt!"), out);
        assertFalse(isGrave(level, grave));
        List<ItemStack> drops = level.entities.stream().filter(e -> e instanceof ItemEntity && e.m_20275_(430.5, 64.5, 400.5) < 1)
                .map(e -> ((ItemEntity) e).m_32055_()).toList();
        assertTrue(drops.stream().anyMatch(s -> s.m_150930_(Items.f_42415_) && s.m_41613_() == 3), drops.toString());
        assertTrue(drops.stream().anyMatch(s -> s.m_150930_(HeldenModItems.BROKEN_LIFESAVER.get())), drops.toString());
    }
}
