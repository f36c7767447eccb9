/*
 * Draws a three-slot lives indicator above the hotbar as a Forge GUI overlay, only in survival or
 * adventure mode. The count comes from the player's persistent "MyLives" tag, falling back to the
 * static clientLives value. Empty slots are drawn first and filled slots over them, and a larger
 * heart is added over the last filled slot when the client-side amulet store reports a
 * LifeSaverItem for this player.
 */
package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.helden.LifeSaverItem;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class MyLivesHudOverlay {

    public static final ResourceLocation MYLIVES =
            new ResourceLocation("minecrafthelden", "textures/minecrafthelden/mylives.png");

    public static final ResourceLocation EMPTYLIVES =
            new ResourceLocation("minecrafthelden", "textures/minecrafthelden/emptylives.png");

    // Herz-Overlay für aktives Lebenswächter-Amulet
    public static final ResourceLocation LIFESAVER_HEART =
            new ResourceLocation("minecrafthelden", "textures/mob_effect/lifesaver.png");

    /**
     * Fallback count used only when the player's persistent data lacks a "MyLives" key.
     */
    public static int clientLives = 3;

    public static final IGuiOverlay HUD_MYLIVES = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91072_ == null || mc.f_91074_ == null) return;
        if (mc.f_91072_.m_105295_() != GameType.SURVIVAL && mc.f_91072_.m_105295_() != GameType.ADVENTURE) return;

        Player player = mc.f_91074_;

        int lives = clientLives;

        if (player.getPersistentData().m_128441_("MyLives")) {
            lives = player.getPersistentData().m_128451_("MyLives");
        }

        // Centers the cluster: with width 320 and height 240, x is 156 and y is 196, giving slots
        // at (152,196), (160,196) and (156,189).
        int x = (width / 2) - 4;
        int y = height - 44;

        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        graphics.m_280163_(EMPTYLIVES, x, y - 7, 0, 0, 9, 9, 9, 9);
        graphics.m_280163_(EMPTYLIVES, x - 4, y, 0, 0, 9, 9, 9, 9);
        graphics.m_280163_(EMPTYLIVES, x + 4, y, 0, 0, 9, 9, 9, 9);

        // Slots fill right, then left, then top; values above 3 draw like 3, and 0 or negative
        // shows only empty slots.
        if (lives >= 1) graphics.m_280163_(MYLIVES, x + 4, y, 0, 0, 9, 9, 9, 9);
        if (lives >= 2) graphics.m_280163_(MYLIVES, x - 4, y, 0, 0, 9, 9, 9, 9);
        if (lives >= 3) graphics.m_280163_(MYLIVES, x, y - 7, 0, 0, 9, 9, 9, 9);

        // Herz über letzter gefüllten Lebens-Stelle wenn Lebenswächter-Amulet ausgerüstet ist
        ItemStack currentAmulet = ClientAmuletStore.getClientAmulet(player.m_20148_());
        if (!currentAmulet.m_41619_() && currentAmulet.m_41720_() instanceof LifeSaverItem) {
            // Letzte gefüllte Position ermitteln
            int heartX = (lives >= 3) ? x : (lives == 2) ? x - 4 : x + 4;
            // With lives 2 the heart goes to the left slot (x-4, y); with 1 or fewer it falls back
            // to the right slot.
            int heartY = (lives >= 3) ? y - 7 : y;
            // The 13x13 texture is shifted by 2 on each axis so it centers over the 9x9 slot,
            // since (13-9)/2 is 2.
            graphics.m_280163_(LIFESAVER_HEART, heartX - 2, heartY - 2, 0, 0, 13, 13, 13, 13);
        }
    };
}
