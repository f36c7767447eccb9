// Stand-in for Forge's VanillaGuiOverlay: only the members GrimForge calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD layers. */
public enum VanillaGuiOverlay {
    PLAYER_HEALTH("player_health");

    private final ResourceLocation id;

    VanillaGuiOverlay(String path) { id = new ResourceLocation("minecraft", path); }

    public ResourceLocation id() { return id; }
}
