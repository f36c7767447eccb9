// Stand-in for Minecraft's SynchedEntityData: only the members GrimForge calls.
package net.minecraft.network.syncher;

import java.util.List;
import net.minecraft.world.entity.Entity;

/** An entity's data values by accessor id. Nothing here changes one, so each keeps its kind's zero. */
public class SynchedEntityData {

    /** One value as sent to clients. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        /** create(accessor, value) */
        public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }
    }

    public SynchedEntityData(Entity entity) {
    }

    /** get(accessor) */
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        // Zero even for an id never defined, where the game throws.
        return accessor.serializer().zero();
    }

    /** getNonDefaultValues(): null, as no entry differs from its default. */
    public List<DataValue<?>> m_252804_() {
        return null;
    }
}
