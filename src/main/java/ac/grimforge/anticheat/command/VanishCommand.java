package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.vanish.VanishManager;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * /vanish schaltet den Vanish-Modus um, /vtp öffnet das Teleport-Menü (Permission-Level 4).
 */
public class VanishCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("vanish")
            .requires(source -> source.m_6761_(4))
            .executes(ctx -> VanishManager.toggleVanish(ctx.getSource().m_81375_()) ? 1 : 0));

        dispatcher.register(Commands.m_82127_("vtp")
            .requires(source -> source.m_6761_(4))
            .executes(ctx -> {
                VanishManager.openTeleportMenu(ctx.getSource().m_81375_());
                return 1;
            }));
    }
}
