/*
 * Sets up the GrimForge mod. The constructor wires item, sound, grave and many manager
 * registrations onto the mod and Forge event buses, and registers the instance itself on the Forge
 * bus. Common setup loads the JSON config and registers the network handler, then reads the config
 * for start-up logging. Commands are added on each RegisterCommandsEvent. Banned-mod scanning runs
 * once per player shortly after login and for all online players every 60 server ticks; both paths
 * call checkPlayerMods plus a resource-pack request through NetworkHandler, and per-player data is
 * created at login and dropped at logout under the same key.
 */
package ac.grimforge.anticheat;

import ac.grimforge.anticheat.airdrop.AirdropManager;
import ac.grimforge.anticheat.clan.ClanCommand;
import ac.grimforge.anticheat.clan.ClanGlowManager;
import ac.grimforge.anticheat.clan.ClanGui;
import ac.grimforge.anticheat.clan.ClanKeyHandler;
import ac.grimforge.anticheat.clan.ClanManager;
import ac.grimforge.anticheat.client.ClientPackMonitor;
import ac.grimforge.anticheat.client.FpsBoostManager;
import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.command.AirdropCommand;
import ac.grimforge.anticheat.command.AntiXrayCommand;
import ac.grimforge.anticheat.command.CallAdminCommand;
import ac.grimforge.anticheat.command.CombatCommand;
import ac.grimforge.anticheat.command.DuelCommand;
import ac.grimforge.anticheat.command.EndzoneCommand;
import ac.grimforge.anticheat.command.EventCommand;
import ac.grimforge.anticheat.command.FakeStashCommand;
import ac.grimforge.anticheat.command.GrimConfigCommand;
import ac.grimforge.anticheat.command.GrimControlCommand;
import ac.grimforge.anticheat.command.GrimStructureCommand;
import ac.grimforge.anticheat.command.HomeCommand;
import ac.grimforge.anticheat.command.InvseeCommand;
import ac.grimforge.anticheat.command.OffendCommand;
import ac.grimforge.anticheat.command.PlayerInfoCommand;
import ac.grimforge.anticheat.command.RankCommand;
import ac.grimforge.anticheat.command.ReportCommand;
import ac.grimforge.anticheat.command.UnbanCommand;
import ac.grimforge.anticheat.command.VanishCommand;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.control.MobControlManager;
import ac.grimforge.anticheat.control.PlayerControlManager;
import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.detection.InjectionDetector;
import ac.grimforge.anticheat.detection.ModDetector;
import ac.grimforge.anticheat.duel.DuelManager;
import ac.grimforge.anticheat.grave.GraveManager;
import ac.grimforge.anticheat.helden.CustomZombieSpawnEggItem;
import ac.grimforge.anticheat.helden.EventCompassItem;
import ac.grimforge.anticheat.helden.HeldenLootTables;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LifesaverSlotManager;
import ac.grimforge.anticheat.helden.LivesManager;
import ac.grimforge.anticheat.helden.event.DungeonWaveEventManager;
import ac.grimforge.anticheat.helden.itemblocker.ItemBlockerCommand;
import ac.grimforge.anticheat.helden.itemblocker.ItemBlockerManager;
import ac.grimforge.anticheat.helden.playtime.PlayerTimeManager;
import ac.grimforge.anticheat.helden.sound.HeldenSounds;
import ac.grimforge.anticheat.home.HomeManager;
import ac.grimforge.anticheat.network.NetworkHandler;
import ac.grimforge.anticheat.rank.RankManager;
import ac.grimforge.anticheat.safezone.SafeZoneCommand;
import ac.grimforge.anticheat.safezone.SafeZoneManager;
import ac.grimforge.anticheat.spawn.MobSpawnLimitManager;
import ac.grimforge.anticheat.stash.FakeStashManager;
import ac.grimforge.anticheat.tpa.TpaManager;
import ac.grimforge.anticheat.util.GrimForgePaths;
import ac.grimforge.anticheat.vanish.NametagHider;
import ac.grimforge.anticheat.vanish.VanishManager;
import ac.grimforge.anticheat.webhook.DiscordWebhook;
import ac.grimforge.anticheat.xray.AntiFreecamDetector;
import ac.grimforge.anticheat.xray.AntiXrayManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(AntiCheatMod.MODID)
public class AntiCheatMod {
    public static final String MODID = "grimforge";
    public static final Logger LOGGER = LogManager.getLogger("GrimForge");
    
    /**
     * Counts END-phase server ticks. Only onServerTick touches it, and server tick events fire on
     * the server thread, so it stays a plain int. Modulo 60 picks every 60th tick for the periodic
     * scan.
     */
    private int serverTickCounter = 0;

