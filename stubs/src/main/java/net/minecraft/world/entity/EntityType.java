// Stand-in for Minecraft's EntityType: only the members GrimForge calls.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> f_20501_ = new EntityType<>("zombie", "Zombie", Zombie::new, 0.6f, 1.95f);

    /** The vanilla id ("minecraft:zombie"), the key of this type in the entity type registry. */
    public final ResourceLocation id;
    public final float width, height;
    private final Component description;
    private final BiFunction<EntityType<T>, Level, T> factory;

    /** Plain constructor; factory may be null for types that cannot be created from a level (players). */
    public EntityType(String path, String name, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = new ResourceLocation("minecraft", path);
        this.description = Component.m_237113_(name);
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** create: a new entity of this type in the level (not yet added to it); null if it cannot be made. */
    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    public Component m_20676_() { return description; }

    @Override
    public String toString() { return id.toString(); }
}
