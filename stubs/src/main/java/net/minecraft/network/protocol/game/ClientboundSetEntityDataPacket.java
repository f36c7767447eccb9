// Stand-in for Minecraft's ClientboundSetEntityDataPacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

/** Changed entity data values; f_133144_ is packedItems. */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> f_133144_) implements Packet<ClientGamePacketListener> {
}
