// Stand-in for Minecraft's LevelResource: only the members GrimForge calls.
package net.minecraft.world.level.storage;

/** A folder inside the world folder. */
public class LevelResource {
    /** PLAYER_DATA_DIR */
    public static final LevelResource f_78176_ = new LevelResource("playerdata");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId: the folder's name relative to the world folder. */
    public String m_78187_() {
        return id;
    }
}
