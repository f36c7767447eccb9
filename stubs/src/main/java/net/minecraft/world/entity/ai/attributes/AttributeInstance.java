// Stand-in for Minecraft's AttributeInstance: only the members GrimForge calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    public final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue;
    }

    public double baseValue() { return baseValue; }

    public void m_22100_(double value) { baseValue = value; }
}
