/*
 * Registers client-only rendering hooks on the mod event bus. It places a HUD overlay above the
 * vanilla health overlay and adds an AmuletPlayerLayer to the player renderers.
 */
package ac.grimforge.anticheat.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Client-Registrierungen auf dem MOD-Bus
@Mod.EventBusSubscriber(modid = "grimforge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {
    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The overlay is registered under the id "my_lives" and is drawn after the vanilla health
        // overlay, so it appears on top of it.
        event.registerAbove(
                VanillaGuiOverlay.PLAYER_HEALTH.id(),
                "my_lives",
                MyLivesHudOverlay.HUD_MYLIVES
        );
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin name maps to its own renderer, so the layer is added to every one of them;
        // this makes the amulet show on all player model types. Results that are not a
        // PlayerRenderer are skipped.
        for (String skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer playerRenderer) {
                playerRenderer.m_115326_(new AmuletPlayerLayer(playerRenderer));
            }
        }
    }
}
