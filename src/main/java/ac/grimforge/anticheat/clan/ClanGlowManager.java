package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Clan-Teammate Glowing System.
 *
 * Jeder Spieler sieht nur die Teammates seines eigenen Clans glowend.
 * Clan A sieht Clan B nicht, umgekehrt ebenfalls nicht.
 *
 * Technik: ClientboundSetEntityDataPacket mit gesetztem oder gelöschtem
 * Flag-Bit 0x40 wird an jeden Spieler individuell gesandt.
 *
 * Alle 10 Ticks wird geprüft und gesendet. Während die Endzone aktiv ist,
 * passiert nichts.
 */
public class ClanGlowManager {

    /** Accessor für das Byte der Entity-Flags (Bit 0x40 = glowing) */
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            new EntityDataAccessor<>(0, EntityDataSerializers.f_135027_);

    /**
     * Static, and counted only while the endzone is off, so the 10-tick cadence pauses during the
     * endzone rather than catching up.
     */
    private static int tickCounter = 0;

    /**
     * Call once; each call adds another listener, and all of them share the static counter, so two
     * registrations double the send rate.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClanGlowManager());
        AntiCheatMod.LOGGER.info("[GrimForge] ClanGlowManager (Exklusives Clan-Glowing) registriert!");
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Endzone: Clan-Glowing deaktiviert
        if (GrimConfig.get().isEndzoneActive()) return;

        // Nur alle 10 Ticks
        tickCounter++;
        if (tickCounter % 10 != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.size() < 2) return;

        // Sends to every ordered pair in the same dimension: 20 players there means up to 380
        // packets per run.
        for (ServerPlayer viewer : players) {
            if (viewer == null || viewer.m_9232_()) continue;
            Clan viewerClan = ClanManager.getClanByPlayer(viewer.m_20148_());

            for (ServerPlayer target : players) {
                // The viewer is skipped, so a player's own glow flag is never rewritten.
                if (target == null || target == viewer || target.m_9232_()) continue;
                // Nur gleiche Dimension
                if (target.m_9236_() != viewer.m_9236_()) continue;

                Clan targetClan = ClanManager.getClanByPlayer(target.m_20148_());

                // Nur eigene Clan-Teammates sehen den Glow — sonst NIEMAND
                boolean isSameClan = viewerClan != null && targetClan != null
                        && viewerClan.getId().equals(targetClan.getId());
                if (isSameClan) {
                    sendGlowPacket(viewer, target, true);
                } else {
                    // Non-teammates get the bit cleared, which hides any glowing the target really
                    // has from this viewer. The packet is resent every run, so clan changes show
                    // within 10 ticks.
                    sendGlowPacket(viewer, target, false);
                }
            }
        }
    }

    /**
     * Sendet dem receiver ein einzelnes SetEntityData-Packet für den target,
     * in dem das GLOWING-Flag gesetzt oder gelöscht ist.
     */
    private static void sendGlowPacket(ServerPlayer receiver, ServerPlayer target, boolean glow) {
        // Aktuelle Flags lesen — nur GLOWING-Bit (0x40) ändern
        byte currentFlags = target.m_20088_().m_135370_(DATA_SHARED_FLAGS_ID);
        // Keeps all other bits: 0x02 becomes 0x42 with glow and 0x42 returns to 0x02 without. The
        // cast is needed because the bit operations yield an int.
        byte newFlags = (byte)(glow ? (currentFlags | 0x40) : (currentFlags & ~0x40));

        List<SynchedEntityData.DataValue<?>> values = List.of(
                SynchedEntityData.DataValue.m_252847_(DATA_SHARED_FLAGS_ID, newFlags)
        );
        // Addressed only to receiver; the target's server-side data is read, never changed.
        ClientboundSetEntityDataPacket packet = new ClientboundSetEntityDataPacket(target.m_19879_(), values);
        receiver.f_8906_.m_9829_(packet);
    }
}
