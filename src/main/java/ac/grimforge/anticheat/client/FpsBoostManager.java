/*
 * Implements a client-side /fps chat command that toggles a reduced-graphics profile, saving the
 * player's current settings first and restoring them later. Forge calls onRegisterClientCommands
 * on the instance that register() subscribes, and each subcommand routes through toggleFpsBoost
 * into enableBoost or disableBoost. All state is static: the boosted flag decides the direction of
 * each toggle, and the original* fields hold the one snapshot that enableBoost writes and
 * disableBoost reads back. Every user-facing result is reported as local chat messages through
 * sendMsg.
 */
package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.AntiCheatMod;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@OnlyIn(Dist.CLIENT)
public class FpsBoostManager {

    // Original settings backup
    private static boolean boosted = false;
    /**
     * Snapshot of the option values taken at the start of enableBoost; they are only valid while
     * boosted is true, and a second enable is impossible without a disable in between, so the
     * snapshot is never overwritten with boosted values.
     */
    private static int originalRenderDistance;
    private static int originalSimulationDistance;
    private static GraphicsStatus originalGraphics;
    private static ParticleStatus originalParticles;
    private static CloudStatus originalClouds;
    private static boolean originalEntityShadows;
    private static double originalEntityDistance;
    private static int originalFov;
    private static int originalBiomeBlend;
    private static int originalMipmaps;
    private static boolean originalBobView;
    private static boolean originalVsync;
    private static int originalMaxFps;
    private static boolean originalSmoothLighting;

