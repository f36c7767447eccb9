// Stand-in for Minecraft's MobEffectInstance: only the members GrimForge calls.
package net.minecraft.world.effect;

/** An effect applied to an entity: which, how long (ticks), how strong (0 = level I). */
public class MobEffectInstance {
    public final MobEffect effect;
    public int duration;
    public final int amplifier;
    public final boolean ambient;
    public final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    @Override
    public String toString() {
        return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
    }
}
