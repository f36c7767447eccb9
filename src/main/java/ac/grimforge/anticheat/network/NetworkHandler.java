/*
 * Defines the mod's single Forge network channel and all eight messages on it. Each message class
 * pairs a static encode and decode that write and read its fields in the same order, and a handle
 * that queues its work with enqueueWork and then marks the packet handled. Static send helpers
 * build a message and choose its direction: lives, amulet state and the pack request go from
 * server to client, while cheat reports, amulet slot clicks, clan menu requests and empty left
 * clicks go from client to server. For a pack scan, requestResourcePacks makes the client run
 * ClientPackMonitor.sendPackListToServer, and any ResourcePackListPacket that reaches the server
 * is checked against GrimConfig and stored in PlayerDataStore.
 */
package ac.grimforge.anticheat.network;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.clan.ClanGui;
import ac.grimforge.anticheat.client.ClientAmuletStore;
import ac.grimforge.anticheat.client.ClientPackMonitor;
import ac.grimforge.anticheat.client.MyLivesHudOverlay;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.data.PlayerDataStore;
import ac.grimforge.anticheat.helden.HeldenModItems;
import ac.grimforge.anticheat.helden.LifeSaverItem;
import ac.grimforge.anticheat.helden.LifesaverSlotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Forge's client predicate here accepts a server that lacks the channel or that reports
     * version "1". The server predicate accepts only an exact "1", so a client without this
     * channel fails the server's check. Raising PROTOCOL_VERSION makes both sides reject peers
     * that still use the old value.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("grimforge", "main"),
            () -> PROTOCOL_VERSION,
            NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION),
            PROTOCOL_VERSION::equals
    );

    /**
     * Must run on both client and server before any send, because the decoder on each side is
     * chosen by the numeric ID alone.
     */
    public static void register() {
        int id = 0;
        // IDs are assigned 0 to 7 in call order, so this order is part of the wire format.
        // Inserting or reordering a line makes each side decode the other's messages as the wrong
        // class, so new messages belong at the end.
        CHANNEL.registerMessage(id++, RequestPacksPacket.class,
                RequestPacksPacket::encode, RequestPacksPacket::decode, RequestPacksPacket::handle);
        CHANNEL.registerMessage(id++, ResourcePackListPacket.class,
                ResourcePackListPacket::encode, ResourcePackListPacket::decode, ResourcePackListPacket::handle);
        CHANNEL.registerMessage(id++, CheatDetectedPacket.class,
                CheatDetectedPacket::encode, CheatDetectedPacket::decode, CheatDetectedPacket::handle);
        CHANNEL.registerMessage(id++, LivesSyncPacket.class,
                LivesSyncPacket::encode, LivesSyncPacket::decode, LivesSyncPacket::handle);
        CHANNEL.registerMessage(id++, AmuletSyncPacket.class,
                AmuletSyncPacket::encode, AmuletSyncPacket::decode, AmuletSyncPacket::handle);
        CHANNEL.registerMessage(id++, AmuletSlotClickPacket.class,
                AmuletSlotClickPacket::encode, AmuletSlotClickPacket::decode, AmuletSlotClickPacket::handle);
        CHANNEL.registerMessage(id++, OpenClanGuiPacket.class,
                OpenClanGuiPacket::encode, OpenClanGuiPacket::decode, OpenClanGuiPacket::handle);
        CHANNEL.registerMessage(id++, LeftClickEmptyPacket.class,
                LeftClickEmptyPacket::encode, LeftClickEmptyPacket::decode, LeftClickEmptyPacket::handle);
    }

    /**
     * TRACKING_ENTITY_AND_SELF delivers to every client tracking this player and to the player's
     * own client, so everyone nearby sees the same amulet. Any exception from the send is dropped,
     * so a failed sync never reaches the caller.
     */
    public static void sendAmuletSync(ServerPlayer player, ItemStack amulet) {
        try {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new AmuletSyncPacket(player.m_20148_(), amulet));
        } catch (Exception ignored) {
        }
    }

    /**
     * Targets one viewer with another player's amulet, for example to fill in state for a client
     * that has just started tracking targetPlayerId.
     */
    public static void sendAmuletSyncTo(ServerPlayer viewer, UUID targetPlayerId, ItemStack amulet) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new AmuletSyncPacket(targetPlayerId, amulet));
        } catch (Exception ignored) {
        }
    }

    /**
     * Client-side helper. The flag is carried in the packet, but the server handler below does not
     * read it.
     */
    public static void sendAmuletSlotClick(boolean shiftClick) {
        try {
            CHANNEL.sendToServer(new AmuletSlotClickPacket(shiftClick));
        } catch (Exception ignored) {
        }
    }

    public static void sendLivesSync(ServerPlayer player, int lives) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LivesSyncPacket(lives));
        } catch (Exception ignored) {
        }
    }

    /**
     * This is the only send helper that logs a failure instead of dropping it silently, at debug
     * level.
     */
    public static void requestResourcePacks(ServerPlayer player) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RequestPacksPacket());
        } catch (Exception e) {
            AntiCheatMod.LOGGER.debug("[GrimForge] Fehler beim Senden von RequestPacksPacket: ", e);
        }
    }

    public static void sendCheatDetected(String detectionDetails) {
        try {
            CHANNEL.sendToServer(new CheatDetectedPacket(detectionDetails));
        } catch (Exception ignored) {
        }
    }
    /**
     * Carries no payload, so encode writes nothing and decode always builds a fresh instance.
     */
    public static class RequestPacksPacket {
        public static void encode(RequestPacksPacket packet, FriendlyByteBuf buf) {}

        public static RequestPacksPacket decode(FriendlyByteBuf buf) {
            return new RequestPacksPacket();
        }

        public static void handle(RequestPacksPacket packet, Supplier<NetworkEvent.Context> ctx) {
            // unsafeRunWhenOn runs the inner supplier only on the physical client, so
            // ClientPackMonitor is never loaded on a dedicated server.
            ctx.get().enqueueWork(() ->
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> ClientPackMonitor.sendPackListToServer()
                    )
            );
            ctx.get().setPacketHandled(true);
        }
    }
    /**
     * Each entry in packNames is one client-built string, and the server handler parses it as
     * described below.
     */
    public static class ResourcePackListPacket {
        private final List<String> packNames;

        public ResourcePackListPacket(List<String> packNames) {
            this.packNames = packNames;
        }

        public static void encode(ResourcePackListPacket packet, FriendlyByteBuf buf) {
            // The count is written before the names, so decode knows how many strings to read.
            // Both directions cap each string at 2048, and the two limits must stay equal.
            buf.writeInt(packet.packNames.size());
            for (String name : packet.packNames) {
                buf.m_130072_(name, 2048);
            }
        }

        public static ResourcePackListPacket decode(FriendlyByteBuf buf) {
            int size = buf.readInt();
            List<String> names = new ArrayList<>();
            // size comes straight from the buffer, so the loop runs exactly as many times as the
            // sender wrote.
            for (int i = 0; i < size; i++) {
                names.add(buf.m_130136_(2048));
            }
            return new ResourcePackListPacket(names);
        }

        public static void handle(ResourcePackListPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // Returns early, storing nothing, when there is no sender or when m_9232_ holds
                // for the sender.
                if (player == null || player.m_9232_()) return;

                String playerName = player.m_36316_().getName();
                GrimConfig config = GrimConfig.get();

                List<String> detectedPacks = new ArrayList<>();
                List<String> activePacksList = new ArrayList<>();
                List<String> availablePacksList = new ArrayList<>();

                // Entries arrive as "STATUS|id|title|description"
                for (String packEntry : packet.packNames) {
                    // A limit of 4 keeps any extra pipes inside the description. For example,
                    // "ACTIVE|xray|Xray Pack|a|b" gives status ACTIVE, id xray, title "Xray Pack"
                    // and description "a|b".
                    String[] parts = packEntry.split("\\|", 4);
                    String status = parts.length > 0 ? parts[0] : "UNKNOWN";
                    String packId = parts.length > 1 ? parts[1] : "";
                    String packTitle = parts.length > 2 ? parts[2] : "";

                    // Falls back from title to id to the raw entry. For example, an entry "foo"
                    // with no pipes has an empty id and title, so it is displayed as "foo", and
                    // since its status "foo" is not ACTIVE it lands in the available list.
                    String displayName = !packTitle.isEmpty() ? packTitle :
                            !packId.isEmpty() ? packId : packEntry;

                    if ("ACTIVE".equalsIgnoreCase(status)) {
                        activePacksList.add(displayName);
                    } else {
                        availablePacksList.add(displayName);
                    }

                    // All matching below runs on the whole lowercased entry, including id, title
                    // and description, so a pattern found anywhere in the text counts.
                    String packLower = packEntry.toLowerCase();

                    boolean isWhitelisted = false;
                    for (String w : config.getWhitelistedResourcePacks()) {
                        if (!w.isEmpty() && packLower.contains(w.toLowerCase())) {
                            isWhitelisted = true;
                            break;
                        }
                    }
                    // A whitelisted entry skips both ban checks but has already been added to the
                    // active or available list above, so it is still recorded.
                    if (isWhitelisted) continue;

                    // The first matching banned pattern ends this loop, so an entry adds at most
                    // one pattern-based detection. Empty patterns are skipped, because an empty
                    // string would be contained in every entry.
                    for (String banned : config.getBannedResourcePackPatterns()) {
                        if (banned.isEmpty()) continue;
                        if (packLower.contains(banned.toLowerCase())) {
                            String detection = displayName + " [" + status + "]";
                            // The contains check removes duplicates, so two entries with the same
                            // display name and status appear once in the message.
                            if (!detectedPacks.contains(detection)) {
                                detectedPacks.add(detection);
                            }
                            AntiCheatMod.LOGGER.warn("[GrimForge] BANNED RESOURCEPACK: '{}' bei Spieler {}",
                                    packEntry, playerName);
                            break;
                        }
                    }

                    // The hash check runs separately from the pattern check, so one entry can
                    // produce both a "[status]" detection and a "[HASH MATCH]" detection.
                    for (String hash : config.getBannedResourcePackHashes()) {
                        if (hash.isEmpty()) continue;
                        if (packLower.contains(hash.toLowerCase())) {
                            String detection = displayName + " [HASH MATCH]";
                            if (!detectedPacks.contains(detection)) {
                                detectedPacks.add(detection);
                            }
                            AntiCheatMod.LOGGER.warn("[GrimForge] BANNED RESOURCEPACK HASH: '{}' bei Spieler {}",
                                    hash, playerName);
                            break;
                        }
                    }
                }

                // The record is written before detections are checked, so a flagged player's pack
                // lists and timestamp are stored as well. Each report replaces both lists rather
                // than merging with earlier ones.
                PlayerDataStore.PlayerRecord record = PlayerDataStore.getOrCreate(
                        player.m_20148_(), playerName, "");
                record.activePacks = activePacksList;
                record.availablePacks = availablePacksList;
                record.lastUpdated = System.currentTimeMillis();

                if (!detectedPacks.isEmpty()) {
                    String packStr = String.join(", ", detectedPacks);

                    AntiCheatMod.LOGGER.warn("[GrimForge] *** XRAY RESOURCEPACK DETECTED ***");
                    AntiCheatMod.LOGGER.warn("[GrimForge]   Spieler: {}", playerName);
                    AntiCheatMod.LOGGER.warn("[GrimForge]   Packs: {}", packStr);

                    AntiCheatMod.LOGGER.info("[GrimForge] Resourcepack detection - Webhook deaktiviert");

                    // Reached only when at least one detection exists. The message lists every
                    // detection, joined with ", ".
                    player.f_8906_.m_9942_(Component.m_237113_(
                            "§c§lGrimForge AntiCheat\n\n" +
                                    "§fVerbotenes Resourcepack erkannt:\n" +
                                    "§e" + packStr + "\n\n" +
                                    "§7Entferne das Resourcepack und verbinde dich erneut."
                    ));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
    /**
     * Server-to-client message carrying the player's current lives count as a single int.
     */
    public static class LivesSyncPacket {
        private final int lives;

        public LivesSyncPacket(int lives) {
            this.lives = lives;
        }

        public static void encode(LivesSyncPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.lives);
        }

        public static LivesSyncPacket decode(FriendlyByteBuf buf) {
            return new LivesSyncPacket(buf.readInt());
        }

        public static void handle(LivesSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    // The static HUD field is updated even when f_91074_ is null, so the overlay
                    // has the value before the client's player object exists. The "MyLives" entry
                    // is written only when that object is present.
                    MyLivesHudOverlay.clientLives = packet.lives;
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.getPersistentData()
                                .m_128405_("MyLives", packet.lives);
                    }
                });
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class AmuletSyncPacket {
        private final UUID playerUuid;
        private final ItemStack amulet;

        public AmuletSyncPacket(UUID playerUuid, ItemStack amulet) {
            this.playerUuid = playerUuid;
            // A null amulet is replaced by ItemStack.f_41583_, so encode never receives null.
            // Because decode goes through this constructor too, both sides share the same rule.
            this.amulet = amulet != null ? amulet : ItemStack.f_41583_;
        }

        public static void encode(AmuletSyncPacket packet, FriendlyByteBuf buf) {
            buf.m_130077_(packet.playerUuid);
            buf.m_130055_(packet.amulet);
        }

        public static AmuletSyncPacket decode(FriendlyByteBuf buf) {
            // Reads the UUID before the stack, which matches the order encode writes them in.
            return new AmuletSyncPacket(buf.m_130259_(), buf.m_130267_());
        }

        public static void handle(AmuletSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> ClientAmuletStore.setClientAmulet(packet.playerUuid, packet.amulet)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static class AmuletSlotClickPacket {
        private final boolean shiftClick;

        public AmuletSlotClickPacket() { this(false); }

        public AmuletSlotClickPacket(boolean shiftClick) {
            this.shiftClick = shiftClick;
        }

        public static void encode(AmuletSlotClickPacket packet, FriendlyByteBuf buf) {
            buf.writeBoolean(packet.shiftClick);
        }

        public static AmuletSlotClickPacket decode(FriendlyByteBuf buf) {
            return new AmuletSlotClickPacket(buf.readBoolean());
        }

        /**
         * Acts on the sender's carried stack and the amulet slot that LifesaverSlotManager keeps.
         * Any carried item other than a LifeSaverItem or BROKEN_LIFESAVER falls through both
         * branches, leaving nothing changed.
         */
        public static void handle(AmuletSlotClickPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                ItemStack carried = player.f_36096_.m_142621_();
                ItemStack currentAmulet = LifesaverSlotManager.getAmulet(player);

                // In this branch the equipped amulet is moved onto carried and the slot is reset
                // to f_41583_, with the sound at pitch 1.0. If currentAmulet also satisfies
                // m_41619_, nothing happens.
                if (carried.m_41619_()) {
                    if (!currentAmulet.m_41619_()) {
                        player.f_36096_.m_142503_(currentAmulet);
                        LifesaverSlotManager.setAmulet(player, ItemStack.f_41583_);
                        player.m_6330_(SoundEvents.f_11675_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    }
                } else if (carried.m_41720_() instanceof LifeSaverItem
                        || carried.m_150930_(HeldenModItems.BROKEN_LIFESAVER.get())) {
                    // m_41620_(1) produces toEquip and can alter carried, which is why carried is
                    // tested again before the old amulet is returned.
                    ItemStack toEquip = carried.m_41620_(1);
                    if (!currentAmulet.m_41619_()) {
                        // The old amulet goes back onto carried in this case. Otherwise it goes to
                        // m_36054_, and m_36176_ is called only when that returns false.
                        if (carried.m_41619_()) {
                            player.f_36096_.m_142503_(currentAmulet);
                        } else if (!player.m_150109_().m_36054_(currentAmulet)) {
                            player.m_36176_(currentAmulet, false);
                        }
                    }
                    LifesaverSlotManager.setAmulet(player, toEquip);
                    // The higher pitch of 1.2 marks an equip, while 1.0 above marks taking the
                    // amulet off.
                    player.m_6330_(SoundEvents.f_11675_, SoundSource.PLAYERS, 1.0f, 1.2f);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static class CheatDetectedPacket {
        private final String details;

        /**
         * The no-argument form sends an empty detail string.
         */
        public CheatDetectedPacket() { this(""); }

        public CheatDetectedPacket(String details) {
            // Null details become an empty string, so encode always has a value to write within
            // its 2048 limit.
            this.details = details != null ? details : "";
        }

        public static void encode(CheatDetectedPacket packet, FriendlyByteBuf buf) {
            buf.m_130072_(packet.details, 2048);
        }

        public static CheatDetectedPacket decode(FriendlyByteBuf buf) {
            return new CheatDetectedPacket(buf.m_130136_(2048));
        }

        public static void handle(CheatDetectedPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // Uses the same early return as the pack handler: no action without a sender or
                // when m_9232_ holds for the sender.
                if (player == null || player.m_9232_()) return;

                String playerName = player.m_36316_().getName();
                String reason = packet.details;

                AntiCheatMod.LOGGER.error("[GrimForge] *** INJECTED CHEAT DETECTED ***");
                AntiCheatMod.LOGGER.error("[GrimForge]   Spieler: {}", playerName);
                AntiCheatMod.LOGGER.error("[GrimForge]   Details: {}", reason);

                AntiCheatMod.LOGGER.info("[GrimForge] Cheat detection - Webhook deaktiviert");

                if (player.m_20194_() != null) {
                    // Sends the alarm, including the client-supplied reason, to each online player
                    // for whom m_20310_(2) holds. The sender receives it too if they pass that
                    // check.
                    for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
                        if (p.m_20310_(2)) {
                            p.m_213846_(Component.m_237113_("§c§l[GrimForge ALARM] §e" + playerName + " §chat einen injizierten Cheat geladen! §7(" + reason + ")"));
                        }
                    }
                }

                // This message also shows the reason exactly as the client sent it.
                player.f_8906_.m_9942_(Component.m_237113_(
                        "§c§lGrimForge AntiCheat\n\n" +
                        "§fUnerlaubte Client-Injektion erkannt!\n" +
                        "§e" + reason + "\n\n" +
                        "§7Injektionen und Cheat-Clients sind strengstens verboten."
                ));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static void sendOpenClanGui() {
        try {
            CHANNEL.sendToServer(new OpenClanGuiPacket());
        } catch (Exception ignored) {
        }
    }

    /**
     * Carries no payload; the server opens the clan main menu for whoever sent it.
     */
    public static class OpenClanGuiPacket {
        public static void encode(OpenClanGuiPacket packet, FriendlyByteBuf buf) {}

        public static OpenClanGuiPacket decode(FriendlyByteBuf buf) {
            return new OpenClanGuiPacket();
        }

        public static void handle(OpenClanGuiPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // A missing sender is ignored, so no menu opens.
                if (player != null) {
                    ClanGui.openMainGui(player);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Forge raises LeftClickEmpty only on the client, so the click is sent to the server. */
    public static void sendLeftClickEmpty() {
        try {
            CHANNEL.sendToServer(new LeftClickEmptyPacket());
        } catch (Exception ignored) {
        }
    }

    public static class LeftClickEmptyPacket {
        public static void encode(LeftClickEmptyPacket packet, FriendlyByteBuf buf) {}

        public static LeftClickEmptyPacket decode(FriendlyByteBuf buf) {
            return new LeftClickEmptyPacket();
        }

        /** Raises the event on the server with the sender, where the control managers act on it. */
        public static void handle(LeftClickEmptyPacket packet, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork defers posting to the server's main thread, so event handlers run where
            // game state may be touched, not on the network thread.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
