package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.helden.LivesManager;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;

/**
 * /unban <Spieler>: entfernt einen Spieler aus der Bannliste des Servers (Permission-Level 4).
 */
public class UnbanCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("unban")
            .requires(source -> source.m_6761_(4))
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .executes(UnbanCommand::unban)));
    }

    private static int unban(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        MinecraftServer server = ctx.getSource().m_81377_();
        GameProfile profile = findProfile(server, name);
        if (profile == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cSpieler '" + name + "' ist unbekannt."));
            return 0;
        }
        UserBanList bans = server.m_6846_().m_11295_();
        UserBanListEntry entry = bans.m_11388_(profile);
        if (entry == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§c" + profile.getName() + " ist nicht gebannt."));
            return 0;
        }
        bans.m_11393_(profile);
        // The lives ban comes back at the next join while the lives stay at 0, so it gets one life.
        if (LivesManager.BAN_REASON.equals(entry.m_10962_())) {
            LivesManager.setOfflineLives(profile.getId(), profile.getName(), 1);
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §e" + profile.getName() + " §fwurde entbannt."), true);
        return 1;
    }

    /**
     * An online player first, then the server's profile cache.
     */
    private static GameProfile findProfile(MinecraftServer server, String name) {
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) return online.m_36316_();
        Optional<GameProfile> cached = server.m_129927_().m_10996_(name);
        return cached.orElse(null);
    }
}
