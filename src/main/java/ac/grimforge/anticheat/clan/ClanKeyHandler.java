package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.network.NetworkHandler;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side key handler — requests the Clan GUI from the server when the
 * clan key (default "I") is pressed.
 */
@OnlyIn(Dist.CLIENT)
public class ClanKeyHandler {

    public static final KeyMapping CLAN_KEY = new KeyMapping(
            "key.grimforge.clan_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_I,
            "key.categories.grimforge"
    );

    /**
     * Uses two buses: the key mapping goes on the mod bus, the tick listener on the Forge bus.
     * This must run during mod setup, before key mappings are registered.
     */
    public static void register() {
        // Register key mapping
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ClanKeyHandler::onRegisterKeyMappings);
        // Listen for client ticks to detect key press
        MinecraftForge.EVENT_BUS.register(new ClanKeyHandler());
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CLAN_KEY);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // END phase only, so the check runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return; // No local player

        // Only trigger if no GUI is open
        if (mc.f_91080_ != null) return;

        // Consume all press events
        while (CLAN_KEY.m_90859_()) {
            // Request to open GUI on the server
            NetworkHandler.sendOpenClanGui();
        }
    }
}
