// Stand-in for Minecraft's FluidState: only the members GrimForge calls.
package net.minecraft.world.level.material;

/** The fluid in a block: either none or some (water, lava). */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState FLUID = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return empty;
    }
}
