// Stand-in for Minecraft's LocalPlayer: only the members GrimForge calls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/** This client's own player. */
public class LocalPlayer extends AbstractClientPlayer {
    /** Every message shown to this player as plain text, action-bar text prefixed "[actionbar] " (plain, for the host). */
    public final List<String> shown = new ArrayList<>();
    /** The connection to the server (plain; the host sets null to model a lost connection). */
    public ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) { shown.add(message.getString()); }

    /** displayClientMessage: chat, or the action bar when overlay is set */
    @Override
    public void m_5661_(Component message, boolean overlay) {
        shown.add((overlay ? "[actionbar] " : "") + message.getString());
    }
}
