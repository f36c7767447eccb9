// Stand-in for Forge's ForgeGui: only the members GrimForge calls.
package net.minecraftforge.client.gui.overlay;

/** The in-game HUD handed to overlays; GrimForge's overlay does not use it. */
public class ForgeGui {
}
