package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.data.PlayerDataStore;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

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
        server.m_6846_().m_11295_().m_11393_(profile);
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §e" + profile.getName() + " §fwurde entbannt."), true);
        return 1;
    }

    /**
     * An online player first, then the players GrimForge has recorded, then the server's profile
     * cache.
     */
    private static GameProfile findProfile(MinecraftServer server, String name) {
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) return online.m_36316_();
        UUID uuid = PlayerDataStore.getUuidByName(name);
        if (uuid != null) return new GameProfile(uuid, name);
        Optional<GameProfile> cached = server.m_129927_().m_10996_(name);
        return cached.orElse(null);
    }
}
