/*
 * Draws an extra amulet slot onto the player inventory screen after it renders, and turns clicks
 * on that square into a network message. Both handlers compute the same 18x18 square at offset
 * (76, 41) from the screen's GUI origin, so moving the slot means changing both. The render
 * handler looks up the stack in ClientAmuletStore by the local player's m_20148_ value. It draws
 * that stack, or a dimmed placeholder, and adds a tooltip on hover. The click handler calls
 * NetworkHandler.sendAmuletSlotClick(false) and cancels the event.
 */
package ac.grimforge.anticheat.client;

import ac.grimforge.anticheat.network.NetworkHandler;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "grimforge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class AmuletInventorySlotHandler {

    private static final ResourceLocation SLOT_TEXTURE = new ResourceLocation("minecrafthelden", "textures/item/slot_background.png");
    private static final ResourceLocation AMULET_ICON = new ResourceLocation("minecrafthelden", "textures/item/lifesaver.png");

    @SubscribeEvent
    public static void onScreenRenderForeground(ScreenEvent.Render.Post event) {
        // Only the player inventory screen gets the slot; all other screens return at once.
        if (!(event.getScreen() instanceof InventoryScreen invScreen)) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.f_91074_ is null, because its m_20148_ value is needed below
        // as the store key.
        if (mc.f_91074_ == null) return;

        int leftPos = invScreen.getGuiLeft();
        int topPos = invScreen.getGuiTop();

        // For example, leftPos 100 and topPos 50 put the square's corners at (176, 91) and (194,
        // 109).
        int slotX = leftPos + 76;
        int slotY = topPos + 41;

        GuiGraphics graphics = event.getGuiGraphics();
        // Resets the shader colour so a tint left over from earlier drawing does not recolour the
        // frame fills.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Echter Slot HUD-Look (Rahmen zeichnen)
        graphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF8B8B8B); // Rand (grau)
        graphics.m_280509_(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF373737); // dunkler innenliegender Hintergrund
        graphics.m_280509_(slotX + 1, slotY + 1, slotX + 16, slotY + 16, 0xFF8B8B8B); // Slot (heller Innenton)
        graphics.m_280509_(slotX + 2, slotY + 2, slotX + 16, slotY + 16, 0xFF8B8B8B);

        // Amulett aus dem Client-Store holen
        ItemStack currentAmulet = ClientAmuletStore.getClientAmulet(mc.f_91074_.m_20148_());

        // Amulett ganz in den Slot rendern
        if (!currentAmulet.m_41619_()) {
            graphics.m_280480_(currentAmulet, slotX + 1, slotY + 1);
            graphics.m_280370_(mc.f_91062_, currentAmulet, slotX + 1, slotY + 1);
        } else {
            // Platzhalter-Icon (halbtransparent)
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.45f);
            // Draws the 16x16 texture at full size, one pixel inside the frame, tinted by the 0.45
            // alpha set just above.
            graphics.m_280163_(AMULET_ICON, slotX + 1, slotY + 1, 0.0f, 0.0f, 16, 16, 16, 16);
            // Restores opaque colour so the 0.45 alpha does not carry over into the tooltip or
            // later screen drawing.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();
        // Both bounds are inclusive, so the hover area is 19 pixels wide and high; the click
        // handler uses the same test.
        if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18) {
            if (!currentAmulet.m_41619_()) {
                graphics.m_280153_(mc.f_91062_, currentAmulet, mouseX, mouseY);
            } else {
                // Tooltip
                graphics.m_280666_(mc.f_91062_, List.of(
                        Component.m_237113_("§6§lSeelenamulett Slot"),
                        Component.m_237113_("§7Lege hier ein Seelenamulett hinein,"),
                        Component.m_237113_("§7um dich vor dem Tod zu schützen!")),
                        mouseX, mouseY);
            }
        }
    }

    @SubscribeEvent
    public static void onScreenMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof InventoryScreen invScreen)) return;

        int leftPos = invScreen.getGuiLeft();
        int topPos = invScreen.getGuiTop();
        int slotX = leftPos + 76;
        int slotY = topPos + 41;

        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        // The mouse button is not checked, so any button pressed inside the square counts as a
        // slot click.
        if (mouseX >= slotX && mouseX <= slotX + 18 && mouseY >= slotY && mouseY <= slotY + 18) {
            NetworkHandler.sendAmuletSlotClick(false);
            // Cancelling the Pre event keeps the inventory screen from also handling this click.
            event.setCanceled(true);
        }
    }
}
