/*
 * Holds the set of vanished player UUIDs and carries out what follows from toggling it: staff chat
 * notices, a tagged compass item, and client packets that remove or re-add the player's entity and
 * tab-list entry for the other players. toggleVanish flips membership and then calls
 * hideEntityFromAll or respawnEntityForAll, and each of these sends its packets at once and again
 * a few ticks later. Forge event handlers keep the effect in place afterwards: new trackers and
 * new logins get removal packets, mob targeting of vanished players is cancelled, logout drops the
 * UUID, and right-clicking the tagged compass opens a chest of player heads that teleports the
 * viewer on click.
 */
package ac.grimforge.anticheat.vanish;

import ac.grimforge.anticheat.rank.RankManager;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class VanishManager {
    /**
     * A concurrent set, so isVanished can be read alongside writes. onPlayerLoggedOut removes
     * entries, so membership does not outlast a session.
     */
    private static final Set<UUID> VANISHED_PLAYERS = ConcurrentHashMap.newKeySet();
    /**
     * Boolean NBT key that marks the compass; removeVanishItem and onRightClickItem only test
     * whether the key is present, not its value.
     */
    private static final String VANISH_ITEM_TAG = "GrimVanishTeleporter";

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new VanishManager());
    }

    public static boolean isVanished(UUID uuid) {
        return VANISHED_PLAYERS.contains(uuid);
    }

    /**
     * Unlike isVanished, this also counts the effect that NametagHider checks with m_21023_; a
     * null player gives false.
     */
    public static boolean isHidden(ServerPlayer player) {
        if (player == null) return false;
        if (isVanished(player.m_20148_())) return true;
        return player.m_21023_(MobEffects.f_19609_);
    }

    /**
     * Returns the new state: true when the player is now vanished, false when the player is
     * visible again.
     */
    public static boolean toggleVanish(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        MinecraftServer server = player.m_20194_();
        String playerName = player.m_36316_().getName();
        
        // Fetch rank prefix and color for chat formatting
        RankManager.CustomRank rank = RankManager.getPlayerRank(uuid);
        // A missing rank and the SPIELER rank both get no prefix, and a missing rank falls back to
        // the colour §f. For example, rank SPIELER with nameColor §7 yields "§7" followed by the
        // name and no prefix.
        String prefixStr = (rank != null && !rank.id.equals("SPIELER")) ? rank.prefix : "";
        String colorStr = rank != null ? rank.nameColor : "§f";
        
        if (VANISHED_PLAYERS.contains(uuid)) {
            // UN-VANISH THEM
            VANISHED_PLAYERS.remove(uuid);
            
            // Make visible again
            player.m_6842_(false);
            
            // Broadcast unvanish notification to all staff on the server
            Component unvanishMsg = Component.m_237113_("§7[Sky Bastion] " + prefixStr + colorStr + playerName + " §funvanished");
            // The notice goes only to players for whom m_20310_(4) is true, which is the same test
            // that later spares players from the hide packets.
            for (ServerPlayer op : server.m_6846_().m_11314_()) {
                if (op.m_20310_(4)) {
                    op.m_213846_(unvanishMsg);
                }
            }
            
            // Remove teleporter item
            removeVanishItem(player);
            
            // Notify the player actor
            player.m_213846_(Component.m_237113_("§c[Vanish] Du bist nun nicht mehr im Vanish (wieder sichtbar)!"));
            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 0.8F);
            
            // Re-add to tablist packet
            ClientboundPlayerInfoUpdatePacket addTabPacket = new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(
                    ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                    ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
                    ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
                ),
                List.of(player)
            );
            
            // The tab entry is sent to every listed player, the toggling player included. A failed
            // send to one player is swallowed, so the loop still reaches the rest.
            for (ServerPlayer other : server.m_6846_().m_11314_()) {
                try {
                    other.f_8906_.m_9829_(addTabPacket);
                } catch (Exception ignored) {}
            }
            
            // Re-send the entity right away to the other players who see it
            respawnEntityForAll(player, server);
            player.refreshDisplayName();
            player.refreshTabListName();
            return false;
        } else {
            // VANISH THEM
            VANISHED_PLAYERS.add(uuid);
            
            // Hide them completely
            player.m_6842_(true);
            
            // Broadcast to staff
            Component vanishMsg = Component.m_237113_("§7[Sky Bastion] " + prefixStr + colorStr + playerName + " §fvanished");
            for (ServerPlayer op : server.m_6846_().m_11314_()) {
                if (op.m_20310_(4)) {
                    op.m_213846_(vanishMsg);
                }
            }
            
            // Give them the interactive teleporter item
            giveVanishItem(player);
            
            player.m_213846_(Component.m_237113_("§a[Vanish] Du bist nun im Vanish (komplett unsichtbar)!\n§b▶ Klicke mit dem Kompass (Rechtsklick) oder tippe §e/vtp§b, um alle Spieler zu sehen!"));
            // The pitch is 1.5 here and 0.8 when unvanishing, so the two state changes sound
            // different.
            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.5F);
            
            // Execute packet despawns
            hideEntityFromAll(player, server);
            player.refreshDisplayName();
            player.refreshTabListName();
            return true;
        }
    }

    /**
     * Players passing m_20310_(4), and the vanishing player itself, only get a display-name
     * update; every other player gets both the entity removal and the tab removal. The closure
     * reads the player list each time it runs, so a player who joins during the two-tick gap is
     * covered by the second run.
     */
    private static void hideEntityFromAll(ServerPlayer vanishingPlayer, MinecraftServer server) {
        UUID uuid = vanishingPlayer.m_20148_();
        Runnable sendHidePackets = () -> {
            // Entity remove packet
            ClientboundRemoveEntitiesPacket removeEntityPacket = new ClientboundRemoveEntitiesPacket(vanishingPlayer.m_19879_());
            // Tablist remove packet
            ClientboundPlayerInfoRemovePacket removeTabPacket = new ClientboundPlayerInfoRemovePacket(List.of(uuid));
            
            for (ServerPlayer other : server.m_6846_().m_11314_()) {
                if (other.m_20310_(4) || other.m_20148_().equals(uuid)) {
                    // Update display name for staff
                    try {
                        other.f_8906_.m_9829_(new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, vanishingPlayer));
                    } catch (Exception ignored) {}
                    continue;
                }
                
                try {
                    other.f_8906_.m_9829_(removeEntityPacket);
                    other.f_8906_.m_9829_(removeTabPacket);
                } catch (Exception ignored) {}
            }
        };
        
        // Send now and once more two ticks later
        sendHidePackets.run();
        // The task is keyed to m_129921_() + 2, and it reruns the same closure with the same
        // player object.
        server.m_6937_(new TickTask(server.m_129921_() + 2, sendHidePackets));
    }

    /**
     * The entity is rebuilt on the clients of players returned for the player's chunk. The order
     * is remove, then add, position, head rotation, entity data and equipment, so every update
     * after the add goes to an entity the client already holds.
     */
    private static void respawnEntityForAll(ServerPlayer showingPlayer, MinecraftServer server) {
        UUID uuid = showingPlayer.m_20148_();
        
        // Extract equipment slots to dispatch
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        // Equipment is captured once, at toggle time. The delayed second send reuses this
        // snapshot, while the other packets are rebuilt from the current state inside the closure.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.add(new Pair<>(slot, showingPlayer.m_6844_(slot)));
        }
        
        Runnable sendShowPackets = () -> {
            // First clear any faulty tracking
            ClientboundRemoveEntitiesPacket cleanupPacket = new ClientboundRemoveEntitiesPacket(showingPlayer.m_19879_());
            ClientboundAddPlayerPacket addPlayerPacket = new ClientboundAddPlayerPacket(showingPlayer);
            ClientboundTeleportEntityPacket teleportPacket = new ClientboundTeleportEntityPacket(showingPlayer);
            // Head yaw in degrees is scaled to 256 steps per full turn: 90° gives 64, 180° gives
            // 128, and 270° gives 192, which the byte cast wraps to -64.
            ClientboundRotateHeadPacket headRotPacket = new ClientboundRotateHeadPacket(showingPlayer, (byte) (showingPlayer.m_6080_() * 256.0f / 360.0f));
            ClientboundSetEntityDataPacket dataPacket = new ClientboundSetEntityDataPacket(showingPlayer.m_19879_(), showingPlayer.m_20088_().m_252804_());
            ClientboundSetEquipmentPacket equipPacket = new ClientboundSetEquipmentPacket(showingPlayer.m_19879_(), equipment);
            
            // Only players who see the player's chunk get the entity; for the others the tracker
            // spawns it when they come near, and it could never update or remove one sent now.
            for (ServerPlayer other : showingPlayer.m_284548_().m_7726_().f_8325_.m_183262_(showingPlayer.m_146902_(), false)) {
                // The shown player is skipped, so its own client is never sent an add packet for
                // itself.
                if (other.m_20148_().equals(uuid)) continue;
                try {
                    other.f_8906_.m_9829_(cleanupPacket);
                    other.f_8906_.m_9829_(addPlayerPacket);
                    other.f_8906_.m_9829_(teleportPacket);
                    other.f_8906_.m_9829_(headRotPacket);
                    if (dataPacket.f_133144_() != null) {
                        other.f_8906_.m_9829_(dataPacket);
                    }
                    other.f_8906_.m_9829_(equipPacket);
                } catch (Exception ignored) {}
            }
        };
        
        sendShowPackets.run();
        // The second run comes three ticks later, one tick more than the hide path uses.
        server.m_6937_(new TickTask(server.m_129921_() + 3, sendShowPackets));
    }

    /**
     * The compass carries VANISH_ITEM_TAG in its NBT, a custom name, and one lore line stored as
     * serialized JSON text under display.Lore.
     */
    private static void giveVanishItem(ServerPlayer player) {
        ItemStack compass = new ItemStack(Items.f_42522_);
        CompoundTag tag = compass.m_41784_();
        tag.m_128379_(VANISH_ITEM_TAG, true);
        compass.m_41714_(Component.m_237113_("§b§l⚡ Spieler-Teleporter §7(Rechtsklick)"));
        
        // Add custom details
        ListTag lore = new ListTag();
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("§7Rechtsklick oder Taste Q zum Öffnen des Teleporter-Menüs"))));
        CompoundTag display = tag.m_128469_("display");
        display.m_128365_("Lore", lore);
        tag.m_128365_("display", display);
        
        // Prefer the last hotbar slot if it is free
        if (player.m_150109_().m_8020_(8).m_41619_()) {
            player.m_150109_().m_6836_(8, compass);
        } else {
            player.m_150109_().m_36054_(compass);
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Every inventory index is walked and each stack carrying VANISH_ITEM_TAG is cleared, so
     * copies that were moved or duplicated are all removed. m_41782_ is checked before m_41783_ is
     * dereferenced.
     */
    private static void removeVanishItem(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128441_(VANISH_ITEM_TAG)) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Every other online player gets one head, placed in list order, and slot index equals the
     * index into targets, so a click on slot i teleports to targets.get(i). targets is a snapshot
     * taken when the menu opens, and it is checked again against m_9232_ at click time.
     */
    public static void openTeleportMenu(ServerPlayer viewer) {
        if (viewer == null || viewer.m_20194_() == null) return;
        
        List<ServerPlayer> targets = viewer.m_20194_().m_6846_().m_11314_().stream()
                .filter(p -> !p.m_20148_().equals(viewer.m_20148_()))
                .toList();
                
        // Create interactive container
        SimpleContainer container = new SimpleContainer(54);
        // Beyond 54 other players the rest are not shown. For example, with 60 others, slots 0 to
        // 53 are filled and the last 6 players are left out.
        for (int i = 0; i < targets.size() && i < 54; i++) {
            ServerPlayer target = targets.get(i);
            ItemStack head = new ItemStack(Items.f_42680_);
            CompoundTag tag = head.m_41784_();
            tag.m_128359_("SkullOwner", target.m_36316_().getName());
            head.m_41714_(Component.m_237113_("§e§l" + target.m_36316_().getName()));
            
            // Add details lore
            ListTag lore = new ListTag();
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("§7Dimension: §b" + target.m_9236_().m_46472_().m_135782_().m_135815_()))));
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("§7Position: §f" + target.m_146903_() + ", " + target.m_146904_() + ", " + target.m_146907_()))));
            // Both health values are truncated by the int cast, so 19.5 of 20.0 shows as "19 /
            // 20".
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("§7Leben: §c" + (int)target.m_21223_() + " / " + (int)target.m_21233_() + " ❤"))));
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_("§a▶ Klicke hier zum Hin-Teleportieren"))));
            
            CompoundTag display = tag.m_128469_("display");
            display.m_128365_("Lore", lore);
            tag.m_128365_("display", display);
            
            container.m_6836_(i, head);
        }
        
        viewer.m_5893_(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.f_39962_, id, inv, container, 6) {
            @Override
            public void m_150399_(int slotId, int dragType, ClickType clickType, Player clicker) {
                // Only the 54 chest slots hold heads
                if (slotId >= 0 && slotId < Math.min(targets.size(), 54)) {
                    ServerPlayer target = targets.get(slotId);
                    if (target != null && !target.m_9232_()) {
                        // m_6915_ runs on the viewer before the move. The teleport uses the
                        // target's level, position and both rotation angles, so the viewer ends up
                        // facing the same way as the target.
                        viewer.m_6915_();
                        viewer.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
                        viewer.m_213846_(Component.m_237113_("§a[Vanish] Zu §e" + target.m_36316_().getName() + " §ateleportiert!"));
                        viewer.m_6330_(SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
                        return;
                    }
                }
                // Any click that does not teleport, including clicks on empty chest slots and on
                // the viewer's own inventory, ends here. The inherited click handling is never
                // called from this override.
                this.m_38946_();
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }

            @Override
            public ItemStack m_7648_(Player player, int index) {
                // Returns ItemStack.f_41583_ for every index, the same value removeVanishItem
                // writes to clear a slot.
                return ItemStack.f_41583_;
            }
        }, Component.m_237113_("§0§lSpieler-Teleporter §8(Vanish)")));
    }

    // --- Forge Event Handlers ---

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The compass only opens the menu while the player is vanished and m_20310_(4) holds; in
        // any other case the event passes through untouched.
        if (!isVanished(player.m_20148_()) || !player.m_20310_(4)) return;
        
        ItemStack stack = event.getItemStack();
        if (stack.m_41782_() && stack.m_41783_().m_128441_(VANISH_ITEM_TAG)) {
            event.setCanceled(true); // Prevent normal compass use
            player.m_20194_().execute(() -> openTeleportMenu(player));
        }
    }

    /**
     * When an observer who is not exempt starts tracking a vanished player, the removal packets
     * are sent one tick later rather than at once. This places them after the spawn data sent for
     * this tracking start.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Prevent standard vanilla tracker from drawing vanished players
        if (event.getTarget() instanceof ServerPlayer target && isVanished(target.m_20148_())) {
            if (event.getEntity() instanceof ServerPlayer observer) {
                if (!observer.m_20310_(4) && !observer.m_20148_().equals(target.m_20148_())) {
                    observer.m_20194_().m_6937_(new TickTask(observer.m_20194_().m_129921_() + 1, () -> {
                        try {
                            observer.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(target.m_19879_()));
                            observer.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(target.m_20148_())));
                        } catch (Exception ignored) {}
                    }));
                }
            }
        }
    }

    /**
     * Only players failing m_20310_(4) are handled, five ticks after login. The set is iterated
     * when the task runs, so players who vanish during the delay are included. The tab removal
     * goes out for every vanished UUID, and the entity removal only for players that m_11259_
     * finds.
     */
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Hide vanished players from joining non-staff players
            if (!player.m_20310_(4)) {
                player.m_20194_().m_6937_(new TickTask(player.m_20194_().m_129921_() + 5, () -> {
                    // Send PlayerInfoRemove and EntityRemove for any active vanished players to this new normal user
                    for (UUID vanishedUuid : VANISHED_PLAYERS) {
                        try {
                            player.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(vanishedUuid)));
                            ServerPlayer vanishedPlayer = player.m_20194_().m_6846_().m_11259_(vanishedUuid);
                            if (vanishedPlayer != null) {
                                player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(vanishedPlayer.m_19879_()));
                            }
                        } catch (Exception ignored) {}
                    }
                }));
            }
        }
    }

    @SubscribeEvent
    public void onMobTarget(LivingChangeTargetEvent event) {
        // The event is cancelled for any new target that is a vanished player, whatever kind of
        // entity is targeting.
        if (event.getNewTarget() instanceof ServerPlayer player && isVanished(player.m_20148_())) {
            event.setCanceled(true); // Prevent mobs from attacking vanished players
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dropping the UUID here means a vanished player is visible again on the next login.
            VANISHED_PLAYERS.remove(player.m_20148_());
        }
    }
}
