// Stand-in for Minecraft's DirectionProperty: only the members GrimForge calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** A property whose values are directions. */
public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name) {
        super(name);
    }
}
