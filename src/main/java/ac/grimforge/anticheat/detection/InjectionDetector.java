/*
 * Runs on the client tick and, every 40 END-phase ticks, scans the running game for loaded banned
 * mod ids, banned classes its class loaders can resolve, thread names, thread classes and stack
 * frames that match suspicious substrings, and agent launch arguments, in that order, stopping at
 * the first hit. A hit is kept in the static pendingDetection. From then on, each END tick repeats
 * the chat alert, shown only when the counter is a multiple of 60, and retries
 * NetworkHandler.sendCheatDetected until one call returns normally. All state is static and shared
 * by every registered instance, and ticks arrive only after register() has been called.
 */
package ac.grimforge.anticheat.detection;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.network.NetworkHandler;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Client-seitiger Detektor: scannt regelmäßig nach Cheat-Mods, -Klassen, -Threads und Java-Agents
 * und meldet einen Fund per CHEAT_DETECTED Packet an den Server.
 */
@OnlyIn(Dist.CLIENT)
public class InjectionDetector {

    /**
     * Counts END-phase ticks only. It sets both the 40-tick scan period and the 60-tick alert
     * gate.
     */
    private static int tickCounter = 0;
    /**
     * Reason text from the latest scan hit. Nothing here sets it back to null, so once a hit is
     * found, later scans that find nothing leave it in place and alerts and sends continue.
     */
    private static String pendingDetection = null;
    /**
     * Set only after sendCheatDetected returns without throwing. Until then every tick with a
     * connection tries to send again. Cleared while there is no connection, so the next server
     * session is told again.
     */
    private static boolean packetSent = false;

    /**
     * Looked up in step 2 of performContinuousScan without initialisation, so a class counts as
     * soon as a loader can resolve it, even if nothing has used it yet.
     */
    private static final String[] BANNED_CLASSES = {
        "com.zergatul.cheatutils.ModMain",
        "com.zergatul.cheatutils.webui.ConfigHttpServer",
        "com.zergatul.cheatutils.controllers.BlockEspController",
        "com.zergatul.cheatutils.controllers.KillAuraController",
        "com.zergatul.cheatutils.controllers.FlyHackController",
        "com.zergatul.cheatutils.modules.esp.BlockEsp",
        "meteordevelopment.meteorclient.MeteorClient",
        "net.wurstclient.WurstClient",
        "net.ccbluex.liquidbounce.LiquidBounce",
        "net.futureclient.client.Future",
        "org.rusherhack.client.RusherHack",
        "me.dejavu.aristois.Aristois",
        "bleach.hack.BleachHack"
    };

    /**
     * Plain lower-case substrings, matched against lower-cased thread names, thread class names,
     * frame class names and agent arguments. For example, a thread named 'AimbotHelper' becomes
     * 'aimbothelper' and matches 'aimbot'.
     */
    private static final String[] SUSPICIOUS_STRINGS = {
        "zergatul", "cheatutils", "cheat-utils", "meteor", "liquidbounce",
        "wurst", "killaura", "aimbot", "autoclicker", "triggerbot", "aristois", "rusherhack", "futureclient",
        "wolfram", "sigma", "fdpclient", "nodus", "inertia", "phobos"
    };

    /**
     * Checked with ModList.isLoaded in array order, and the first loaded id is the one reported
     * when several are present.
     */
    private static final String[] BANNED_MOD_IDS = {
        "cheatutils", "cheat_utils", "cheat-utils", "zergatul-cheatutils",
        "meteor-client", "meteor", "wurstclient", "wurst", "liquidbounce", "aristois",
        "xray", "xraymod", "advancedxray", "baritone", "freecam"
    };

