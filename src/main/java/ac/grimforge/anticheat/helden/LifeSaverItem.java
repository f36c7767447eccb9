/*
 * Marks an active lifesaver when placed in a player's amulet slot, which
 * LifesaverSlotManager.hasActiveLifesaver detects by an instanceof check on this class. Using it
 * does nothing.
 */
package ac.grimforge.anticheat.helden;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class LifeSaverItem extends Item {

    public LifeSaverItem() {
        super(new Properties()
                .m_41487_(16)
                .m_41497_(Rarity.RARE)
                .m_41486_());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_("Lifesaver");
    }

    /**
     * Use returns the held stack untouched, so the item has no right-click effect.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
}
