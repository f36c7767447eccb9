// Stand-in for Minecraft's Registry: only the members GrimForge calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A registry view over an id map that the values' owners fill (e.g. Item.BY_ID). */
public class Registry<T> {
    private final Map<ResourceLocation, ? extends T> byId;
    private final Function<T, ResourceLocation> idOf;
    private final Supplier<? extends T> defaultValue;

    /**
     * @param byId the values by id, or null for a registry that only answers getKey (m_7981_)
     * @param defaultValue what get(...) returns for an unknown id (e.g. air), or null for none; it is
     *        asked for before every look-up, which also makes sure the vanilla constants are registered.
     */
    public Registry(Map<ResourceLocation, ? extends T> byId, Function<T, ResourceLocation> idOf, Supplier<? extends T> defaultValue) {
        this.byId = byId;
        this.idOf = idOf;
        this.defaultValue = defaultValue;
    }

    private T fallback() { return defaultValue == null ? null : defaultValue.get(); }

    /** get */
    public T m_7745_(ResourceLocation id) {
        T fallback = fallback();
        T value = id == null ? null : entries().get(id);
        return value != null ? value : fallback;
    }

    /** getKey: the value's id (the default value's id if it has none) */
    public ResourceLocation m_7981_(T value) {
        T fallback = fallback();
        ResourceLocation id = value == null ? null : idOf.apply(value);
        return id != null || fallback == null ? id : idOf.apply(fallback);
    }

    /** keySet */
    public Set<ResourceLocation> m_6566_() {
        fallback();
        return Collections.unmodifiableSet(entries().keySet());
    }

    private Map<ResourceLocation, ? extends T> entries() {
        if (byId == null) throw new UnsupportedOperationException("This registry only answers getKey");
        return byId;
    }
}
