package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.stash.FakeStashManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /fakestash [create] legt an der eigenen Position einen Fake-Stash an, /fakestash clear entfernt
 * alle, /fakestash count zeigt die aktiven Blöcke (Permission-Level 4).
 */
public class FakeStashCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("fakestash")
            .requires(source -> source.m_6761_(4))
            .executes(FakeStashCommand::create)
            .then(Commands.m_82127_("create")
                .executes(FakeStashCommand::create))
            .then(Commands.m_82127_("clear")
                .executes(ctx -> {
                    int removed = FakeStashManager.clearAllFakeStashes(ctx.getSource().m_81372_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §f" + removed + " Fake-Stash-Blöcke entfernt."), true);
                    return removed;
                }))
            .then(Commands.m_82127_("count")
                .executes(ctx -> {
                    int count = FakeStashManager.getActiveBlockCount();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("§e[GrimForge] §fAktive Fake-Stash-Blöcke: §b" + count), false);
                    return count;
                })));
    }

    private static int create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        int placed = FakeStashManager.createFakeStash(player.m_284548_(), player.m_20183_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[GrimForge] §fFake-Stash mit §b" + placed + " §fBlöcken erstellt."), true);
        return placed;
    }
}
