// Stand-in for Minecraft's Property: only the members GrimForge calls.
package net.minecraft.world.level.block.state.properties;

/** A named block state property (e.g. "facing"). */
public class Property<T extends Comparable<T>> {
    public final String name;

    public Property(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
