/*
 * Registers an /itemblocker command tree with ban, unban and list branches, all behind one
 * permission check on the root node. The handlers pass item ids to ItemBlockerManager and report
 * the result to the command source. Ids come either from the sender's main-hand item or from typed
 * text. Typed text is forwarded as is, so quote stripping, lowercasing and the default
 * "minecraft:" namespace are applied only in the manager. Unban completion and the list output
 * both read the manager's shared banned-id set.
 */
package ac.grimforge.anticheat.helden.itemblocker;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemBlockerCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate on the root applies to every subcommand. greedyString takes the
        // rest of the line, so an id with spaces or quotes reaches the manager unchanged.
        dispatcher.register(Commands.m_82127_("itemblocker")
            .requires(source -> source.m_6761_(2))
            
            // /itemblocker ban <item>
            .then(Commands.m_82127_("ban")
                .executes(ItemBlockerCommand::banHandItem) // Falls man /itemblocker ban tippt -> Item in der Hand bannen
                .then(Commands.m_82129_("item", StringArgumentType.greedyString())
                    .suggests(ItemBlockerCommand::suggestAllItems)
                    .executes(ctx -> banNamedItem(ctx, StringArgumentType.getString(ctx, "item")))
                )
            )
            
            // /itemblocker unban <item>
            .then(Commands.m_82127_("unban")
                .then(Commands.m_82129_("item", StringArgumentType.greedyString())
                    .suggests(ItemBlockerCommand::suggestBannedItems)
                    .executes(ctx -> unbanNamedItem(ctx, StringArgumentType.getString(ctx, "item")))
                )
            )
            
            // /itemblocker list
            .then(Commands.m_82127_("list")
                .executes(ItemBlockerCommand::listBannedItems)
            )
        );
    }

    /** Bannt das Item in der Hand des Spielers */
    private static int banHandItem(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Only a ServerPlayer source has a hand to read. Any other source falls through to the
        // usage error at the end.
        if (source.m_81373_() instanceof ServerPlayer player) {
            ItemStack held = player.m_21205_();
            if (held.m_41619_()) {
                source.m_81352_(Component.m_237113_("§cDu hältst kein Item in der Hand! Nutze §e/itemblocker ban <item_id>§c."));
                return 0;
            }

            // The registry key, such as "minecraft:elytra", already has the namespaced lowercase
            // form that banItem produces and that isBanned compares against.
            ResourceLocation loc = BuiltInRegistries.f_257033_.m_7981_(held.m_41720_());
            if (loc != null) {
                if (ItemBlockerManager.banItem(loc.toString())) {
                    source.m_288197_(() -> Component.m_237113_("§a§l✔ Item §e" + loc + " §aerfolgreich gebannt! Spieler verlieren dieses Item nun automatisch."), true);
                } else {
                    source.m_81352_(Component.m_237113_("§cDas Item §e" + loc + " §cist bereits gebannt!"));
                }
                return 1;
            }
        }

        // Reached when the source is not a player or the held item has no registry key.
        source.m_81352_(Component.m_237113_("§cBitte gib ein Item an: §e/itemblocker ban <item_id>"));
        return 0;
    }

    /** Bannt ein Item basierend auf einem Text-Argument */
    private static int banNamedItem(CommandContext<CommandSourceStack> ctx, String itemName) {
        CommandSourceStack source = ctx.getSource();
        // banItem returns false only when the normalised id is already in the set. For example,
        // typing "Elytra" after "minecraft:elytra" was banned gives the "already banned" message.
        // The message echoes the raw text, not the normalised id.
        if (ItemBlockerManager.banItem(itemName)) {
            source.m_288197_(() -> Component.m_237113_("§a§l✔ Item §e" + itemName + " §aerfolgreich gebannt! Spieler verlieren dieses Item nun automatisch."), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("§cDas Item §e" + itemName + " §cist bereits gebannt!"));
            return 0;
        }
    }

    /** Entbannt ein Item */
    private static int unbanNamedItem(CommandContext<CommandSourceStack> ctx, String itemName) {
        CommandSourceStack source = ctx.getSource();
        // unbanItem normalises the same way as banItem, so "elytra" removes a stored
        // "minecraft:elytra".
        if (ItemBlockerManager.unbanItem(itemName)) {
            source.m_288197_(() -> Component.m_237113_("§a§l✔ Item §e" + itemName + " §aerfolgreich entbannt!"), true);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("§cDas Item §e" + itemName + " §cwar nicht gebannt!"));
            return 0;
        }
    }

    /** Listet alle gebannten Items auf */
    private static int listBannedItems(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // The set is a read-only view over the manager's concurrent set, so entries come out in
        // hash order rather than ban order.
        Set<String> banned = ItemBlockerManager.getBannedItems();

        // An empty list still counts as success and returns 1.
        if (banned.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("§eEs sind aktuell keine Items gebannt."), false);
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("\n\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7c\u00a7lGEBANNTE ITEMS \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\u00a77Insgesamt \u00a7e" + banned.size() + " §7verbotene Items:\n"), false);
        
        // Each id is sent as its own message. The per-iteration loop variable is effectively
        // final, so each lambda captures its own id.
        for (String item : banned) {
            source.m_288197_(() -> Component.m_237113_(" §8- §c" + item), false);
        }
        
        source.m_288197_(() -> Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"), false);
        return 1;
    }

    /** Autocomplete für alle Items in Minecraft */
    private static CompletableFuture<Suggestions> suggestAllItems(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Suggests every registered item key, including items that are already banned.
        return SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_257033_.m_6566_(), builder);
    }

    /** Autocomplete für aktuell gebannte Items (für den `unban` Befehl) */
    private static CompletableFuture<Suggestions> suggestBannedItems(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Suggests the stored normalised ids, so a chosen completion matches exactly what
        // unbanItem removes.
        return SharedSuggestionProvider.m_82970_(ItemBlockerManager.getBannedItems(), builder);
    }
}
