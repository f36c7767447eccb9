/*
 * Drives the hero-lives features end to end against one shared host from GameHost.get(): lives and
 * revives, lifesaver amulets, daily playtime, the mod's items, airdrops, wave events, and the
 * client HUD, amulet layer and FPS boost. Most tests pass script lines such as "join X", "op X",
 * "X: /command" or "tick N" to GameHost.run. They then search the returned text for lines tagged
 * with the receiving player's name. The host and its saved files are shared, so each test uses its
 * own player names and several use far-apart coordinates. Finally blocks stop events, restore
 * config values and put the client's own player back.
 */
package ac.grimforge.anticheat;

import static ac.grimforge.anticheat.GameHost.awaitHook;
import static ac.grimforge.anticheat.GameHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.grimforge.anticheat.airdrop.AirdropManager;
import ac.grimforge.anticheat.client.AmuletPlayerLayer;
import ac.grimforge.anticheat.client.ClientAmuletStore;
import ac.grimforge.anticheat.client.MyLivesHudOverlay;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.helden.EventCompassItem;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LifesaverSlotManager;
import ac.grimforge.anticheat.helden.playtime.PlayerTimeManager;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

/** Issue 9: lives, lifesavers, playtime, items, airdrops, wave kills and the client parts, through the host. */
class PlayerFeaturesTwoTest {

    // ---- 1. Lives ----

    @Test
    void deathsInCombatCostLivesZeroBansAndReviveLetsBackIn() throws Exception {
        Main host = GameHost.get();
        // Kai9 is not an operator, so the first /setlives is refused. After Mia9 is made operator
        // she sets Kai9 to 2, and /leben answers just like /lives.
        String out = run("join Kai9", "join Mia9", "Kai9: /setlives Mia9 1", "op Mia9", "Mia9: /setlives Kai9 2", "Kai9: /leben");
        assertTrue(out.contains("[Kai9] Unknown command"), out);
        assertTrue(out.contains("[Kai9] [Hero Attack] Deine aktuellen Leben: 2/3"), out);
        // With 2 of 3 lives the tab name ends in two §b hearts and one §8 heart, one heart for
        // each possible life.
        assertTrue(host.player("Kai9").tabListDisplayName.getString().endsWith("Kai9  §b❤ §b❤ §8❤"));
        // A 30-damage attack from another player counts as a combat death and takes one life, so 2
        // becomes 1.
        out = run("attack Mia9 Kai9 30", "Kai9: /lives");
        assertTrue(out.contains("[Mia9] [HELDEN] Kai9 wurde von Mia9 besiegt! (-1 Leben)"), out);
        assertTrue(out.contains("[Kai9] [Hero Attack] Deine aktuellen Leben: 1/3"), out);
        // The second death takes Kai9 to 0, which disconnects the player, and the immediate rejoin
        // is refused while the lives stay at 0.
        out = run("attack Mia9 Kai9 30", "join Kai9");
        assertTrue(out.contains("[Kai9] Verbindung getrennt: [Hero Attack]"), out);
        assertTrue(out.contains("[Kai9] Verbindung abgelehnt: [Hero Attack]"), out);
        // An admin revive refills the lives to the full 3 and lets the player join again; the
        // /revive hook is then awaited.
        out = run("Mia9: /revive Kai9", "join Kai9", "Kai9: /lives");
        assertTrue(out.contains("[Mia9] [Hero Attack] Kai9 wurde von einem Admin wiederbelebt"), out);
        assertTrue(out.contains("[Kai9] [Hero Attack] Deine aktuellen Leben: 3/3"), out);
        assertNotNull(awaitHook("/hook", "/revive", "Kai9"));
    }

