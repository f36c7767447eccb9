// Stand-in for Minecraft's Enchantment: only the members GrimForge calls.
package net.minecraft.world.item.enchantment;

/** A kind of enchantment, known by its id. */
public class Enchantment {
    public final String id;

    public Enchantment(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
