// Stand-in for Minecraft's MobEffect: only the members GrimForge calls.
package net.minecraft.world.effect;

/** A kind of status effect, known by its id. */
public class MobEffect {
    public final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
