package ac.grimforge.anticheat.xray;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Freecam-Clients klicken Blöcke von ihrer losgelösten Kamera aus an. Ein Rechtsklick auf einen
 * Block außerhalb der Reichweite von den Augen des Spielers wird abgebrochen und gemeldet.
 */
public class AntiFreecamDetector {

    /** The game's block reach: 4.5 blocks in survival, 5 in creative. */
    private static final double SURVIVAL_REACH = 4.5;
    private static final double CREATIVE_REACH = 5.0;

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new AntiFreecamDetector());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        // Both the reach check and the reported distance are measured from this point.
        Vec3 eyes = player.m_146892_();
        // Distance from the eyes to the nearest point of the block, so a click on the block's
        // near face at full reach still counts as legitimate.
        double dx = Math.max(0, Math.max(pos.m_123341_() - eyes.f_82479_, eyes.f_82479_ - (pos.m_123341_() + 1)));
        double dy = Math.max(0, Math.max(pos.m_123342_() - eyes.f_82480_, eyes.f_82480_ - (pos.m_123342_() + 1)));
        double dz = Math.max(0, Math.max(pos.m_123343_() - eyes.f_82481_, eyes.f_82481_ - (pos.m_123343_() + 1)));
        // Per axis, the gap is zero while the eye lies within the block's span. Example: block x
        // 10, eye x 5.5 gives dx = 10 − 5.5 = 4.5. With dy = dz = 0 the distance is 4.5, which
        // still passes the survival limit.
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double reach = player.m_7500_() ? CREATIVE_REACH : SURVIVAL_REACH;
        // The comparison is inclusive, so exactly 4.5 (or 5.0) is allowed.
        if (distance <= reach) return;

        // The click is cancelled before anything is reported, so the interaction never reaches the
        // block even if the webhook fails.
        event.setCanceled(true);

        String playerName = player.m_36316_().getName();
        String msg = String.format("Freecam-Verdacht: %s klickte Block bei X: %d Y: %d Z: %d aus %.1f Blöcken Entfernung an",
                playerName, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), distance);
        AntiCheatMod.LOGGER.warn("[GrimForge] {}", msg);

        // Only players passing m_20310_(2) get the chat line. The log and the webhook always get
        // the full message.
        for (ServerPlayer admin : player.m_20194_().m_6846_().m_11314_()) {
            if (admin.m_20310_(2)) {
                admin.m_213846_(Component.m_237113_("§c§l[Anti-Freecam] §e" + playerName + " §7hat einen Block außer Reichweite angeklickt! §8[" + String.format("%.1f", distance) + " Blöcke]"));
            }
        }

        DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), playerName, msg);
    }
}
