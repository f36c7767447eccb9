/*
 * Registers admin-only chat commands that start or stop an admin's control over another player or
 * a nearby mob, and sends every branch to a few static handlers that delegate to
 * PlayerControlManager and MobControlManager. The same player-control subtree appears under /grim
 * control, /control and /puppet, and the same mob subtree under /grim controlmob and /controlmob,
 * so each action has several spellings. Each handler reads the executing player from the command
 * source and checks the manager's state keyed by that player's m_20148_ value. It returns 1 when
 * an action runs and 0 when none does.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.control.MobControlManager;
import ac.grimforge.anticheat.control.PlayerControlManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class GrimControlCommand {

    /**
     * Brigadier tries a matching literal child before an argument sibling, so "stop" always takes
     * the stop branch rather than the player or filter argument. Likewise "nearest" never reaches
     * the filter argument, which only receives other single words. Typed radii are limited to 1 to
     * 256 by the argument type.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on each root, so every subcommand below inherits the same
        // gate with the value 4.
        dispatcher.register(Commands.m_82127_("grim")
                .requires(src -> src.m_6761_(4))
                .then(Commands.m_82127_("control")
                        .executes(GrimControlCommand::stopAnyControl)
                        .then(Commands.m_82127_("stop")
                                .executes(GrimControlCommand::stopControl)
                        )
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(GrimControlCommand::startControl)
                        )
                )
                .then(Commands.m_82127_("controlmob")
                        .executes(GrimControlCommand::toggleOrStopMob)
                        .then(Commands.m_82127_("stop")
                                .executes(GrimControlCommand::stopControlMob)
                        )
                        .then(Commands.m_82127_("nearest")
                                .executes(ctx -> startControlNearestMob(ctx, 32.0, null))
                                .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(1.0, 256.0))
                                        .executes(ctx -> startControlNearestMob(ctx, DoubleArgumentType.getDouble(ctx, "radius"), null))
                                )
                        )
                        .then(Commands.m_82129_("filter", StringArgumentType.word())
                                .executes(ctx -> startControlNearestMob(ctx, 48.0, StringArgumentType.getString(ctx, "filter")))
                        )
                )
        );

        // This root copies the player-control subtree of /grim control, so changes to one tree
        // have to be mirrored in the others.
        dispatcher.register(Commands.m_82127_("control")
                .requires(src -> src.m_6761_(4))
                .executes(GrimControlCommand::stopAnyControl)
                .then(Commands.m_82127_("stop")
                        .executes(GrimControlCommand::stopControl)
                )
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(GrimControlCommand::startControl)
                )
        );

        // This root copies the /grim controlmob subtree, including its default radii of 32 for
        // nearest and 48 for a filter.
        dispatcher.register(Commands.m_82127_("controlmob")
                .requires(src -> src.m_6761_(4))
                .executes(GrimControlCommand::toggleOrStopMob)
                .then(Commands.m_82127_("stop")
                        .executes(GrimControlCommand::stopControlMob)
                )
                .then(Commands.m_82127_("nearest")
                        .executes(ctx -> startControlNearestMob(ctx, 32.0, null))
                        .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(1.0, 256.0))
                                .executes(ctx -> startControlNearestMob(ctx, DoubleArgumentType.getDouble(ctx, "radius"), null))
                        )
                )
                .then(Commands.m_82129_("filter", StringArgumentType.word())
                        .executes(ctx -> startControlNearestMob(ctx, 48.0, StringArgumentType.getString(ctx, "filter")))
                )
        );

        // This root is a third copy of the player-control subtree under another name.
        dispatcher.register(Commands.m_82127_("puppet")
                .requires(src -> src.m_6761_(4))
                .executes(GrimControlCommand::stopAnyControl)
                .then(Commands.m_82127_("stop")
                        .executes(GrimControlCommand::stopControl)
                )
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(GrimControlCommand::startControl)
                )
        );
    }

    /**
     * Success depends only on the boolean from PlayerControlManager.startControl; on false this
     * method sends no message of its own.
     */
    private static int startControl(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        if (PlayerControlManager.startControl(admin, target)) {
            return 1;
        }
        return 0;
    }

    /**
     * Radius and filter come from the caller: 32 for bare nearest or the toggle, the typed value
     * for nearest with a radius, and 48 with a null-free filter word.
     */
    private static int startControlNearestMob(CommandContext<CommandSourceStack> ctx, double radius, String filter) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().m_81375_();
        LivingEntity mob = MobControlManager.findNearestMob(admin, radius, filter);
        if (mob == null) {
            // A null or empty filter adds nothing, while filter "zombie" inserts the type clause
            // wrapped in section-sign colour codes, switching to yellow for the name and back to
            // red after it.
            String filterMsg = (filter != null && !filter.isEmpty()) ? " vom Typ '§e" + filter + "§c'" : "";
            // The cast truncates the radius for display, so a typed 12.9 is reported as 12 blocks.
            ctx.getSource().m_81352_(Component.m_237113_("§c[GrimControl] Kein passender Mob" + filterMsg + " im Umkreis von " + (int) radius + " Blöcken gefunden!"));
            return 0;
        }
        // Once a mob is found, a false result from the manager returns 0 with no message from this
        // method.
        if (MobControlManager.startControlMob(admin, mob)) {
            return 1;
        }
        return 0;
    }

    /**
     * The isControlling check runs first so that an admin without a player session gets an error
     * instead of a call into stopControl.
     */
    private static int stopControl(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().m_81375_();
        if (PlayerControlManager.isControlling(admin.m_20148_())) {
            PlayerControlManager.stopControl(admin, true);
            return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("§c[GrimControl] Du kontrollierst aktuell keinen Spieler."));
        return 0;
    }

    private static int stopControlMob(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().m_81375_();
        if (MobControlManager.isControllingMob(admin.m_20148_())) {
            MobControlManager.stopControlMob(admin, true);
            return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("§c[GrimControl] Du kontrollierst aktuell keinen Mob."));
        return 0;
    }

    /**
     * Player control is checked before mob control, so if both were active one call would end only
     * the player session and a second call would end the mob session. With neither active, a usage
     * hint is sent.
     */
    private static int stopAnyControl(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().m_81375_();
        if (PlayerControlManager.isControlling(admin.m_20148_())) {
            PlayerControlManager.stopControl(admin, true);
            return 1;
        } else if (MobControlManager.isControllingMob(admin.m_20148_())) {
            MobControlManager.stopControlMob(admin, true);
            return 1;
        }
        ctx.getSource().m_81352_(Component.m_237113_("§e[GrimControl] Verwendung: §f/grim control <spieler> §7oder §f/grim controlmob nearest"));
        return 0;
    }

    /**
     * Makes bare /controlmob a toggle: an active mob session is stopped, otherwise it behaves
     * exactly like /controlmob nearest with the default radius of 32.
     */
    private static int toggleOrStopMob(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer admin = ctx.getSource().m_81375_();
        if (MobControlManager.isControllingMob(admin.m_20148_())) {
            MobControlManager.stopControlMob(admin, true);
            return 1;
        }
        return startControlNearestMob(ctx, 32.0, null);
    }
}
