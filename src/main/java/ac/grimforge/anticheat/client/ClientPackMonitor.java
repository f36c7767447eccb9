/*
 * Reports the client's resource pack list to the server while connected. A client tick handler
 * checks the list's hash every 20 ticks and sends when it has changed, or every 100 ticks as a
 * heartbeat. Each entry is a pipe-separated string "ACTIVE|id|title|desc" or
 * "AVAILABLE|id|title|desc", and sanitize keeps the separator out of the fields. register() must
 * be called once so that an instance is subscribed to the Forge event bus.
 */
package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@OnlyIn(Dist.CLIENT)
public class ClientPackMonitor {

    /**
     * Static counters shared by all instances; tickCounter only advances on ticks where a player
     * and connection exist.
     */
    private static int tickCounter = 0;
    private static int lastPackHash = 0;

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClientPackMonitor());
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to the END phase makes the counter advance once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // Prüfe ob Spieler im Spiel ist UND ein Server verbunden ist
        if (mc.f_91074_ == null || mc.m_91403_() == null) return;

        tickCounter++;

        // 1x pro Sekunde prüfen ob Packs sich geändert haben
        if (tickCounter % 20 == 0) {
            List<String> packs = collectAllPacks(mc);
            int currentHash = packs.hashCode();

            // Nur senden wenn sich was geändert hat ODER alle 5 Sekunden als Heartbeat
            if (currentHash != lastPackHash || tickCounter % 100 == 0) {
                lastPackHash = currentHash;
                // sendPackListToServer collects the list again instead of reusing packs, so the
                // packet reflects the state at send time.
                sendPackListToServer();
            }
        }
    }

    public static void sendPackListToServer() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91403_() == null) return;

            List<String> packs = collectAllPacks(mc);
            // Exceptions are dropped, so a failed send is only retried at the next change or
            // heartbeat.
            NetworkHandler.CHANNEL.sendToServer(new NetworkHandler.ResourcePackListPacket(packs));
        } catch (Exception ignored) {}
    }

    public static List<String> collectAllPacks(Minecraft mc) {
        List<String> packEntries = new ArrayList<>();
        try {
            if (mc.m_91099_() == null) return packEntries;

            // Aktive Packs (werden gerade genutzt)
            var active = mc.m_91099_().m_10524_();
            // Active packs are added first and are not deduplicated among themselves.
            for (Pack pack : active) {
                String id = sanitize(pack.m_10446_());
                String title = sanitize(pack.m_10429_() != null ? pack.m_10429_().getString() : "");
                String desc = sanitize(pack.m_10442_() != null ? pack.m_10442_().getString() : "");
                packEntries.add("ACTIVE|" + id + "|" + title + "|" + desc);
            }

            // Alle verfügbaren Packs
            for (Pack pack : mc.m_91099_().m_10519_()) {
                String id = sanitize(pack.m_10446_());
                String title = sanitize(pack.m_10429_() != null ? pack.m_10429_().getString() : "");
                String desc = sanitize(pack.m_10442_() != null ? pack.m_10442_().getString() : "");
                String entry = "AVAILABLE|" + id + "|" + title + "|" + desc;
                // The prefixes differ, so a pack that is both active and available appears twice.
                // This check only drops identical AVAILABLE entries.
                if (!packEntries.contains(entry)) {
                    packEntries.add(entry);
                }
            }
        } catch (Exception ignored) {}
        // If an exception stops the loops partway, the entries gathered so far are still returned.
        return packEntries;
    }

    private static String sanitize(String str) {
        if (str == null) return "";
        // Cuts the string at 80 characters before replacing; each "|" becomes one "/", so the
        // length stays at most 80, e.g. "a|b" becomes "a/b".
        if (str.length() > 80) return str.substring(0, 80).replace("|", "/");
        return str.replace("|", "/");
    }
}
