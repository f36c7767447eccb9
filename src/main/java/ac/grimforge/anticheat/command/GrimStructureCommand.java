package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.duel.DuelManager;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * /grim structure arena: baut die Duell-Testarena und teleportiert dorthin (Permission-Level 4).
 */
public class GrimStructureCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("grim")
            .then(Commands.m_82127_("structure")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("arena")
                    .executes(ctx -> {
                        DuelManager.teleportToTestArena(ctx.getSource().m_81375_());
                        return 1;
                    }))));
    }
}