    /**
     * Each call adds another instance. Each instance gets its own onClientTick call per tick, and
     * all of them advance the same static counter.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new InjectionDetector());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases. Ignoring START keeps the counter at
        // one step per game tick.
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;
        Minecraft mc = Minecraft.m_91087_();
        // Resetting before the send checks means that after a reconnect, the stored reason is sent
        // again on the first tick where m_91403_() is non-null and f_91074_ is set.
        if (mc.m_91403_() == null) packetSent = false;

        // 1. Sofort-Versand bei bereits bekannter Erkennung
        if (pendingDetection != null && mc.f_91074_ != null) {
            // Reached on every tick while a reason is pending, but the message itself appears only
            // on ticks that are multiples of 60.
            triggerClientAlert(mc, pendingDetection);
            if (!packetSent && mc.m_91403_() != null) {
                try {
                    // If this throws, packetSent stays false and the next tick tries again.
                    NetworkHandler.sendCheatDetected(pendingDetection);
                    packetSent = true;
                } catch (Exception e) {
                    // Retry im nächsten Tick
                }
            }
        }

        // 2. Periodischer Scan (alle 2 Sekunden) für tiefgründige Injektionen
        if (tickCounter % 40 == 0) {
            // Runs on ticks 40, 80, 120 and so on. The scan reads every thread's stack, so it runs
            // only on these ticks.
            String detection = performContinuousScan();
            if (detection != null) {
                // A later scan can overwrite the reason. packetSent is only reset between
                // connections, so only the first successful send of a session reaches the server.
                pendingDetection = detection;
                // Logged on every scan that finds something, so a hit that persists writes an
                // error line every 40 ticks.
                AntiCheatMod.LOGGER.error("[GrimForge] *** CHEAT ERKANNT: {} ***", detection);
                
                // Sofortiger Alarm
                if (mc.f_91074_ != null) {
                    // This tick is a multiple of 40 and the alert needs a multiple of 60, so this
                    // call shows the message only on multiples of 120: tick 120, but not 40 or 80.
                    triggerClientAlert(mc, detection);
                    
                    // This sends the first detection on the same tick it is found, because step 1
                    // ran before pendingDetection was set. On later scans, step 1 has usually sent
                    // already.
                    if (!packetSent && mc.m_91403_() != null) {
                        try {
                            NetworkHandler.sendCheatDetected(detection);
                            packetSent = true;
                        } catch (Exception e) {
                            // Retry
                        }
                    }
                }
            }
        }
    }

    private static void triggerClientAlert(Minecraft mc, String reason) {
        if (mc.f_91074_ == null) return;
        // At the game's 20 ticks per second, this limits the chat message and sound to once every
        // three seconds.
        if (tickCounter % 60 == 0) {
            // The § sequences are the game's legacy colour and style codes, and reason is inserted
            // unformatted after the yellow code.
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "\n§4§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n" +
                    "§c§l[GrimForge AntiCheat] §4⚠ CHEAT ERKANNT! ⚠\n\n" +
                    "§fDetails: §e" + reason + "\n" +
                    "§7Entferne den Cheat um auf dem Server zu spielen.\n" +
                    "§4§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"), false);
            try {
                // A failure here is swallowed so it cannot propagate out of the tick handler.
                mc.f_91074_.m_6330_(SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0f, 1.0f);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Checks four sources in a fixed order and returns the first description found, or null. Each
     * source has its own try block, so an exception in one is swallowed and the next source still
     * runs.
     */
    public static String performContinuousScan() {
        // 1. Mod-ID Scan
        try {
            var modList = ModList.get();
            if (modList != null) {
                for (String id : BANNED_MOD_IDS) {
                    if (modList.isLoaded(id)) {
                        return "Verbotene Mod aktiv: '" + id + "'";
                    }
                }
            }
        } catch (Exception ignored) {}

        // 2. Classloader Scan
        try {
            // A set collapses loaders that are the same object, for example when the context
            // loader is this class's loader, so each is probed once. A null context loader is
            // added and then skipped below.
            Set<ClassLoader> loaders = new HashSet<>();
            loaders.add(InjectionDetector.class.getClassLoader());
            loaders.add(ClassLoader.getSystemClassLoader());
            loaders.add(Thread.currentThread().getContextClassLoader());

            for (ClassLoader cl : loaders) {
                if (cl == null) continue;
                for (String className : BANNED_CLASSES) {
                    try {
                        // With initialize set to false, no static initialiser runs. A miss throws
                        // ClassNotFoundException, and catching Throwable also treats linkage
                        // errors as a miss.
                        Class<?> clazz = Class.forName(className, false, cl);
                        if (clazz != null) return "Cheat-Klasse geladen: " + className;
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Exception ignored) {}

        // 3. Thread/Stacktrace Scan
        try {
            // A snapshot of the live threads and their current stacks. Threads started after this
            // call are only seen by the next scan.
            var traces = Thread.getAllStackTraces();
            for (var entry : traces.entrySet()) {
                Thread t = entry.getKey();
                if (t == null) continue;
                
                String tName = t.getName().toLowerCase(Locale.ROOT);
                String tClass = t.getClass().getName();
                String tClassLower = tClass.toLowerCase(Locale.ROOT);
                
                // Threads belonging to this mod, matched by name or class package, are skipped
                // entirely, stack included. A thread named 'gf-worker' is therefore never
                // reported.
                if (tName.contains("grimforge") || tName.startsWith("gf-") || tClass.startsWith("ac.grimforge.")) {
                    continue;
                }
                
                // A fixed package prefix, reported on its own before the substring list is tried.
                if (tClass.startsWith("com.zergatul.")) {
                    return "CheatUtils Thread Class: " + tClass;
                }
                
                for (String pattern : SUSPICIOUS_STRINGS) {
                    if (tName.contains(pattern) || tClassLower.contains(pattern)) {
                        return "Injected Cheat Thread: '" + t.getName() + "' (" + tClass + ")";
                    }
                }
                
                // Check StackTrace Frames
                for (StackTraceElement ste : entry.getValue()) {
                    if (ste == null) continue;
                    String cn = ste.getClassName();
                    // Only the frames in this mod's package are skipped. The thread's other frames
                    // are still checked.
                    if (cn.startsWith("ac.grimforge.")) continue;
                    if (cn.startsWith("com.zergatul.")) {
                        return "CheatUtils Frame in StackTrace: " + cn;
                    }
                    String cnLower = cn.toLowerCase(Locale.ROOT);
                    for (String pattern : SUSPICIOUS_STRINGS) {
                        if (cnLower.contains(pattern)) {
                            return "Cheat Class in StackTrace: " + cn;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        // 4. JVM Agents Check
        try {
            List<String> jvmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
            for (String arg : jvmArgs) {
                String argLower = arg.toLowerCase(Locale.ROOT);
                // An agent argument is reported only if it also contains a listed substring, for
                // example '-javaagent:/x/aimbot.jar'.
                if (argLower.contains("-javaagent:") || argLower.contains("-agentlib:")) {
                    for (String pattern : SUSPICIOUS_STRINGS) {
                        if (argLower.contains(pattern)) {
                            return "Injected Java Agent: " + arg;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        // Null means nothing matched, or every source that could have matched threw.
        return null;
    }
}
