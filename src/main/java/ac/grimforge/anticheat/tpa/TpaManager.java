/*
 * Handles player-to-player teleport requests. sendRequest stores one pending request per target
 * and shows that target clickable accept and deny buttons, and acceptRequest or denyRequest
 * consumes it. An accepted request becomes a countdown that the server tick handler advances until
 * the sender is moved to the target. Combat state from CombatManager blocks sending, accepting and
 * a running countdown. A countdown is also dropped when the sender moves or a player's m_9232_
 * check is true. Both collections are static, so every command call and the tick handler share
 * them.
 */
package ac.grimforge.anticheat.tpa;

import ac.grimforge.anticheat.combat.CombatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TpaManager {
    /**
     * Entries are keyed by the target's UUID, so a new request to the same target replaces the
     * older one. Entries leave only through acceptRequest or denyRequest, which is also the only
     * place expiry is checked.
     */
    private static final Map<UUID, TpaRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();
    /**
     * The list is iterated only inside a lock on the list in onServerTick, as iteration over a
     * synchronized list requires.
     */
    private static final List<TeleportCountdown> ACTIVE_COUNTDOWNS = Collections.synchronizedList(new ArrayList<>());

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new TpaManager());
    }

    /**
     * The request holds UUIDs and names rather than player objects, so the sender is looked up
     * again by UUID when the request is answered.
     */
    public static class TpaRequest {
        public final UUID senderUuid;
        public final String senderName;
        public final UUID targetUuid;
        public final String targetName;
        public final long timestamp;

        public TpaRequest(ServerPlayer sender, ServerPlayer target) {
            this.senderUuid = sender.m_20148_();
            this.senderName = sender.m_36316_().getName();
            this.targetUuid = target.m_20148_();
            this.targetName = target.m_36316_().getName();
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Expiry needs strictly more than 60000 ms since creation, so a request answered at
         * exactly 60 s still counts.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > 60000;
        }
    }

    /**
     * The countdown keeps live player references plus the sender's block position at acceptance.
     * The tick handler compares against that position to detect movement.
     */
    public static class TeleportCountdown {
        public final ServerPlayer sender;
        public final ServerPlayer target;
        public final BlockPos initialPos;
        public int ticksRemaining;

        public TeleportCountdown(ServerPlayer sender, ServerPlayer target) {
            this.sender = sender;
            this.target = target;
            this.initialPos = sender.m_20183_();
            // This is 100 ticks, which at the standard 20 ticks per second makes a five-second
            // wait.
            this.ticksRemaining = 100;
        }
    }

    public static void sendRequest(ServerPlayer sender, ServerPlayer target) {
        // The comparison is by UUID, so it holds even for distinct objects representing the same
        // player.
        if (sender.m_20148_().equals(target.m_20148_())) {
            sender.m_213846_(Component.m_237113_("§cDu kannst dir nicht selbst eine TPA senden!"));
            return;
        }

        // Only the sender's combat state is checked here, so the target may be fighting.
        if (CombatManager.isInCombat(sender.m_20148_())) {
            int seconds = CombatManager.getRemainingCombatSeconds(sender.m_20148_());
            sender.m_213846_(Component.m_237113_("§c§l✖ Du bist noch im Combat! §7(Warte noch §e" + seconds + "s§7)"));
            sender.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
            return;
        }

        TpaRequest request = new TpaRequest(sender, target);
        // This overwrites any earlier request to this target without telling that request's
        // sender.
        PENDING_REQUESTS.put(target.m_20148_(), request);

        sender.m_213846_(Component.m_237113_("§9[TPA] §fTPA-Anfrage an §b" + target.m_36316_().getName() + " §fgesendet. (Gültig für 60s)"));

        // Clicking runs /accept or /deny as the target, and the hover text repeats which command
        // it runs.
        Component acceptButton = Component.m_237113_("§a§l[ANNEHMEN]")
            .m_6270_(Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/accept"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§aKlicke um die TPA anzunehmen (/accept)")))
            );

        Component denyButton = Component.m_237113_("§c§l[ABLEHNEN]")
            .m_6270_(Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/deny"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§cKlicke um die TPA abzulehnen (/deny)")))
            );

        Component message = Component.m_237113_("\n§9§l━━━━━━━━━━━━━━━━━━━━━━━━━━━\n")
            .m_7220_(Component.m_237113_("§b§lTPA §8» §e" + sender.m_36316_().getName() + " §fhat dir eine Teleport-Anfrage gesendet!\n\n"))
            .m_7220_(Component.m_237113_("  "))
            .m_7220_(acceptButton)
            .m_7220_(Component.m_237113_("    "))
            .m_7220_(denyButton)
            .m_7220_(Component.m_237113_("\n§9§l━━━━━━━━━━━━━━━━━━━━━━━━━━━\n"));

        target.m_213846_(message);
        target.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 1.0f, 1.5f);
    }

    public static boolean hasPendingRequest(UUID target) {
        return PENDING_REQUESTS.containsKey(target);
    }

    public static boolean acceptRequest(ServerPlayer target) {
        // The request is removed before validation. An expired request, a missing sender or a
        // sender in combat therefore all consume it, and the sender has to ask again.
        TpaRequest request = PENDING_REQUESTS.remove(target.m_20148_());
        if (request == null || request.isExpired()) {
            target.m_213846_(Component.m_237113_("§cDu hast keine offenen oder gültigen TPA-Anfragen."));
            return false;
        }

        ServerPlayer sender = target.m_20194_().m_6846_().m_11259_(request.senderUuid);
        // The sender is looked up by the stored UUID. A null result or a true m_9232_ check means
        // there is no one to teleport.
        if (sender == null || sender.m_9232_()) {
            target.m_213846_(Component.m_237113_("§cDer anfragende Spieler ist nicht mehr online."));
            return false;
        }

        // Combat is checked again because it may have started after the request was sent. Only the
        // sender's state matters here too.
        if (CombatManager.isInCombat(sender.m_20148_())) {
            int seconds = CombatManager.getRemainingCombatSeconds(sender.m_20148_());
            target.m_213846_(Component.m_237113_("§c" + sender.m_36316_().getName() + " ist aktuell im Kampf!"));
            sender.m_213846_(Component.m_237113_("§c§l✖ Teleportation verwehrt! §7Du bist noch im Kampf (§e" + seconds + "s§7)"));
            return false;
        }

        target.m_213846_(Component.m_237113_("§a[TPA] §fDu hast die TPA-Anfrage von §e" + sender.m_36316_().getName() + " §f-angenommen."));
        sender.m_213846_(Component.m_237113_("§a[TPA] §e" + target.m_36316_().getName() + " §fhat deine TPA-Anfrage angenommen!"));

        // No teleport happens yet. The countdown added here performs it later in onServerTick.
        ACTIVE_COUNTDOWNS.add(new TeleportCountdown(sender, target));
        return true;
    }

    public static boolean denyRequest(ServerPlayer target) {
        // Like acceptRequest, this removes first. An expired request is therefore dropped,
        // reported as none open, and returns false.
        TpaRequest request = PENDING_REQUESTS.remove(target.m_20148_());
        if (request == null || request.isExpired()) {
            target.m_213846_(Component.m_237113_("§cDu hast keine offenen TPA-Anfragen."));
            return false;
        }

        ServerPlayer sender = target.m_20194_().m_6846_().m_11259_(request.senderUuid);
        // The sender is told only when the UUID lookup finds them. The m_9232_ check used on
        // accept is not applied here.
        if (sender != null) {
            sender.m_213846_(Component.m_237113_("§c[TPA] §e" + target.m_36316_().getName() + " §chat deine TPA-Anfrage abgelehnt."));
        }

        target.m_213846_(Component.m_237113_("§e[TPA] §fTPA-Anfrage abgelehnt."));
        return true;
    }

    @SubscribeEvent
    public void onServerTick(final TickEvent.ServerTickEvent event) {
        // The tick event fires in both phases, and handling only END runs the countdowns once per
        // server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        synchronized (ACTIVE_COUNTDOWNS) {
            Iterator<TeleportCountdown> it = ACTIVE_COUNTDOWNS.iterator();
            while (it.hasNext()) {
                TeleportCountdown cd = it.next();
                // A null player or a true m_9232_ check on either side ends the countdown without
                // a message to anyone.
                if (cd.sender == null || cd.sender.m_9232_() || cd.target == null || cd.target.m_9232_()) {
                    it.remove();
                    continue;
                }

                // This is checked every tick, so a sender entering combat at any point in the wait
                // aborts it. The target's combat state is ignored.
                if (CombatManager.isInCombat(cd.sender.m_20148_())) {
                    cd.sender.m_5661_(Component.m_237113_("§c§l✖ Teleportation abgebrochen (du bist im Kampf)!"), true);
                    cd.sender.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    cd.target.m_213846_(Component.m_237113_("§c[TPA] Teleportation abgebrochen, da " + cd.sender.m_36316_().getName() + " im Kampf ist."));
                    it.remove();
                    continue;
                }

                // Movement is measured with m_123331_ from the sender's block position at
                // acceptance, and a result above 4.0 aborts. Moving within the same block gives 0,
                // so it never aborts.
                if (cd.sender.m_20183_().m_123331_(cd.initialPos) > 4.0) {
                    cd.sender.m_5661_(Component.m_237113_("§c§l✖ Teleportation abgebrochen (du hast dich bewegt)!"), true);
                    cd.sender.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    cd.target.m_213846_(Component.m_237113_("§c[TPA] Teleportation abgebrochen, da " + cd.sender.m_36316_().getName() + " sich bewegt hat."));
                    it.remove();
                    continue;
                }

                // Because the decrement comes before the check, the first announcement is at 80,
                // not 100. The values 80, 60, 40 and 20 show 4, 3, 2 and 1 seconds, and the
                // teleport happens on the 100th tick.
                cd.ticksRemaining--;

                if (cd.ticksRemaining % 20 == 0) {
                    int secondsLeft = cd.ticksRemaining / 20;
                    if (secondsLeft > 0) {
                        Component timerText = Component.m_237113_("§9§lTeleportation in §b§l" + secondsLeft + " §9§lSekunden... §7(Nicht bewegen)");
                        cd.sender.m_5661_(timerText, true);
                        cd.target.m_5661_(Component.m_237113_("§9§l" + cd.sender.m_36316_().getName() + " wird in §b§l" + secondsLeft + "s §9§lteleportiert..."), true);
                        cd.sender.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
                    } else {
                        // At zero the sender is moved to the target's level, coordinates and two
                        // rotation values as read on this tick, not at acceptance. The entry is
                        // then removed so it cannot fire twice.
                        cd.sender.m_5661_(Component.m_237113_("§a§l✨ GO! Teleportiert zu " + cd.target.m_36316_().getName() + "!"), true);
                        cd.target.m_5661_(Component.m_237113_("§a§l✨ " + cd.sender.m_36316_().getName() + " wurde zu dir teleportiert!"), true);

                        cd.sender.m_8999_(cd.target.m_284548_(), cd.target.m_20185_(), cd.target.m_20186_(), cd.target.m_20189_(), cd.target.m_146908_(), cd.target.m_146909_());
                        cd.sender.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
                        cd.target.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);

                        it.remove();
                    }
                }
            }
        }
    }
}
