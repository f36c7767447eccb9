// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket: only the members GrimForge calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;

/** Removes players from the tab list. */
public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<ClientGamePacketListener> {
}
