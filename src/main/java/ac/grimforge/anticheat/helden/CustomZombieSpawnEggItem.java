/*
 * Spawns one armed, buffed zombie when a player uses the egg on a block, then drops a Lifesaver
 * item when that zombie dies. The block-click handler returns early on the client; on the server
 * it calls spawnCustomZombie and takes one egg only if a zombie came back. spawnCustomZombie marks
 * the zombie with HERO_TAG in its persistent data, and DeathListener reads that mark on every
 * living death to decide whether to drop the item and announce the kill to the server. The drop
 * happens only after register() has put a DeathListener on the Forge event bus.
 */
package ac.grimforge.anticheat.helden;

import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Item that summons one "Hero Zombie" at the clicked block. The death listener below matches on
 * the HERO_TAG mark in the zombie's persistent data, which only this egg sets.
 */
public class CustomZombieSpawnEggItem extends Item {

    /**
     * Shared generator, used only to pick the spawn yaw.
     */
    private static final Random RANDOM = new Random();

    /**
     * Persistent-data key that marks a zombie spawned by this egg; a name tag cannot set it.
     */
    private static final String HERO_TAG = "GrimForgeHeroZombie";

    public CustomZombieSpawnEggItem() {
        super(new Properties()
                .m_41487_(16)
                .m_41497_(Rarity.RARE));
    }

    /**
     * The same fixed name is returned for every stack, whatever data the stack holds.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_("Custom Zombie Spawn Egg");
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Returning here keeps the ServerLevel cast two lines below from running on a level where
        // f_46443_ is set.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The spawn cell comes from the clicked position and the context's face value, not from
        // the clicked position alone.
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        ServerLevel serverLevel = (ServerLevel) level;

        // A null zombie means nothing was spawned, so the egg is kept and FAIL is returned.
        Zombie zombie = spawnCustomZombie(serverLevel, pos);
        if (zombie != null) {
            context.m_43722_().m_41774_(1);

            // The chat notice is sent only when the user is a ServerPlayer; otherwise the egg is
            // still consumed without a message.
            if (context.m_43723_() instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("§c[Hero Attack] §fEin §c§lHero Zombie §fwurde beschworen!"));
            }

            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    /**
     * Use without a target block returns the held stack untouched, so eggs spawn only through the
     * block-click handler.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Builds the complete zombie before adding it to the level and returns it, or returns null
     * without touching the world when the entity type yields no instance. It is public and static,
     * so other code can spawn the same zombie without an egg.
     */
    public static Zombie spawnCustomZombie(ServerLevel level, BlockPos pos) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        if (zombie == null) return null;

        // The zombie is centred on the cell with a random yaw from 0 to 360 and pitch 0; for
        // example, pos (10, 65, -3) places it at (10.5, 65, -2.5).
        zombie.m_7678_(
                pos.m_123341_() + 0.5,
                pos.m_123342_(),
                pos.m_123343_() + 0.5,
                RANDOM.nextFloat() * 360f, 0
        );

        // DeathListener looks for this mark, not for the name, so a zombie named "Hero Zombie"
        // with a name tag drops nothing.
        zombie.m_6593_(Component.m_237113_("§c§lHero Zombie"));
        // This boolean under HERO_TAG is the only thing DeathListener checks, so a zombie spawned
        // any other way never drops a Lifesaver.
        zombie.getPersistentData().m_128379_(HERO_TAG, true);
        zombie.m_20340_(true);

        // The value 40.0 is set here and again as a float on the next line, matching the "40 HP"
        // in the tooltip.
        zombie.m_21051_(Attributes.f_22276_).m_22100_(40.0);
        zombie.m_21153_(40.0f);

        zombie.m_21051_(Attributes.f_22281_).m_22100_(8.0);

        zombie.m_21051_(Attributes.f_22279_).m_22100_(0.30);

