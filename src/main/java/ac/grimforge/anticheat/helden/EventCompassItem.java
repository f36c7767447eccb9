/*
 * Keeps a single event point (position, dimension string and name) in static fields that every
 * compass stack and every player in the process share. setEventLocation and clearEventLocation
 * change it, and hasEvent tests it by whether a position is set. Right-clicking on the server
 * reports the horizontal distance and coordinates in chat, or a notice when the dimension differs.
 * TickHandler, once registered, shows the same distance in the action bar every 20 ticks while a
 * compass is in either hand, coloured by range.
 */
package ac.grimforge.anticheat.helden;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventCompassItem extends Item {

    /**
     * A null eventLocation means no event. A null eventDimension means any dimension counts as a
     * match.
     */
    private static BlockPos eventLocation = null;
    private static String eventDimension = null;
    /**
     * The default name is kept until a setter passes a non-empty one; clearEventLocation does not
     * reset it.
     */
    private static String eventName = "Lifesaver Event";

    public EventCompassItem() {
        super(new Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_("Event Compass");
    }

    /**
     * The name is replaced only when it is non-null and non-empty. Passing a null pos has the same
     * effect as clearing, because hasEvent checks only the position.
     */
    public static void setEventLocation(BlockPos pos, String dimension, String name) {
        eventLocation = pos;
        eventDimension = dimension;
        if (name != null && !name.isEmpty()) eventName = name;
    }

    /**
     * The name stays as it is, so the next event without a name reuses the last one.
     */
    public static void clearEventLocation() {
        eventLocation = null;
        eventDimension = null;
    }

    public static BlockPos getEventLocation() { return eventLocation; }
    public static String getEventDimension() { return eventDimension; }
    public static String getEventName() { return eventName; }
    public static boolean hasEvent() { return eventLocation != null; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Messages are sent only on the branch where f_46443_ is unset and the player is a
        // ServerPlayer; the stack is returned either way.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            if (eventLocation != null) {
                // The dimension is compared with eventDimension by exact string equality, so the
                // stored value must be in the same form as this string.
                String dim = player.m_9236_().m_46472_().m_135782_().m_135815_();

                if (eventDimension != null && !eventDimension.equals(dim)) {
                    serverPlayer.m_213846_(
                            Component.m_237113_("§e[Hero Attack] §fDas Event §b"
                                    + eventName + " §fist in einer anderen Dimension! §7(" + eventDimension + ")")
                    );
                } else {
                    // Height is ignored: with dx = 30 and dz = 40 the distance is sqrt(900 + 1600)
                    // = 50, whatever the player's Y is.
                    double dx = eventLocation.m_123341_() - player.m_20185_();
                    double dz = eventLocation.m_123343_() - player.m_20189_();
                    // The int cast truncates, so 49.9 becomes 49.
                    int distance = (int) Math.sqrt(dx * dx + dz * dz);

                    serverPlayer.m_213846_(
                            Component.m_237113_("§e[Hero Attack] §b" + eventName
                                    + " §fist §e" + distance + " Blöcke §fentfernt! §7["
                                    + eventLocation.m_123341_() + ", "
                                    + eventLocation.m_123342_() + ", "
                                    + eventLocation.m_123343_() + "]")
                    );
                }
            } else {
                serverPlayer.m_213846_(
                        Component.m_237113_("§c[Hero Attack] §fKein Event aktiv! Ein Admin muss §e/setevent §fnutzen.")
                );
            }
        }

        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    /**
     * Returns hasEvent(), so every compass changes together when the event is set or cleared.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return hasEvent();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (hasEvent()) {
            tooltip.add(Component.m_237113_("§aEvent aktiv: §e" + eventName));
            tooltip.add(Component.m_237113_("§7Rechtsklick für Entfernung & Koordinaten"));
        } else {
            tooltip.add(Component.m_237113_("§cKein Event aktiv"));
            tooltip.add(Component.m_237113_("§7Wartet auf §e/setevent"));
        }
    }

    /**
     * This has its own register(), separate from the item, and must be registered for action-bar
     * updates to appear.
     */
    public static class TickHandler {

        public static void register() {
            MinecraftForge.EVENT_BUS.register(new TickHandler());
        }

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Forge fires PlayerTickEvent in both START and END phases; filtering to END runs the
            // check once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            if (!(event.player instanceof ServerPlayer player)) return;
            // Only ticks where f_19797_ is a multiple of 20 continue, which limits how often the
            // action bar is sent.
            if (player.f_19797_ % 20 != 0) return;
            // Passing hasEvent() here guarantees eventLocation is non-null for the distance maths
            // below.
            if (!hasEvent()) return;

            ItemStack mainHand = player.m_21205_();
            ItemStack offHand  = player.m_21206_();
            // Either hand counts, and empty stacks are rejected before the item is inspected.
            boolean holdingCompass =
                    (!mainHand.m_41619_() && mainHand.m_41720_() instanceof EventCompassItem) ||
                    (!offHand.m_41619_()  && offHand.m_41720_()  instanceof EventCompassItem);

            if (!holdingCompass) return;

            String dim = player.m_9236_().m_46472_().m_135782_().m_135815_();
            // On a dimension mismatch a fixed notice is shown and the method returns before any
            // distance is computed.
            if (eventDimension != null && !eventDimension.equals(dim)) {
                player.m_5661_(
                        Component.m_237113_("§c✦ §7Anderes Dimension §c✦"),
                        true
                );
                return;
            }

            double dx = eventLocation.m_123341_() - player.m_20185_();
            double dz = eventLocation.m_123343_() - player.m_20189_();
            int distance = (int) Math.sqrt(dx * dx + dz * dz);

            String color;
            // Colour bands use the truncated distance: 49 is green (§a), 50 to 199 are yellow
            // (§e), and 200 or more is red (§c).
            if (distance < 50)       color = "§a";
            else if (distance < 200) color = "§e";
            else                     color = "§c";

            player.m_5661_(
                    Component.m_237113_("§b✦ " + eventName + " §7| "
                            + color + distance + " Blöcke §b✦"),
                    true
            );
        }
    }
}
