// Stand-in for Minecraft's MenuType: only the members GrimForge calls.
package net.minecraft.world.inventory;

/** The kind of a menu; only the two plain chest sizes are named. */
public class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x3 */
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>("minecraft:generic_9x3");
    /** GENERIC_9x6 */
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>("minecraft:generic_9x6");

    /**
     * Minecraft's also holds a menu factory.
     */
    private final String id;

    private MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
