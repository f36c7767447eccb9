// Stand-in for Minecraft's Connection: only the members GrimForge calls.
package net.minecraft.network;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.embedded.EmbeddedChannel;

/** A player's network connection: an in-memory netty channel whose pipeline ends in "packet_handler". */
public class Connection {
    private final EmbeddedChannel channel = new EmbeddedChannel();

    public Connection() {
        channel.pipeline().addLast("packet_handler", new ChannelDuplexHandler());
    }

    public EmbeddedChannel channel() { return channel; }
}
