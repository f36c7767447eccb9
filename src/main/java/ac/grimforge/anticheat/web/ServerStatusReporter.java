/*
 * Posts a status line to the configured webhook when the server has finished starting and when it
 * begins stopping. Nothing is sent until register() adds an instance to the Forge event bus.
 */
package ac.grimforge.anticheat.web;

import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Meldet über den Webhook, wenn der Server online geht und wenn er stoppt.
 */
public class ServerStatusReporter {

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ServerStatusReporter());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        report("🟢 Server ist ONLINE");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        report("🔴 Server ist OFFLINE");
    }

    /**
     * The config is read on every call, so a webhook URL or server name changed by a reload
     * applies to the next report. The server name serves both as the embed's player field and as
     * the message prefix.
     */
    private static void report(String status) {
        String serverName = GrimConfig.get().getServerName();
        DiscordWebhook.send(GrimConfig.get().getWebhookUrl(), serverName, serverName + ": " + status);
    }
}
