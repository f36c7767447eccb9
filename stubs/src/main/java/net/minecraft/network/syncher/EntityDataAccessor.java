// Stand-in for Minecraft's EntityDataAccessor: only the members GrimForge calls.
package net.minecraft.network.syncher;

/** The key of one entity data entry: its id within the entity and its kind. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