    public AntiCheatMod() {
        // setup goes on the mod bus, which carries lifecycle events such as FMLCommonSetupEvent.
        // The @SubscribeEvent methods below listen on the Forge bus instead, hence the separate
        // register(this).
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        MinecraftForge.EVENT_BUS.register(this);

        // Reports the mod as display-compatible for any remote version, and lets clients or
        // servers without it count as matching in the server list; a client without the mod's
        // network channel is still refused at join (NetworkHandler).
        ModLoadingContext.get().registerExtensionPoint(
                IExtensionPoint.DisplayTest.class,
                () -> new IExtensionPoint.DisplayTest(
                        () -> NetworkRegistry.ACCEPTVANILLA,
                        (remoteVersion, isFromServer) -> true
                )
        );

        // Grave Manager
        GraveManager.register(FMLJavaModLoadingContext.get().getModEventBus());

        // Helden: Items & Sounds
        HeldenModItems.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Unlike the manager calls below, these three registrations receive the mod event bus as
        // an argument.
        HeldenSounds.register(FMLJavaModLoadingContext.get().getModEventBus());

        // Helden: Manager Registration
        LivesManager.register();
        PlayerTimeManager.register();
        MobSpawnLimitManager.register();
        VanishManager.register();
        NametagHider.register();
        DuelManager.register();
        RankManager.register();
        CombatManager.register();
        EventCompassItem.TickHandler.register();
        CustomZombieSpawnEggItem.register();
        DungeonWaveEventManager.register();
        HeldenLootTables.register();
        LifesaverSlotManager.register();
        HomeManager.register();
        TpaManager.register();
        FakeStashManager.register();
        ItemBlockerManager.register();
        SafeZoneManager.register();
        AntiXrayManager.register();
        AntiFreecamDetector.register();
        AirdropManager.register();
        ac.grimforge.anticheat.movement.AntiFlyDetector.register();
        ac.grimforge.anticheat.movement.AntiBoatFlyDetector.register();
        ac.grimforge.anticheat.web.ServerStatusReporter.register();
        PlayerControlManager.register();
        MobControlManager.register();
        ClanManager.register();
        ClanGlowManager.register();
        ClanGui.register();

        // DistExecutor runs the inner lambda only on the physical client. The
        // supplier-of-a-runnable form keeps these client-side classes from being loaded on a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPackMonitor.register();
            InjectionDetector.register();
            ClanKeyHandler.register();
            FpsBoostManager.register();
        });
    }

    private void setup(final FMLCommonSetupEvent event) {
        // The config has to be loaded before anything calls GrimConfig.get(), and the log lines
        // below read it straight away.
        GrimConfig.load(GrimForgePaths.getFile("grimforge.json"));
        NetworkHandler.register();
        LOGGER.info("[GrimForge] Anti-Xray Mod/Resourcepack Detector, 1:1 Helden System & Custom Gravestone geladen!");
        // Only the count of banned mod IDs is logged, while the resource-pack patterns and the
        // whitelist are printed in full.
        LOGGER.info("[GrimForge] Gebannte Mod-IDs: {}", GrimConfig.get().getBannedModIds().size());
        LOGGER.info("[GrimForge] Gebannte Resourcepack-Muster: {}", GrimConfig.get().getBannedResourcePackPatterns());
        LOGGER.info("[GrimForge] Whitelisted Mods: {}", GrimConfig.get().getWhitelistedModIds());
        // An empty webhook URL is logged as DEAKTIVIERT and any other value as AKTIV, so the URL
        // itself never reaches the log.
        LOGGER.info("[GrimForge] Webhook: {}", GrimConfig.get().getWebhookUrl().isEmpty() ? "DEAKTIVIERT" : "AKTIV");
        LOGGER.info("[GrimForge] Report-Webhook: {}", GrimConfig.get().getReportWebhookUrl().isEmpty() ? "DEAKTIVIERT" : "AKTIV");

    }

    ///////////////////////////////////////////////////////
    // Commands
    ///////////////////////////////////////////////////////

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs each time RegisterCommandsEvent fires, and adds every command to the dispatcher
        // that event supplies.
        PlayerInfoCommand.register(event.getDispatcher());
        FakeStashCommand.register(event.getDispatcher());
        OffendCommand.register(event.getDispatcher());
        UnbanCommand.register(event.getDispatcher());
        InvseeCommand.register(event.getDispatcher());
        ReportCommand.register(event.getDispatcher());
        RankCommand.register(event.getDispatcher());
        CallAdminCommand.register(event.getDispatcher());
        DuelCommand.register(event.getDispatcher());
        VanishCommand.register(event.getDispatcher());
        EventCommand.register(event.getDispatcher());
        GrimConfigCommand.register(event.getDispatcher());
        GrimStructureCommand.register(event.getDispatcher());
        AntiXrayCommand.register(event.getDispatcher());
        AirdropCommand.register(event.getDispatcher());

        // Helden Commands
        LivesManager.registerCommands(event.getDispatcher());
        PlayerTimeManager.registerCommands(event.getDispatcher());
        ItemBlockerCommand.register(event.getDispatcher());
        SafeZoneCommand.register(event.getDispatcher());
        CombatCommand.register(event.getDispatcher());
        EndzoneCommand.register(event.getDispatcher());
        
        GrimControlCommand.register(event.getDispatcher());
        ClanCommand.register(event.getDispatcher());
        HomeCommand.register(event.getDispatcher());
        
        LOGGER.info("[Hero Attack] Alle Befehle erfolgreich registriert!");
        // The overview is sent every time this handler runs, not only on the first registration.
        DiscordWebhook.sendCommandsOverview();
    }

    ///////////////////////////////////////////////////////
    // Player Join Scanner
    ///////////////////////////////////////////////////////

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; the pattern binding gives the typed player to the
        // rest of the method.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String playerName = player.m_36316_().getName();
        // Spielerdaten laden oder anlegen
        PlayerDataStore.getOrCreate(player.m_20148_(), playerName, "");
        LOGGER.info("[GrimForge] Spieler {} verbunden, scanne...", playerName);

        // The scan waits 1500 ms on a pool thread so the login itself is not held up. It then
        // posts the work back to the server through execute, so checkPlayerMods and the
        // resource-pack request run on the server thread. An interrupted sleep simply ends the
        // wait early.
        CompletableFuture.runAsync(() -> {
            try { Thread.sleep(1500); } catch (InterruptedException ignored) {}
            // If m_20194_() returns null, nothing is scheduled, and this player is first checked
            // by the periodic scan in onServerTick.
            if (player.m_20194_() != null) {
                player.m_20194_().execute(() -> {
                    // m_9232_() is checked again here because its value can change during the 1.5
                    // s delay. When it returns true, the scan is skipped.
                    if (player.m_9232_()) return;
                    checkPlayerMods(player);
                    NetworkHandler.requestResourcePacks(player);
                });
            }
        });
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the entry under the same m_20148_() key that onPlayerJoin used with getOrCreate.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Spielerdaten entfernen
        PlayerDataStore.remove(player.m_20148_());
    }

    ///////////////////////////////////////////////////////
    // Periodisches Scannen (alle 3 Sekunden)
    ///////////////////////////////////////////////////////

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so each server tick is counted once.
        if (event.phase != TickEvent.Phase.END) return;
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        // This runs on every tick, before the 60-tick gate. Whenever the value from
        // m_129910_().m_5472_() is not Difficulty.NORMAL, m_129827_ is called with NORMAL and
        // true, so the check repeats on every tick.
        if (server != null && server.m_129910_().m_5472_() != net.minecraft.world.Difficulty.NORMAL) {
            server.m_129827_(net.minecraft.world.Difficulty.NORMAL, true);
        }

        serverTickCounter++;
        // The counter advances before the null-server check, so the rhythm holds even on ticks
        // without a server. At the standard 20 ticks per second, ticks 60, 120 and 180 fall 3
        // seconds apart.
        if (serverTickCounter % 60 != 0) return; // alle 3 Sekunden

        if (server == null) return;

        // Every online player is rescanned on each pass, including players reported before, so
        // detection repeats for as long as ModDetector keeps returning mods.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player == null || player.m_9232_()) continue;
            checkPlayerMods(player);
            NetworkHandler.requestResourcePacks(player);
        }
    }

    ///////////////////////////////////////////////////////
    // Mod Check
    ///////////////////////////////////////////////////////

    private void checkPlayerMods(ServerPlayer player) {
        // ModDetector decides what counts as banned. An empty list ends the method here with no
        // log and no message.
        List<String> detectedMods = ModDetector.detectBannedMods(player);
        if (detectedMods.isEmpty()) return;

        // A list of "a" and "b" becomes "a, b", which is used both in the warning log and in the
        // player message.
        String modNames = String.join(", ", detectedMods);
        String playerName = player.m_36316_().getName();

        LOGGER.warn("[GrimForge] *** CHEAT MOD DETECTED ***");
        LOGGER.warn("[GrimForge]   Spieler: {} | Mods: {}", playerName, modNames);

        // Only a log line is written; no webhook is sent from this path.
        LOGGER.info("[GrimForge] Mod detection - Webhook deaktiviert");

        // The text uses § formatting codes and line breaks, names the detected mods and tells the
        // player to remove them and reconnect.
        player.f_8906_.m_9942_(Component.m_237113_(
            "§c§lGrimForge AntiCheat\n\n"
            + "§fVerbotene Mod erkannt: §e" + modNames + "\n\n"
            + "§7Entferne die Mod und verbinde dich erneut."
        ));
    }
}
