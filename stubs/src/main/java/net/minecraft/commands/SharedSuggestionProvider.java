// Stand-in for Minecraft's SharedSuggestionProvider: only the members GrimForge calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** suggest: the texts that start with what was typed (ignoring case). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> texts, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        // Only prefixes match here, while Minecraft also matches text just after an underscore.
        for (String text : texts) if (text.toLowerCase().startsWith(typed)) builder.suggest(text);
        return builder.buildFuture();
    }

    /** suggest from a stream */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> texts, SuggestionsBuilder builder) {
        return m_82970_(texts::iterator, builder);
    }

    /** suggestResource: ids matching the typed text in full ("minecraft:dia") or, for minecraft ids, by path ("dia"). */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        for (ResourceLocation id : ids) {
            String full = id.toString();
            if (full.startsWith(typed) || full.startsWith("minecraft:") && full.substring(10).startsWith(typed)) builder.suggest(full);
        }
        return builder.buildFuture();
    }
}