        // Duration Integer.MAX_VALUE keeps both effects for the zombie's lifetime. Amplifier 1
        // means level II and amplifier 0 means level I, which gives the tooltip's "Stärke II" and
        // "Speed I".
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, 1, false, false));
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19596_, Integer.MAX_VALUE, 0, false, false));

        ItemStack helm = new ItemStack(Items.f_42468_);
        // Setting the "Unbreakable" tag true on each armour piece stops the armour from wearing
        // out while the zombie is hit.
        helm.m_41784_().m_128379_("Unbreakable", true);

        ItemStack chest = new ItemStack(Items.f_42469_);
        chest.m_41784_().m_128379_("Unbreakable", true);

        ItemStack legs = new ItemStack(Items.f_42470_);
        legs.m_41784_().m_128379_("Unbreakable", true);

        ItemStack boots = new ItemStack(Items.f_42471_);
        boots.m_41784_().m_128379_("Unbreakable", true);

        zombie.m_8061_(EquipmentSlot.HEAD, helm);
        zombie.m_8061_(EquipmentSlot.CHEST, chest);
        zombie.m_8061_(EquipmentSlot.LEGS, legs);
        zombie.m_8061_(EquipmentSlot.FEET, boots);

        ItemStack sword = new ItemStack(Items.f_42383_);
        // The sword gets the enchantment at level 2.
        sword.m_41663_(Enchantments.f_44977_, 2);
        zombie.m_8061_(EquipmentSlot.MAINHAND, sword);

        // A value of 0f for all four armour slots and the main hand; the tooltip names the
        // Lifesaver as the guaranteed drop.
        zombie.m_21409_(EquipmentSlot.HEAD, 0f);
        zombie.m_21409_(EquipmentSlot.CHEST, 0f);
        zombie.m_21409_(EquipmentSlot.LEGS, 0f);
        zombie.m_21409_(EquipmentSlot.FEET, 0f);
        zombie.m_21409_(EquipmentSlot.MAINHAND, 0f);

        zombie.m_21530_();

        // The zombie is added to the level only after it has been marked, given its stats and
        // equipped, so it enters the world complete.
        level.m_7967_(zombie);
        return zombie;
    }

    /**
     * Beim Registrieren aufrufen – lauscht auf Zombie-Tod.
     */
    public static void register() {
        // Each call registers a new DeathListener instance, so calling this twice would give two
        // drops and two messages per death.
        MinecraftForge.EVENT_BUS.register(new DeathListener());
    }

    public static class DeathListener {

        @SubscribeEvent
        public void onLivingDeath(LivingDeathEvent event) {
            // Zombie subclasses also pass this check; the HERO_TAG test below is what limits the
            // drop to egg-spawned zombies.
            if (!(event.getEntity() instanceof Zombie zombie)) return;

            // Only zombies marked by the egg count; a player's name tag does not set the mark.
            if (!zombie.getPersistentData().m_128471_(HERO_TAG)) return;

            // LIFESAVER.get() needs the item registry filled, which holds by the time entities can
            // die in a running world.
            ItemStack lifesaver = new ItemStack(HeldenModItems.LIFESAVER.get());

            // Exactly one Lifesaver is dropped at the zombie's position for each marked death.
            zombie.m_19983_(lifesaver);

            // The server-wide broadcast is sent only when the zombie's level is a ServerLevel; the
            // drop above happens either way.
            if (zombie.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_7654_().m_6846_().m_240416_(Component.m_237113_("§6[HELDEN] §cEin §c§lHero Zombie §fwurde besiegt und hat ein §bSeelenamulett (Lifesaver) §fgedroppt!"), false);
            }
        }
    }

    /**
     * Returns true for every stack, whatever its contents.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * The text is fixed and is not read from spawnCustomZombie, so changing the zombie's stats
     * there needs a matching edit here; the empty line is a spacer.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Spawnt einen §c§lHero Zombie"));
        tooltip.add(Component.m_237113_("§7❤ 40 HP §8| §7⚔ Stärke II §8| §7⚡ Speed I"));
        tooltip.add(Component.m_237113_("§7Volle Eisenrüstung + Schwert"));
        tooltip.add(Component.m_237113_("§b✦ Droppt garantiert 1 Seelenamulett beim Tod!"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§eRechtsklick auf Block zum Spawnen"));
    }
}