    @Test
    void lifesaverIsUsedAmuletSlotFirstThenFromTheInventoryAndLogoutInCombatCostsALife() throws Exception {
        Main host = GameHost.get();
        // Lea9 gets one lifesaver in the inventory and a second one set directly in the amulet
        // slot, so the first death shows that the slot is used before the inventory.
        run("join Lea9", "join Ben9", "op Ben9", "Ben9: /givelifesaver Lea9");
        LifesaverSlotManager.setAmulet(host.player("Lea9"), new ItemStack(HeldenModItems.LIFESAVER.get()));
        String out = run("attack Ben9 Lea9 30");
        assertTrue(out.contains("[Lea9] ✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet!"), out);
        // The used slot amulet turns into a broken lifesaver and stays in the slot through the
        // respawn.
        assertTrue(LifesaverSlotManager.getAmulet(host.player("Lea9")).m_150930_(HeldenModItems.BROKEN_LIFESAVER.get()), "slot amulet broken, kept over respawn");
        run("Ben9: /givelifesaver Lea9");
        // Picks up the inventory lifesaver by clicking its slot and moves it with a further click
        // on slot 20. The amulet slot now holds only the broken one, so the next save must come
        // from the inventory.
        run("click Lea9 " + slotOf(host.player("Lea9"), HeldenModItems.LIFESAVER.get()), "click Lea9 20");
        // The inventory lifesaver absorbs this death, so the lives stay at 3/3.
        out = run("attack Ben9 Lea9 30", "Lea9: /lives");
        assertTrue(out.contains("durch ein Seelenamulett vor dem Herz-Verlust bewahrt"), out);
        assertTrue(out.contains("[Lea9] [Hero Attack] Deine aktuellen Leben: 3/3"), out);
        // With no lifesaver left, the 30-damage death takes 3 to 2 and prints the "Verbleibend:
        // 2/3" line. The 1-damage hit puts Lea9 in combat again, so leaving right after costs a
        // second life and the final /lives reads 1/3.
        out = run("attack Ben9 Lea9 30", "attack Ben9 Lea9 1", "leave Lea9", "join Lea9", "Lea9: /lives");
        assertTrue(out.contains("[Lea9] Du hast ein Leben verloren! (Verbleibend: 2/3 Leben)"), out);
        assertTrue(out.contains("[Ben9] Warnung: Lea9 hat das Spiel während eines Kampfes verlassen!"), out);
        assertTrue(out.contains("[Lea9] [Hero Attack] Deine aktuellen Leben: 1/3"), out);
        // The amulet must come from the player's saved data. Wel9 leaves with an amulet, the saved
        // player file is deleted, and after rejoining the slot must be empty.
        run("join Wel9");
        LifesaverSlotManager.setAmulet(host.player("Wel9"), new ItemStack(HeldenModItems.LIFESAVER.get()));
        UUID wel = host.player("Wel9").m_20148_();
        run("leave Wel9");
        Files.delete(Path.of("world/playerdata", wel + ".dat")); // another world, where Wel9 has no amulet
        run("join Wel9");
        assertTrue(LifesaverSlotManager.getAmulet(host.player("Wel9")).m_41619_(), "the saved data, not the last world's amulet");
    }

    @Test
    void offlineCommandsCountUnknownEntriesAsFullAndReviveOfAnUnknownNameDoesNothing() throws Exception {
        Main host = GameHost.get();
        // Registers Old9 in the server's profile cache under the name-based UUID of "Old9", so
        // offline commands can resolve that name although Old9 never joined. Nobody9 is in neither
        // the cache nor the lives file.
        host.server.profileCache.add(new GameProfile(UUID.nameUUIDFromBytes("Old9".getBytes(StandardCharsets.UTF_8)), "Old9"));
        String out = run("join Vic9", "op Vic9", "Vic9: /addlives Old9 1", "Vic9: /revive Nobody9", "Vic9: /givelifesaver Nobody9",
                "Vic9: /setlives Old9 2", "Vic9: /vanish");
        // Old9 has no lives entry, so it counts as a full 3. Adding 1 reports 3/3, and the later
        // /setlives stores 2.
        assertTrue(out.contains("[Vic9] [Hero Attack] 1 Leben zu Offline-Spieler Old9 hinzugefügt. (Jetzt: 3/3)"), out);
        assertTrue(out.contains("[Vic9] [Hero Attack] Spieler 'Nobody9' wurde nicht in der Datenbank gefunden!"), out);
        assertFalse(out.contains("Nobody9 wurde von einem Admin wiederbelebt"), out);
        assertTrue(out.contains("[Vic9] [Hero Attack] Spieler 'Nobody9' muss online sein"), out);
        // After the first /vanish the tab name starts with "§7[Vanished] "; the next /vanish call
        // toggles it again.
        assertTrue(host.player("Vic9").tabListDisplayName.getString().startsWith("§7[Vanished] "));
        run("Vic9: /vanish");
        assertNotNull(awaitHook("/hook", "/setlives (Offline)", "Old9"));
        // The pause gives any hook from the failed Nobody9 commands time to arrive before the
        // check that none did.
        Thread.sleep(300);
        assertFalse(GameHost.HOOKS.stream().anyMatch(h -> h.contains("Nobody9")));
        // The lives file maps Old9's UUID to 2, written while Old9 was never online.
        assertTrue(Files.readString(Path.of("grimforge/grimforge_helden_lives.json")).contains(UUID.nameUUIDFromBytes("Old9".getBytes(StandardCharsets.UTF_8)) + "\": 2"));
    }

