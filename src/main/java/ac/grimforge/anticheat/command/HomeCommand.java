/*
 * Registers /sethome, /home, /homes and /delhome with no permission gate, and each handler passes
 * the executing player and a home name to HomeManager, which stores, teleports to, lists or
 * deletes homes. Names are single words, and /sethome without a name stores the home as "home".
 * Tab completion for /home and /delhome offers the keys of the map HomeManager.getPlayerHomes
 * returns for the player's m_20148_ value.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.home.HomeManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public class HomeCommand {

    /**
     * When the source yields no player, the provider completes with an empty suggestion list
     * instead of failing.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYER_HOMES = (ctx, builder) -> {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player != null) {
            Map<String, HomeManager.HomeData> homes = HomeManager.getPlayerHomes(player.m_20148_());
            return SharedSuggestionProvider.m_82970_(homes.keySet(), builder);
        }
        return builder.buildFuture();
    };

    /**
     * /delhome has no executes on its root literal, so running it without a name fails at parse
     * time rather than reaching deleteHome.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /sethome [name] / /sethome
        dispatcher.register(Commands.m_82127_("sethome")
                .executes(ctx -> setHome(ctx, "home"))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "name")))
                )
        );

        // /home [name] / /home
        dispatcher.register(Commands.m_82127_("home")
                .executes(HomeCommand::handleHomeDefault)
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYER_HOMES)
                        .executes(ctx -> teleportHome(ctx, StringArgumentType.getString(ctx, "name")))
                )
        );

        // /homes
        dispatcher.register(Commands.m_82127_("homes")
                .executes(HomeCommand::listHomes)
        );

        // /delhome <name>
        dispatcher.register(Commands.m_82127_("delhome")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYER_HOMES)
                        .executes(ctx -> deleteHome(ctx, StringArgumentType.getString(ctx, "name")))
                )
        );
    }

    /**
     * Returns 1 whatever HomeManager does, so any feedback about the save comes from HomeManager.
     */
    private static int setHome(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        HomeManager.setHome(player, name);
        return 1;
    }

    /**
     * Chooses a destination from the player's current homes. For example, {"farm"} teleports to
     * farm, {"base","home"} teleports to home, and {"base","farm"} shows the list. An empty map
     * also shows the list but returns 0, while every other path returns 1, even when it only
     * lists.
     */
    private static int handleHomeDefault(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Map<String, HomeManager.HomeData> homes = HomeManager.getPlayerHomes(player.m_20148_());
        
        if (homes.isEmpty()) {
            HomeManager.showHomesList(player);
            return 0;
        }

        if (homes.size() == 1) {
            // Teleport directly to the only home
            String onlyHome = homes.keySet().iterator().next();
            HomeManager.teleportToHome(player, onlyHome);
        } else if (homes.containsKey("home")) {
            // Teleport to primary home if multiple exist
            HomeManager.teleportToHome(player, "home");
        } else {
            // Show the list of homes
            HomeManager.showHomesList(player);
        }
        return 1;
    }

    /**
     * Like the other handlers below, this returns 1 without checking the outcome, and unknown
     * names are left to HomeManager to report.
     */
    private static int teleportHome(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        HomeManager.teleportToHome(player, name);
        return 1;
    }

    private static int listHomes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        HomeManager.showHomesList(player);
        return 1;
    }

    private static int deleteHome(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        HomeManager.deleteHome(player, name);
        return 1;
    }
}
