// Stand-in for Minecraft's Mob: only the members GrimForge calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    public boolean persistenceRequired, aggressive;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

    /** doHurtTarget: a melee hit with this mob's attack damage. */
    public boolean m_7327_(Entity target) {
        // Deals damage only, with no knockback, enchantment bonus or fire, unlike Minecraft's
        // doHurtTarget.
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21051_(Attributes.f_22281_).baseValue());
    }
}
