// Stand-in for Minecraft's PackRepository: only the members GrimForge calls.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The packs the client knows (available) and the ones it uses (selected), in order. */
public class PackRepository {
    public final List<Pack> available = new ArrayList<>();
    public final List<Pack> selected = new ArrayList<>();

    /** getAvailablePacks() */
    public Collection<Pack> m_10519_() { return available; }

    /** getSelectedPacks() */
    public Collection<Pack> m_10524_() { return selected; }
}
