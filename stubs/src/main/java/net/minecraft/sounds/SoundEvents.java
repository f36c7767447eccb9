// Stand-in for Minecraft's SoundEvents: only the members GrimForge calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11673_ = sound("item.armor.equip_diamond");
    public static final SoundEvent f_11675_ = sound("item.armor.equip_generic");
    public static final SoundEvent f_11699_ = sound("block.bell.use");
    public static final SoundEvent f_11736_ = sound("block.beacon.activate");
    public static final SoundEvent f_11738_ = sound("block.beacon.deactivate");
    public static final SoundEvent f_11852_ = sound("entity.enderman.teleport");
    public static final SoundEvent f_11871_ = sound("entity.experience_orb.pickup");
    public static final SoundEvent f_11894_ = sound("entity.ender_dragon.growl");
    public static final SoundEvent f_12018_ = sound("entity.item.break");
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(sound("block.note_block.bell"));
    public static final Holder.Reference<SoundEvent> f_12216_ = new Holder.Reference<>(sound("block.note_block.pling"));
    public static final SoundEvent f_12275_ = sound("entity.player.levelup");
    public static final SoundEvent f_12346_ = sound("item.shield.block");
    public static final SoundEvent f_12442_ = sound("block.chest.open");
    public static final SoundEvent f_12496_ = sound("ui.toast.challenge_complete");
    public static final SoundEvent f_12507_ = sound("entity.villager.no");
    public static final SoundEvent f_12556_ = sound("block.anvil.land");
    public static final SoundEvent f_215762_ = sound("entity.warden.heartbeat");

    private static SoundEvent sound(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
