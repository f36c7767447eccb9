// Stand-in for Forge's SimpleChannel: only the members GrimForge calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Carries messages inside this one process. Each message is encoded into a FriendlyByteBuf and decoded
 * again, then handed to its handler. To a client: only the player who is this client's own player
 * (same UUID as Minecraft's local player) has a client here; messages to other players are encoded
 * and dropped. To the server: the sender is the server's player with the local player's UUID.
 */
public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> m = new Message<>(index, encoder, decoder, handler);
        byType.put(messageType, m);
        byIndex.put(index, m);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        UUID local = localPlayerId();
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message);
            // Handled at once on the sending thread, where Forge delivers it over the connection.
            if (player.m_20148_().equals(local)) receive(buf, new NetworkEvent.Context(null));
        }
    }

    public <M> void sendToServer(M message) {
        UUID local = localPlayerId();
        if (local == null) throw new IllegalStateException("Not connected: no local player for channel " + name);
        FriendlyByteBuf buf = encode(message);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = null;
        if (server != null) {
            for (ServerPlayer p : server.playerList.players) {
                if (p.m_20148_().equals(local)) sender = p;
            }
        }
        // sender stays null when no server player has the local UUID, unlike a server-bound Forge
        // message.
        receive(buf, new NetworkEvent.Context(sender));
    }

    private static UUID localPlayerId() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    /** Writes the message's index, then the message. */
    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(m.index());
        m.encoder().accept(message, buf);
        return buf;
    }

    /** Reads the index, decodes the message and calls its handler. */
    private void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        handle(byIndex.get(buf.readInt()), buf, context);
    }

    private static <M> void handle(Message<M> m, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M message = m.decoder().apply(buf);
        m.handler().accept(message, () -> context);
    }
}
