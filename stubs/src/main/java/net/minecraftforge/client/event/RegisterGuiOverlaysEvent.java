// Stand-in for Forge's RegisterGuiOverlaysEvent: only the members GrimForge calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus; collects the HUD overlays mods add. */
public class RegisterGuiOverlaysEvent extends Event {
    /** The overlays registered, by id, in order (plain, for the host to draw). */
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    /** Adds an overlay drawn just after the one named "other" (the order here is only registration order). */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { overlays.put(id, overlay); }
}
