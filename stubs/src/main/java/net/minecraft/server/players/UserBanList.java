// Stand-in for Minecraft's UserBanList: only the members GrimForge calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class UserBanList {
    /** The bans by player UUID. */
    public final Map<UUID, UserBanListEntry> entries = new LinkedHashMap<>();

    /** add(entry) */
    public void m_11381_(UserBanListEntry entry) { entries.put(entry.profile.getId(), entry); }

    /** get(profile): the entry, or null when the player is not banned. */
    public UserBanListEntry m_11388_(GameProfile profile) { return entries.get(profile.getId()); }

    /** remove(profile) */
    public void m_11393_(GameProfile profile) { entries.remove(profile.getId()); }
}
