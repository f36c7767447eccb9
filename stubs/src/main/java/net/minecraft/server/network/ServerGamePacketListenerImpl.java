// Stand-in for Minecraft's ServerGamePacketListenerImpl: only the members GrimForge calls.
package net.minecraft.server.network;

import io.netty.channel.embedded.EmbeddedChannel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** connection */
    public final Connection f_9742_;
    public final ServerPlayer player;
    private final MinecraftServer server;
    /** Packets that left the pipeline towards the client, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** Set when the player was disconnected (kicked). */
    public Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.player = player;
    }

    /** send(packet): writes it through the channel's pipeline; what comes out at the end is kept. */
    public void m_9829_(Packet<?> packet) {
        EmbeddedChannel channel = f_9742_.channel();
        channel.writeAndFlush(packet);
        channel.checkException();
        for (Object out; (out = channel.readOutbound()) != null; ) {
            sent.add((Packet<?>) out);
        }
    }

    /**
     * disconnect(reason): keeps the reason; as in the game, the player leaves the player list and
     * the level with the server's next task run, so loops over the players are not disturbed.
     */
    public void m_9942_(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        // No disconnect packet is sent and the channel stays open, unlike the game.
        server.execute(() -> {
            server.playerList.players.remove(player);
            player.level.entities.remove(player);
        });
    }
}