    /** The inventory slot holding the item, or -1. */
    private static int slotOf(ServerPlayer player, net.minecraft.world.item.Item item) {
        // Scans the inventory slots from 0 upward and returns the first match, so with two
        // matching stacks the lower index wins.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (player.m_150109_().m_8020_(i).m_150930_(item)) return i;
        return -1;
    }

    // ---- 2./3. Client parts: the amulet slot, the HUD and the amulet layer ----

    /** Makes the named player this client's own player, as when they are the first to join; returns the one before. */
    private static LocalPlayer asClient(Main host, String name) throws Exception {
        // Keeps the current local player. If there is none yet, the join itself makes the named
        // player the client's own and nothing is replaced.
        LocalPlayer before = host.client.f_91074_;
        run("join " + name);
        // Otherwise a new LocalPlayer is built in the client level from the joined server player's
        // data, so client-side code reads that player.
        if (before != null) host.client.f_91074_ = new LocalPlayer(host.client.f_91073_, host.player(name).m_36316_());
        return before;
    }

    /**
     * Puts back the player saved by asClient; when asClient found none, the joined player stays as
     * the client's own.
     */
    private static void restoreClient(Main host, LocalPlayer before) {
        if (before != null) host.client.f_91074_ = before;
    }

    @Test
    void amuletSlotClickEquipsAndTakesTheLifesaverAndSurvivesRespawn() throws Exception {
        Main host = GameHost.get();
        LocalPlayer before = asClient(host, "Amu9");
        try {
            run("join Rex9", "op Rex9", "Rex9: /givelifesaver Amu9");
            // Clicking the inventory slot that holds the given lifesaver leaves it on Amu9's
            // cursor, where the amulet-slot press below takes it from.
            run("click Amu9 " + slotOf(host.player("Amu9"), HeldenModItems.LIFESAVER.get()));
            UUID amu = host.player("Amu9").m_20148_();
            // On a 320 by 240 inventory screen, a press at 150,80 falls inside the amulet slot.
            InventoryScreen screen = new InventoryScreen(host.client.f_91074_, 320, 240);
            // A true result from post means the press event was canceled, so the slot consumed the
            // click. The cursor stack moves into the amulet slot and the cursor is empty
            // afterwards.
            assertTrue(MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 150, 80)));
            assertTrue(LifesaverSlotManager.getAmulet(host.player("Amu9")).m_150930_(HeldenModItems.LIFESAVER.get()));
            assertTrue(host.player("Amu9").f_36096_.m_142621_().m_41619_());
            GuiGraphics graphics = new GuiGraphics();
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 10, 10));
            // The render pass draws the equipped lifesaver at 149,79, one pixel up and left of the
            // press point.
            assertTrue(graphics.drawn.contains("item grimforge:lifesaver at 149,79"), graphics.drawn.toString());
            // A second press on the slot takes the amulet back onto the cursor and empties the
            // client's amulet copy for that UUID.
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 150, 80));
            assertTrue(host.player("Amu9").f_36096_.m_142621_().m_150930_(HeldenModItems.LIFESAVER.get()));
            assertTrue(ClientAmuletStore.getClientAmulet(amu).m_41619_());
            // A press outside the slot is not canceled and is left to the screen.
            assertFalse(MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 10, 10)), "a click outside the slot is the screen's");
            // Equips the lifesaver again, so the following death uses it and the broken amulet
            // reaches the client store after the respawn.
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 150, 80));
            run("attack Rex9 Amu9 30", "Rex9: /setlives Amu9 2");
            assertTrue(ClientAmuletStore.getClientAmulet(amu).m_150930_(HeldenModItems.BROKEN_LIFESAVER.get()), "broken amulet kept over respawn");
            // Setting the lives to 2 reaches the client both in the HUD field and in the
            // persistent data key "MyLives".
            assertEquals(2, MyLivesHudOverlay.clientLives);
            assertEquals(2, host.client.f_91074_.getPersistentData().m_128451_("MyLives"));
        } finally {
            restoreClient(host, before);
        }
    }

    @Test
    void hudShowsTheLivesWithTheAmuletMarkAndTheLayerDrawsTheAmulet() throws Exception {
        Main host = GameHost.get();
        LocalPlayer before = asClient(host, "Hud9");
        Minecraft mc = host.client;
        try {
            // Hud9 gets 2 lives and a lifesaver, and Sam9 a broken lifesaver, for the HUD and
            // layer checks below.
            run("join Sam9", "op Sam9", "Sam9: /setlives Hud9 2");
            ItemStack amulet = new ItemStack(HeldenModItems.LIFESAVER.get());
            LifesaverSlotManager.setAmulet(host.player("Hud9"), amulet);
            LifesaverSlotManager.setAmulet(host.player("Sam9"), new ItemStack(HeldenModItems.BROKEN_LIFESAVER.get()));
            GuiGraphics graphics = new GuiGraphics();
            // On a 320 by 240 screen the HUD first draws three empty hearts around x 160: one at
            // 156,189 and two in the row at y 196, at x 152 and 160. It then draws two filled
            // hearts over that row for the 2 lives, and last the lifesaver mark at 150,194. The
            // list is compared in order, so the draw order matters.
            MyLivesHudOverlay.HUD_MYLIVES.render(new ForgeGui(), graphics, 0, 320, 240);
            assertEquals(List.of("blit minecrafthelden:textures/minecrafthelden/emptylives.png at 156,189",
                    "blit minecrafthelden:textures/minecrafthelden/emptylives.png at 152,196",
                    "blit minecrafthelden:textures/minecrafthelden/emptylives.png at 160,196",
                    "blit minecrafthelden:textures/minecrafthelden/mylives.png at 160,196",
                    "blit minecrafthelden:textures/minecrafthelden/mylives.png at 152,196",
                    "blit minecrafthelden:textures/mob_effect/lifesaver.png at 150,194"), graphics.drawn);
            // In creative mode the overlay draws nothing.
            mc.f_91072_.gameType = GameType.CREATIVE;
            GuiGraphics creative = new GuiGraphics();
            MyLivesHudOverlay.HUD_MYLIVES.render(new ForgeGui(), creative, 0, 320, 240);
            assertTrue(creative.drawn.isEmpty());

            PlayerRenderer renderer = new PlayerRenderer();
            // Posting AddLayers on the mod bus runs the mod's renderer registration, which must
            // add an AmuletPlayerLayer to the given player renderer.
            FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.AddLayers(Map.of("default", renderer)));
            AmuletPlayerLayer layer = (AmuletPlayerLayer) renderer.layers.stream().filter(l -> l instanceof AmuletPlayerLayer).findFirst().orElseThrow();
            // A separate client-side player for Sam9 checks that another player's amulet is
            // rendered from what the client received.
            AbstractClientPlayer sam = new AbstractClientPlayer(mc.f_91073_, host.player("Sam9").m_36316_());
            // Clears the render list, so the counts below include only these layer calls.
            mc.m_91291_().rendered.clear();
            layer.m_6494_(new PoseStack(), null, 15, mc.f_91074_, 0, 0, 0, 0, 0, 0);
            layer.m_6494_(new PoseStack(), null, 15, sam, 0, 0, 0, 0, 0, 0);
            // One stack is rendered for each visible player wearing an amulet: the own lifesaver
            // first, then Sam9's broken one.
            assertEquals(2, mc.m_91291_().rendered.size());
            assertTrue(mc.m_91291_().rendered.get(0).m_150930_(HeldenModItems.LIFESAVER.get()));
            assertTrue(mc.m_91291_().rendered.get(1).m_150930_(HeldenModItems.BROKEN_LIFESAVER.get()), "a tracked player's amulet");
            // Once the local player is invisible, a further render call adds nothing.
            mc.f_91074_.m_6842_(true);
            layer.m_6494_(new PoseStack(), null, 15, mc.f_91074_, 0, 0, 0, 0, 0, 0);
            assertEquals(2, mc.m_91291_().rendered.size(), "an invisible player shows no amulet");
        } finally {
            // Restores survival mode, visibility and the client player, so later tests see the
            // client as before.
            mc.f_91072_.gameType = GameType.SURVIVAL;
            if (mc.f_91074_ != null) mc.f_91074_.m_6842_(false);
            restoreClient(host, before);
        }
    }

    // ---- 4. Playtime ----

    @Test
    void playtimeCountsDownWarnsAndDisconnectsAtZero() throws Exception {
        // Ida9 is not an operator, so her /spielzeit set is rejected, while the bare /spielzeit
        // shows the default 5h 0m 0s. Pia9 then sets Ida9 to 10 minutes, which brings the
        // 10-minute warning within 20 ticks. Checking an unknown name reports that no player was
        // found.
        String out = run("join Ida9", "join Pia9", "Ida9: /spielzeit set Ida9 0", "op Pia9", "Ida9: /spielzeit",
                "Pia9: /playtime set Ida9 10", "tick 20", "Pia9: /playtime check Niemand9");
        assertTrue(out.contains("[Ida9] Incorrect argument for command"), out);
        assertTrue(out.contains("Verbleibende Spielzeit heute: 5h 0m 0s"), out);
        assertTrue(out.contains("[Ida9] [Hero Attack] Achtung: Du hast nur noch 10 Minuten Spielzeit für heute!"), out);
        assertTrue(out.contains("[Pia9] No player was found"), out);
        // At 0 minutes the next ticks disconnect the non-operator Ida9.
        out = run("Pia9: /spielzeit set Ida9 0", "tick 20");
        assertTrue(out.contains("[Ida9] Verbindung getrennt: [Hero Attack]"), out);
        assertTrue(Files.readString(Path.of("grimforge/grimforge_playtime.json")).contains("\"name\": \"Ida9\""));
        // load is private, so it is called through reflection to act like a server start reading
        // the playtime file.
        Method load = PlayerTimeManager.class.getDeclaredMethod("load");
        load.setAccessible(true);
        Path file = Path.of("grimforge/grimforge_playtime.json");
        // Writes invalid JSON. After the failed load and the following /playtime set, the
        // unreadable text must be kept unchanged in grimforge_playtime.json.broken.
        Files.writeString(file, "{\"x\": {");
        load.invoke(null);
        run("Pia9: /playtime set Pia9 60");
        assertEquals("{\"x\": {", Files.readString(Path.of("grimforge/grimforge_playtime.json.broken")), "a file that failed to load is kept");
        // Moves the file's modification time back by 86,400,000 ms, which is 24 hours. The reload
        // then counts the saved times as the previous day's, so Ida9 rejoins with the full 5h 0m.
        assertTrue(file.toFile().setLastModified(System.currentTimeMillis() - 86_400_000L));
        load.invoke(null); // the server starts again the next day
        out = run("tick 20", "join Ida9");
        assertTrue(out.contains("[Ida9] [Hero Attack] Verbleibende Spielzeit für heute: 5h 0m"), out);
    }

    @Test
    void configuredDailyTimeIsUsedAndOperatorsAtZeroAreWarnedNotKicked() throws Exception {
        GameHost.get();
        try {
            // With a 90-minute default, a new player sees 1h 30m. /playtime reset brings Ops9 back
            // from 0 to the same 1h 30m, and Neu9 is paused.
            GrimConfig.get().setDefaultDailyPlaytimeMinutes(90);
            String out = run("join Neu9", "join Ops9", "op Ops9", "Ops9: /playtime set Ops9 0", "Ops9: /playtime reset", "Ops9: /playtime check Ops9", "Ops9: /playtime pause Neu9 true");
            assertTrue(out.contains("[Neu9] [Hero Attack] Verbleibende Spielzeit für heute: 1h 30m"), out);
            assertTrue(out.contains("Ops9 hat noch 1h 30m 0s Spielzeit"), out);
            // Operators at 0 minutes, here Ops9 and Opz9, get the message that they will be
            // disconnected after combat, but Ops9 is not disconnected. Neu9 is paused, so after
            // 100 ticks the remaining time is still 1h 30m 0s.
            out = run("Ops9: /playtime set Ops9 0", "tick 1", "join Opz9", "op Opz9", "Ops9: /playtime set Opz9 0",
                    "tick 100", "Ops9: /playtime check Neu9", "Ops9: /playtime toggle");
            assertTrue(out.contains("[Ops9] [Hero Attack] Deine Spielzeit ist abgelaufen! Nach dem Kampf wirst du getrennt."), out);
            assertTrue(out.contains("[Opz9] [Hero Attack] Deine Spielzeit ist abgelaufen! Nach dem Kampf wirst du getrennt."), out);
            assertFalse(out.contains("[Ops9] Verbindung getrennt"), out);
            assertTrue(out.contains("Neu9 hat noch 1h 30m 0s Spielzeit"), out);
            // /playtime toggle turns the daily limit off, which the finally block switches back
            // on.
            assertTrue(out.contains("Tägliches Spielzeitlimit wurde deaktiviert"), out);
        } finally {
            // Restores the 300-minute default, re-enables the limit that toggle switched off and
            // resets the stored times.
            GrimConfig.get().setDefaultDailyPlaytimeMinutes(5 * 60);
            GrimConfig.get().setPlaytimeEnabled(true);
            run("Ops9: /playtime reset");
        }
    }

    // ---- 5. Items ----

    @Test
    void compassShowsTheEventSpawnEggMakesAHeroZombieAndTheCreativeTabListsTheItems() throws Exception {
        Main host = GameHost.get();
        try {
            // The event is set at 3000,64,3000 and the player moves to 3030,64,3040. That distance
            // is sqrt(30² + 40²) = 50, so the action bar shows 50 blocks.
            String out = run("join Com9", "op Com9", "move Com9 3000 64 3000", "Com9: /setevent Probe9", "move Com9 3030 64 3040", "tick 20");
            ServerPlayer com = host.player("Com9");
            // Starting the event puts the event compass in the operator's main hand.
            assertTrue(com.m_21205_().m_150930_(HeldenModItems.EVENT_COMPASS.get()), out);
            assertTrue(out.contains("[Com9] [actionbar] ✦ Probe9 | 50 Blöcke ✦"), out);
            // Using the compass sends the distance and the event coordinates to chat; run() with
            // no lines collects that output.
            com.m_21205_().m_41720_().m_7203_(com.level, com, InteractionHand.MAIN_HAND);
            out = run();
            assertTrue(out.contains("[Com9] [Hero Attack] Probe9 ist 50 Blöcke entfernt! [3000, 64, 3000]"), out);
        } finally {
            run("Com9: /setevent stop");
        }
        ServerPlayer com = host.player("Com9");
        // A stack of 2 eggs used on the top face of the block at 3030,63,3040 spawns one zombie at
        // x 3030 and uses up one egg.
        ItemStack egg = new ItemStack(HeldenModItems.CUSTOM_ZOMBIE_SPAWN_EGG.get(), 2);
        egg.m_41720_().m_6225_(new UseOnContext(com.level, com, InteractionHand.MAIN_HAND, egg, new BlockPos(3030, 63, 3040), Direction.UP));
        assertEquals(1, egg.m_41613_());
        Zombie zombie = (Zombie) com.level.entities.stream().filter(e -> e instanceof Zombie z && z.m_7770_() != null
                && z.m_7770_().getString().contains("Hero Zombie") && (int) z.m_20185_() == 3030).findFirst().orElseThrow();
        // The egg's zombie has 40 health and chest armor.
        assertEquals(40.0f, zombie.m_21223_());
        assertTrue(zombie.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42469_));
        zombie.m_21153_(0);
        // Health is set to 0 and a player-caused death is posted, so the death handler sees a kill
        // by Com9. The entity is then removed as after a real death.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(zombie, new DamageSource("player", com, com)));
        zombie.m_146870_();
        String out = run();
        assertTrue(out.contains("[Com9] [Hero Attack] Ein Hero Zombie wurde beschworen!"), out);
        // The killed egg zombie drops a lifesaver item at its position.
        assertTrue(out.contains("Hero Zombie wurde besiegt und hat ein Seelenamulett (Lifesaver) gedroppt!"), out);
        assertTrue(com.level.entities.stream().anyMatch(e -> e instanceof ItemEntity i && !i.removed
                && i.m_32055_().m_150930_(HeldenModItems.LIFESAVER.get()) && (int) i.m_20185_() == 3030));
        // A plain zombie given the same "Hero Zombie" name must not drop a lifesaver, so the drop
        // depends on more than the display name.
        Zombie named = EntityType.f_20501_.m_20615_(com.level);
        named.m_6021_(3050.5, 64, 3040.5);
        named.m_6593_(Component.m_237113_("Hero Zombie")); // a name tag
        com.level.m_7967_(named);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(named, new DamageSource("player", com, com)));
        named.m_146870_();
        assertFalse(com.level.entities.stream().anyMatch(e -> e instanceof ItemEntity i && (int) i.m_20185_() == 3050), "no Lifesaver");

        List<ItemLike> tab = new ArrayList<>();
        CreativeModeTab hero = HeldenModItems.HERO_TAB.get();
        // The hero tab must list the four mod items in exactly this order.
        hero.displayItems.m_257865_(new CreativeModeTab.ItemDisplayParameters(), tab::add);
        assertEquals(List.of(HeldenModItems.LIFESAVER.get(), HeldenModItems.BROKEN_LIFESAVER.get(),
                HeldenModItems.EVENT_COMPASS.get(), HeldenModItems.CUSTOM_ZOMBIE_SPAWN_EGG.get()), tab);
        // Building the spawn eggs tab must add only the custom zombie egg.
        BuildCreativeModeTabContentsEvent eggs = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256731_);
        FMLJavaModLoadingContext.get().getModEventBus().post(eggs);
        assertEquals(List.of(HeldenModItems.CUSTOM_ZOMBIE_SPAWN_EGG.get()), eggs.entries);
    }

    // ---- 6. Airdrops ----

    @Test
    void airdropCommandPlacesLootHandsOutCompassesAndTheFinderClearsIt() throws Exception {
        Main host = GameHost.get();
        // A non-operator's /airdrop is unknown. After op, the drop lands as a chest at the
        // caller's position 4000,64,4000, and a player joining while it is active is told about it
        // and gets an event compass.
        String out = run("join Air9", "move Air9 4000 64 4000", "Air9: /airdrop", "op Air9", "Air9: /airdrop", "join Fin9");
        assertTrue(out.contains("[Air9] Unknown command"), out);
        assertTrue(out.contains("[Air9] [AIRDROP] Ein Supply Drop ist gelandet!"), out);
        assertTrue(out.contains("[Fin9] [AIRDROP] Ein aktiver Airdrop ist auf der Map!"), out);
        ServerLevel level = host.player("Air9").m_284548_();
        BlockPos chest = new BlockPos(4000, 64, 4000);
        // The chest's first slot holds loot.
        assertTrue(((net.minecraft.world.level.block.entity.ChestBlockEntity) level.m_7702_(chest)).m_8020_(0).m_41613_() > 0);
        assertTrue(slotOf(host.player("Fin9"), HeldenModItems.EVENT_COMPASS.get()) >= 0);
        // Breaking the chest makes Fin9 the finder, tells both players, removes Air9's compass and
        // ends the event.
        out = run("break Fin9 4000 64 4000");
        assertTrue(out.contains("[Fin9] [AIRDROP] Du hast den Airdrop gefunden!"), out);
        assertTrue(out.contains("[Air9] [AIRDROP] Fin9 hat den Airdrop gefunden!"), out);
        assertEquals(-1, slotOf(host.player("Air9"), HeldenModItems.EVENT_COMPASS.get()));
        assertFalse(EventCompassItem.hasEvent());
    }

    @Test
    void hourlyDropSurvivesARestartWithItsCompassTargetAndATossedCompassIsDeleted() throws Exception {
        Main host = GameHost.get();
        Method load = AirdropManager.class.getDeclaredMethod("load");
        load.setAccessible(true);
        // Places and breaks a drop first, so no earlier drop is active when the timer is tested.
        run("join Hour9", "op Hour9", "move Hour9 -4000 64 -4000", "Hour9: /airdrop", "break Hour9 -4000 64 -4000");
        // A lastTime of 0 on disk makes the timed drop overdue once load reads it, so it lands
        // within the next 1200 ticks.
        Files.writeString(Path.of("grimforge/grimforge_airdrops.json"), "{\"lastTime\": 0}");
        load.invoke(null);
        String out = run("tick 1200");
        BlockPos pos = EventCompassItem.getEventLocation();
        try {
            assertTrue(out.contains("[Hour9] [AIRDROP] Ein Supply Drop ist gelandet!"), out);
            assertNotNull(pos);
            EventCompassItem.clearEventLocation(); // a restart loses what is only in memory
            // Reloading must bring the compass target back from the saved file, which a late
            // joiner's compass then shows.
            load.invoke(null);
            run("join Late9");
            ServerPlayer late = host.player("Late9");
            int slot = slotOf(late, HeldenModItems.EVENT_COMPASS.get());
            ItemStack compass = late.m_150109_().m_8020_(slot);
            compass.m_41720_().m_7203_(late.level, late, InteractionHand.MAIN_HAND);
            assertTrue(run().contains("[Late9] [Hero Attack] Airdrop Supply Drop ist "), "compass target restored");
            // Empties the slot and tosses the compass as an item entity; the toss handler must
            // delete it and tell the player.
            late.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            ItemEntity tossed = new ItemEntity(late.level, late.m_20185_(), 65, late.m_20189_(), compass);
            MinecraftForge.EVENT_BUS.post(new ItemTossEvent(tossed, late));
            assertTrue(tossed.removed);
            assertTrue(run().contains("[Late9] [AIRDROP] Event Kompass entfernt!"));
        } finally {
            // Breaking the chest at the saved position ends the drop even when an assertion above
            // failed.
            if (pos != null) run("break Hour9 " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        }
        assertFalse(EventCompassItem.hasEvent());
    }

    // ---- 7. Wave event kills ----

    @Test
    void waveZombieKillsRollTheLifesaverAndLateJoinersGetACompass() throws Exception {
        Main host = GameHost.get();
        // The wave event starts near -3000,64,3000, and zombies with x below -2900 are taken as
        // its wave.
        run("join Wav9", "op Wav9", "move Wav9 -3000 64 3000", "Wav9: /setevent Welle9");
        ServerLevel waveLevel = host.player("Wav9").m_284548_();
        List<Zombie> unloaded = waveLevel.entities.stream().filter(e -> e instanceof Zombie z && !z.removed && (int) z.m_20185_() < -2900).map(e -> (Zombie) e).toList();
        for (Zombie z : unloaded) { // the players went away and the wave's chunks unloaded
            z.removalReason = Entity.RemovalReason.UNLOADED_TO_CHUNK;
            waveLevel.entities.remove(z);
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(z, waveLevel));
        }
        // Zombies that left with the UNLOADED_TO_CHUNK reason must not count as killed, so 30
        // ticks later no success message has appeared.
        String out = run("tick 30");
        assertFalse(out.contains("geschafft"), out);
        for (Zombie z : unloaded) { // the chunks load again
            z.removalReason = null;
            waveLevel.m_7967_(z);
        }
        // Stopping the event must also remove the zombies that were unloaded and added back.
        run("Wav9: /setevent stop");
        assertTrue(unloaded.stream().allMatch(z -> z.removed), "stop removes the wave that was unloaded");
        try {
            // The lifesaver drop is a random roll. Each round therefore starts the wave, kills
            // every zombie as Wav9 and stops the event unless the drop message appeared, for up to
            // 400 rounds.
            for (int round = 0; round < 400 && !out.contains("SEELENAMULETT ERBEUTET"); round++) {
                out = run("Wav9: /setevent Welle9");
                // In the first round, a player who joins during the event receives an event
                // compass.
                if (round == 0) {
                    out += run("join Spaet9");
                    assertTrue(out.contains("[Spaet9] ✦ Du hast einen Event-Kompass für das aktive Event erhalten!"), out);
                }
                ServerLevel level = host.player("Wav9").m_284548_();
                for (Zombie z : level.entities.stream().filter(e -> e instanceof Zombie z && !z.removed && (int) z.m_20185_() < -2900).map(e -> (Zombie) e).toList()) {
                    if (z.removed) continue; // the rest of the wave goes when the drop ends the event
                    z.m_21153_(0);
                    MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(z, new DamageSource("player", host.player("Wav9"), host.player("Wav9"))));
                    z.m_146870_();
                }
                out += run();
                if (!out.contains("SEELENAMULETT ERBEUTET")) run("Wav9: /setevent stop");
            }
            // The drop ends the event, leaves a lifesaver on the ground in the wave area and takes
            // back the late joiner's compass.
            assertTrue(out.contains("Das Event wurde damit erfolgreich beendet!"), out);
            ServerLevel level = host.player("Wav9").m_284548_();
            assertTrue(level.entities.stream().anyMatch(e -> e instanceof ItemEntity i && !i.removed
                    && i.m_32055_().m_150930_(HeldenModItems.LIFESAVER.get()) && (int) i.m_20185_() < -2900));
            assertEquals(-1, slotOf(host.player("Spaet9"), HeldenModItems.EVENT_COMPASS.get()));
        } finally {
            run("Wav9: /setevent stop");
        }
    }

    // ---- 8. /fps ----

    @Test
    void fpsBoostLowersTheVideoOptionsAndRestoresThem() throws Exception {
        Main host = GameHost.get();
        LocalPlayer before = asClient(host, "Fps9");
        var opt = host.client.f_91066_;
        try {
            // The second /fps on reports that the boost is already active, status shows a render
            // distance of 6 chunks, and "turbo" is not a valid argument. While boosted, the
            // graphics mode is FAST.
            String out = run("client: /fps on", "client: /fps on", "client: /fps status", "client: /fps turbo");
            assertTrue(out.contains("[client]   ⚡ FPS BOOST AKTIVIERT ⚡"), out);
            assertTrue(out.contains("[client] [FPS Boost] Ist bereits AKTIV!"), out);
            assertTrue(out.contains("[client] ✦ Renderdistanz: 6 Chunks"), out);
            assertTrue(out.contains("[client] Incorrect argument for command"), out);
            assertEquals(GraphicsStatus.FAST, opt.m_232060_().m_231551_());
            // Turning the boost off brings back the values held before, 12, FANCY and 120, and a
            // second /fps off reports that it is already off.
            out = run("client: /fps off", "client: /fps off");
            assertTrue(out.contains("[client] [FPS Boost] Ist bereits AUS!"), out);
            assertEquals(12, opt.m_231984_().m_231551_());
            assertEquals(GraphicsStatus.FANCY, opt.m_232060_().m_231551_());
            assertEquals(120, opt.m_232035_().m_231551_());
        } finally {
            // Switches the boost off if an assertion failed while it was on, then restores the
            // client player.
            if (ac.grimforge.anticheat.client.FpsBoostManager.isBoosted()) run("client: /fps off");
            restoreClient(host, before);
        }
    }
}
