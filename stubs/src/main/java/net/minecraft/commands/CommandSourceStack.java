// Stand-in for Minecraft's CommandSourceStack: only the members GrimForge calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Who runs a command: a player (feedback goes to the player's messages) or the server console
 * (feedback is kept in {@link #shown}, one getString() text per line, for the host to print).
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player; // null for the console
    private final int consolePermission;
    private final ServerLevel level;
    private final String textName;
    /** Feedback and failures sent to a console source. Players get theirs in their own `shown`. */
    public final List<String> shown = new ArrayList<>();

    /** A player's source: the player's server, level and (live) permission level. */
    public CommandSourceStack(ServerPlayer player) {
        this.server = player.m_20194_();
        this.player = player;
        this.consolePermission = 0;
        this.level = player.m_284548_();
        this.textName = player.m_36316_().getName();
    }

    /** The server console: permission 4, in the overworld. */
    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
        this.player = null;
        this.consolePermission = 4;
        this.level = server.m_129880_(Level.f_46428_);
        this.textName = "Server";
    }

    /** hasPermission: a player's check reads the player's current permissionLevel. */
    public boolean m_6761_(int level) {
        // Minecraft fixes the level when the source is made; here it is read on every check.
        return (player != null ? player.permissionLevel : consolePermission) >= level;
    }

    /** sendSuccess (the broadcast-to-ops flag is ignored). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Minecraft shows failures in red; here the message is passed on unstyled.
        send(message);
    }

    private void send(Component message) {
        if (player != null) player.m_213846_(message);
        else shown.add(message.getString());
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getPlayer: null when not a player. */
    public ServerPlayer m_230896_() { return player; }

    /** getEntity */
    public Entity m_81373_() { return player; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getTextName: the player's name, or "Server". */
    public String m_81368_() { return textName; }
}