    /**
     * Must be called once on the client before commands are registered; the new instance only
     * carries the event handler, since all state is static.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new FpsBoostManager());
        AntiCheatMod.LOGGER.info("[Hero Attack] FPS Boost Manager registriert!");
    }

    @SubscribeEvent
    public void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Bare /fps flips the current state, while on and off first check boosted so repeating
        // them only prints a notice; each branch returns 1 to report one successful execution.
        event.getDispatcher().register(
                Commands.m_82127_("fps")
                        .executes(ctx -> {
                            toggleFpsBoost();
                            return 1;
                        })
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> {
                                    // Guarded so a repeated /fps on cannot re-snapshot the already
                                    // boosted values, which would make a later disable restore the
                                    // boosted profile.
                                    if (!boosted) toggleFpsBoost();
                                    else sendMsg("§e[FPS Boost] §fIst bereits §aAKTIV§f!");
                                    return 1;
                                }))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> {
                                    if (boosted) toggleFpsBoost();
                                    else sendMsg("§e[FPS Boost] §fIst bereits §cAUS§f!");
                                    return 1;
                                }))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> {
                                    showStatus();
                                    return 1;
                                }))
        );
    }

    public static boolean isBoosted() {
        return boosted;
    }

    private static void toggleFpsBoost() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns silently with no chat message when there is no client instance or options object
        // yet, leaving boosted unchanged.
        if (mc == null || mc.f_91066_ == null) {
            return;
        }

        if (!boosted) {
            enableBoost(mc);
        } else {
            disableBoost(mc);
        }
    }

    private static void enableBoost(Minecraft mc) {
        Options opt = mc.f_91066_;

        // All fourteen values are captured before any write, so disableBoost has a complete set to
        // restore.
        originalRenderDistance = opt.m_231984_().m_231551_();
        originalSimulationDistance = opt.m_232001_().m_231551_();
        originalGraphics = opt.m_232060_().m_231551_();
        originalParticles = opt.m_231929_().m_231551_();
        originalClouds = opt.m_232050_().m_231551_();
        originalEntityShadows = opt.m_231818_().m_231551_();
        originalEntityDistance = opt.m_232018_().m_231551_();
        originalBiomeBlend = opt.m_232121_().m_231551_();
        originalMipmaps = opt.m_232119_().m_231551_();
        originalBobView = opt.m_231830_().m_231551_();
        originalVsync = opt.m_231817_().m_231551_();
        originalMaxFps = opt.m_232035_().m_231551_();
        originalFov = opt.m_231837_().m_231551_();
        originalSmoothLighting = opt.m_232070_().m_231551_();

        // Caps at 6 without raising a lower value: 12 becomes 6, while 4 stays 4; the next line
        // does the same with a cap of 5.
        opt.m_231984_().m_231514_(Math.min(originalRenderDistance, 6));
        opt.m_232001_().m_231514_(Math.min(originalSimulationDistance, 5));
        opt.m_232060_().m_231514_(GraphicsStatus.FAST);
        opt.m_231929_().m_231514_(ParticleStatus.MINIMAL);
        opt.m_232050_().m_231514_(CloudStatus.OFF);
        opt.m_231818_().m_231514_(false);
        // Fixed values rather than min() caps, so these options are set to the same level
        // regardless of what the player had.
        opt.m_232018_().m_231514_(0.5);
        opt.m_232121_().m_231514_(0);
        opt.m_232119_().m_231514_(0);
        opt.m_231830_().m_231514_(false);
        opt.m_231817_().m_231514_(false);
        opt.m_232035_().m_231514_(260);

        // Smooth lighting off; disable restores the snapshotted value.
        opt.m_232070_().m_231514_(false);

        // Invoked once after every option write, here and in disableBoost, so it runs against the
        // complete new set of values.
        mc.f_91060_.m_109818_();

        // The flag is set only after all writes succeed; an exception partway through would leave
        // boosted false with some options already changed.
        boosted = true;

        sendMsg("\u00a7a\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sendMsg("§a§l  ⚡ FPS BOOST AKTIVIERT ⚡");
        sendMsg("§f  Optimierungen:");
        // The current value is read back after the cap, so a player at 12 sees "6 Chunks (war
        // 12)"; the other lines are fixed text and do not read the options.
        sendMsg("§7  ✦ Renderdistanz: §e" + opt.m_231984_().m_231551_() + " Chunks §7(war " + originalRenderDistance + ")");
        sendMsg("§7  ✦ Grafik: §eFAST §7| Partikel: §eMINIMAL");
        sendMsg("§7  ✦ Wolken: §eAUS §7| Schatten: §eAUS");
        sendMsg("§7  ✦ Entity-Distanz: §e50% §7| VSync: §eAUS");
        sendMsg("§7  ✦ Biome Blend: §e0 §7| Mipmaps: §e0");
        sendMsg("§7  ✦ Max FPS: §e260 §7| Smooth Lighting: §eAUS");
        sendMsg("§e  Erneut §b/fps §etippen zum Deaktivieren");
        sendMsg("\u00a7a\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private static void disableBoost(Minecraft mc) {
        Options opt = mc.f_91066_;

        // Writes back every snapshotted value, including options that the boost left untouched in
        // value such as a render distance already at or below 6.
        opt.m_231984_().m_231514_(originalRenderDistance);
        opt.m_232001_().m_231514_(originalSimulationDistance);
        opt.m_232060_().m_231514_(originalGraphics);
        opt.m_231929_().m_231514_(originalParticles);
        opt.m_232050_().m_231514_(originalClouds);
        opt.m_231818_().m_231514_(originalEntityShadows);
        opt.m_232018_().m_231514_(originalEntityDistance);
        opt.m_232121_().m_231514_(originalBiomeBlend);
        opt.m_232119_().m_231514_(originalMipmaps);
        opt.m_231830_().m_231514_(originalBobView);
        opt.m_231817_().m_231514_(originalVsync);
        opt.m_232035_().m_231514_(originalMaxFps);
        opt.m_232070_().m_231514_(originalSmoothLighting);

        mc.f_91060_.m_109818_();

        boosted = false;

        sendMsg("\u00a7e\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sendMsg("§e§l  ⚡ FPS BOOST DEAKTIVIERT ⚡");
        sendMsg("§f  Alle Grafikeinstellungen wurden wiederhergestellt.");
        // Only three of the restored values are echoed to chat.
        sendMsg("§7  ✦ Renderdistanz: §f" + originalRenderDistance + " Chunks");
        sendMsg("§7  ✦ Grafik: §f" + originalGraphics);
        sendMsg("§7  ✦ Partikel: §f" + originalParticles);
        sendMsg("\u00a7e\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private static void showStatus() {
        Minecraft mc = Minecraft.m_91087_();
        // Unlike toggleFpsBoost this does not check the options object before reading values from
        // it.
        if (mc == null) return;

        sendMsg("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lFPS STATUS \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        sendMsg("§e✦ FPS Boost: " + (boosted ? "§a§lAKTIV" : "§c§lAUS"));
        sendMsg("§e✦ Aktuelle FPS: §f" + mc.m_260875_());
        sendMsg("§e✦ Renderdistanz: §f" + mc.f_91066_.m_231984_().m_231551_() + " Chunks");
        sendMsg("§e✦ Grafik: §f" + mc.f_91066_.m_232060_().m_231551_());
        sendMsg("§e✦ Partikel: §f" + mc.f_91066_.m_231929_().m_231551_());
        sendMsg("§7Tippe §b/fps §7zum Umschalten");
        sendMsg("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private static void sendMsg(String msg) {
        Minecraft mc = Minecraft.m_91087_();
        // Messages are dropped without error when no local player exists, for example before a
        // world is joined.
        if (mc != null && mc.f_91074_ != null) {
            mc.f_91074_.m_213846_(Component.m_237113_(msg));
        }
    }
}
