// Stand-in for Minecraft's Style: only the members GrimForge calls.
package net.minecraft.network.chat;

/** Immutable; the with... methods return a changed copy. */
public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null);

    public final ClickEvent clickEvent;
    public final HoverEvent hoverEvent;

    private Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) { return new Style(event, hoverEvent); }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent event) { return new Style(clickEvent, event); }
}
