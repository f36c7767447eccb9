// Stand-in for Minecraft's MobEffects: only the members GrimForge calls.
package net.minecraft.world.effect;

public class MobEffects {
    /** MOVEMENT_SPEED */
    public static final MobEffect f_19596_ = new MobEffect("minecraft:speed");
    /** DAMAGE_BOOST */
    public static final MobEffect f_19600_ = new MobEffect("minecraft:strength");
    /** JUMP */
    public static final MobEffect f_19603_ = new MobEffect("minecraft:jump_boost");
    /** INVISIBILITY */
    public static final MobEffect f_19609_ = new MobEffect("minecraft:invisibility");
    /** LEVITATION */
    public static final MobEffect f_19620_ = new MobEffect("minecraft:levitation");
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = new MobEffect("minecraft:slow_falling");
}
