// Stand-in for Minecraft's DamageSource: only the members GrimForge calls.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** What hurt an entity: a kind (msgId), the entity that hit directly and the one responsible. */
public class DamageSource {
    public final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity: the attacker (e.g. the player who shot the arrow). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: what hit (e.g. the arrow). */
    public Entity m_7640_() {
        return directEntity;
    }

    /** getLocalizedDeathMessage */
    public Component m_6157_(LivingEntity victim) {
        // This stub builds plain English text, unlike Minecraft, which builds a translated message
        // keyed by the damage type.
        String name = victim.m_5446_().getString();
        return Component.m_237113_(causingEntity != null
                ? name + " was slain by " + causingEntity.m_5446_().getString()
                : name + " died");
    }
}
