// Stand-in for Minecraft's SynchedEntityData: only the members GrimForge calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.world.entity.Entity;

/** An entity's data values by accessor id; each remembers its defined (default) value. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;

        Item(EntityDataAccessor<T> accessor, T initial) {
            this.accessor = accessor;
            this.initial = initial;
            this.value = initial;
        }
    }

    /** One value as sent to clients. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        /** create(accessor, value) */
        public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }
    }

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId(entityClass, serializer): the next free id for that class. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> entityClass, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.merge(entityClass, 1, Integer::sum) - 1;
        return new EntityDataAccessor<>(id, serializer);
    }

    /** Defines an entry with its default value. */
    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        items.put(accessor.id(), new Item<>(accessor, value));
    }

    /** Sets an entry's value (defining it if needed). */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        item(accessor).value = value;
    }

    /** get(accessor): the value; an entry never defined reads as its kind's zero. */
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    /** getNonDefaultValues(): the entries that differ from their default, or null if none do. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> values = new ArrayList<>();
        for (Item<?> item : items.values()) {
            if (!Objects.equals(item.value, item.initial)) values.add(valueOf(item));
        }
        return values.isEmpty() ? null : values;
    }

    private static <T> DataValue<T> valueOf(Item<T> item) {
        return DataValue.m_252847_(item.accessor, item.value);
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) {
        return (Item<T>) items.computeIfAbsent(accessor.id(), id -> new Item<>(accessor, accessor.serializer().zero()));
    }
}
