// Stand-in for Forge's ModList: only the members GrimForge calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/** The mods this game loaded; the host adds them (e.g. "grimforge"). */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    private record ModInfo(String getModId, String getVersion) implements IModInfo {}

    public static ModList get() { return INSTANCE; }

    public synchronized void add(String modId, String version) { mods.add(new ModInfo(modId, version)); }

    public synchronized List<IModInfo> getMods() { return List.copyOf(mods); }

    public synchronized boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }
}
