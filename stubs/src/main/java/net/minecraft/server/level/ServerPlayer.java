// Stand-in for Minecraft's ServerPlayer: only the members GrimForge calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** 0 for everyone; the host's "op" sets 4. Every permission check reads it. */
    public int permissionLevel;
    /** What the player was shown: chat and system messages, "[actionbar] ...", "[menu] <title>". */
    public final List<String> shown = new ArrayList<>();
    /** connection: the player's game packet listener. */
    public final ServerGamePacketListenerImpl f_8906_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    /** Forge's tab-list name (set by refreshTabListName); null for the plain name. */
    public Component tabListDisplayName;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, new Connection());
    }

    /** The player made at respawn keeps the connection of the one that died. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, Connection connection) {
        super(level, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, connection, this);
    }

    /** serverLevel() */
    public ServerLevel m_284548_() { return (ServerLevel) level; }

    /** hasDisconnected() */
    public boolean m_9232_() { return f_8906_.disconnectReason != null; }

    /** hasPermissions(level) */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** sendSystemMessage */
    public void m_213846_(Component message) { shown.add(message.getString()); }

    /** displayClientMessage(message, actionBar) */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        shown.add(actionBar ? "[actionbar] " + message.getString() : message.getString());
    }

    /** setGameMode(mode): false when the player already has it. */
    public boolean m_143403_(GameType mode) { return f_8941_.changeGameModeForPlayer(mode); }

    /** openMenu(provider): closes any open menu, creates the new one and keeps it as the open menu. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        // Recorded instead of the open-screen packet the game sends.
        shown.add("[menu] " + provider.m_5446_().getString());
        return OptionalInt.of(containerCounter);
    }

    /** closeContainer(): back to the player's own inventory menu. */
    public void m_6915_() {
        // No close packet is sent here, unlike the game.
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** teleportTo(level, x, y, z, yaw, pitch): moves the player into the target level's entity list. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        // Nothing is sent to the client, unlike the game.
        if (target != level) {
            level.entities.remove(this);
            target.entities.add(this);
            level = target;
        }
        m_7678_(x, y, z, yaw, pitch);
    }

    /** Forge's refreshTabListName(): asks the mods for the tab-list name and tells every player. */
    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
        // Sent even when the name did not change; Forge sends only on a change.
        server.playerList.m_11268_(new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, this));
    }
}
