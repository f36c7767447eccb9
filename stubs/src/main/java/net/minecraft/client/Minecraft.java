// Stand-in for Minecraft's Minecraft: only the members GrimForge calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.packs.repository.PackRepository;

/** The one client. The host creates it (constructor), then sets the level, player and screen. */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;      // player
    public ClientLevel f_91073_;      // level
    public Screen f_91080_;           // current screen, null when none is open
    public final Options f_91066_ = new Options();                           // options
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(); // gameMode
    public final LevelRenderer f_91060_ = new LevelRenderer();           // levelRenderer
    public final Font f_91062_ = new Font();                                   // font
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final PackRepository packRepository = new PackRepository();
    /** Frames per second shown by /fps status (plain; the host may set it). */
    public int fps = 60;

    public Minecraft() {
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** getConnection: the local player's, so none while no player is in a world. */
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : f_91074_.connection; }

    /** getResourcePackRepository */
    public PackRepository m_91099_() { return packRepository; }

    /** getItemRenderer */
    public ItemRenderer m_91291_() { return itemRenderer; }

    /** getFps */
    public int m_260875_() { return fps; }
}
