// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.network.protocol.Packet;

/** Removes entities from the client. */
public record ClientboundRemoveEntitiesPacket(List<Integer> entityIds) implements Packet<ClientGamePacketListener> {
    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this(IntStream.of(entityIds).boxed().toList());
    }
}
