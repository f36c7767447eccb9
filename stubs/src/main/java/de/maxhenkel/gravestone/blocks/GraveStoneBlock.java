// Stand-in for the Gravestone mod's GraveStoneBlock: only the members GrimForge calls.
package de.maxhenkel.gravestone.blocks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** The grave block, facing the way its state says. */
public class GraveStoneBlock extends Block {
    public static final DirectionProperty FACING = new DirectionProperty("facing");

    /** Known as "gravestone:gravestone" until a registry (e.g. a DeferredRegister) gives it its own id. */
    public GraveStoneBlock() {
        setId(new ResourceLocation("gravestone", "gravestone"));
    }
}
