// Stand-in for Forge's EntityRenderersEvent: only the members GrimForge calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    /** Posted on the mod bus so mods can add render layers to the player skin renderers. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, Object> skins;

        /** skins: skin name ("default", "slim") to its player renderer. */
        public AddLayers(Map<String, ?> skins) { this.skins = new LinkedHashMap<>(skins); }

        public Set<String> getSkins() { return skins.keySet(); }

        /** The renderer of that skin (the stand-in has no common renderer base class, hence Object). */
        public Object getSkin(String skinName) { return skins.get(skinName); }
    }
}
