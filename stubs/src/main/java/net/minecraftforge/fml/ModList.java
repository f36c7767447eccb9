// Stand-in for Forge's ModList: only the members GrimForge calls.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The mods this game loaded, by id with their versions; the host adds them (e.g. "grimforge"). */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, String> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public synchronized void add(String modId, String version) { mods.put(modId, version); }

    public synchronized boolean isLoaded(String modId) { return mods.containsKey(modId); }
}
