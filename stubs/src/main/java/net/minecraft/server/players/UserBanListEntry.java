// Stand-in for Minecraft's UserBanListEntry: only the members GrimForge calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Date;

public class UserBanListEntry {
    public final GameProfile profile;
    public final Date created;
    public final String source;
    /** null: the ban never expires. */
    public final Date expires;
    public final String reason;

    public UserBanListEntry(GameProfile profile, Date created, String source, Date expires, String reason) {
        this.profile = profile;
        this.created = created;
        this.source = source;
        this.expires = expires;
        this.reason = reason;
    }

    /** getReason (BanListEntry's in the game) */
    public String m_10962_() { return reason; }
}
