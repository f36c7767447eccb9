// Stand-in for Minecraft's Player: only the members GrimForge calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("player", "Player", null, 0.6f, 1.8f);

    public final GameProfile profile;
    public final Inventory inventory = new Inventory(this);
    public final SimpleContainer enderChest = new SimpleContainer(27);
    public final Abilities abilities = new Abilities();
    public GameType gameMode = GameType.SURVIVAL;
    /** inventoryMenu, and containerMenu: the open menu (the inventory menu when no other is open). */
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory, true, this);
    public AbstractContainerMenu f_36096_ = f_36095_;

    public Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public SimpleContainer m_36327_() { return enderChest; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override public String m_6302_() { return profile.getName(); }
    @Override public Component m_5446_() { return Component.m_237113_(profile.getName()); }
    /** Forge's refreshDisplayName: the display name is read fresh each time, so nothing to refresh. */
    public void refreshDisplayName() {}

    public Scoreboard m_36329_() { return m_20194_().m_129896_(); }

    /** displayClientMessage: a plain player keeps nothing; ServerPlayer overrides it to record the text. */
    public void m_5661_(Component message, boolean actionBar) {}

    /** playNotifySound: sounds do nothing. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** stopFallFlying */
    public void m_36321_() { fallFlying = false; }

    /** drop: throws the stack from the player's eyes into the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_() || level == null) return null;
        // Unlike Minecraft, which gives the dropped item a throw velocity and a pickup delay and
        // sets the thrower when includeThrowerName is true, this stub ignores the flag and only
        // places the item at eye height.
        ItemEntity item = new ItemEntity(level, x, y + 1.32, z, stack);
        level.m_7967_(item);
        return item;
    }

    // Equipment lives in the inventory: main hand is the selected hotbar slot, armor is boots-first.
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return list(slot).get(index(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        list(slot).set(index(slot), stack);
    }

    private NonNullList<ItemStack> list(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.items;
            case OFFHAND -> inventory.offhand;
            default -> inventory.f_35975_;
        };
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35977_;
            case OFFHAND, FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            case HEAD -> 3;
        };
    }
}
