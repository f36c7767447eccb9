// Stand-in for Minecraft's Item: only the members GrimForge calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A kind of item, known by its id; subclasses override what using it does. */
public class Item implements ItemLike {
    /** Every item that has an id, by id. */
    public static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();

    public final Properties properties;
    private ResourceLocation id;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Gives the item its id (when it is registered) and enters it in BY_ID. */
    public void setId(ResourceLocation id) {
        if (this.id != null) BY_ID.remove(this.id, this);
        this.id = id;
        BY_ID.put(id, this);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** getName: the id's path in words, e.g. "Diamond Sword". */
    public Component m_7626_(ItemStack stack) {
        // Minecraft gives a translatable text keyed by the description id; here the path is
        // spelled out, so "diamond_sword" gives "Diamond Sword", and an item with no id gives
        // "Item".
        if (id == null) return Component.m_237113_("Item");
        StringBuilder name = new StringBuilder();
        for (String word : id.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    /** useOn: using the item on a block does nothing by default. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** use: using the item in the air does nothing by default. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** isFoil: glints when enchanted. */
    public boolean m_5812_(ItemStack stack) {
        // Only the key is checked, so an empty Enchantments list glints here; in Minecraft it does
        // not.
        return stack.m_41782_() && stack.m_41783_().m_128441_("Enchantments");
    }

    /** appendHoverText: no extra tooltip lines by default. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    public static class Properties {
        public int maxStackSize = 64;
        public Rarity rarity = Rarity.COMMON;
        public boolean fireResistant;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** rarity */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant */
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }
    }
}
