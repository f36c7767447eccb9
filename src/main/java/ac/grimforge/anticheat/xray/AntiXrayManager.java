/*
 * Hides buried ores from clients in one of two config-selected modes, and traps players who mine
 * fake ores. In mode 1, a per-player Netty handler added at login rebuilds each outgoing chunk
 * packet after briefly swapping fully enclosed hidden blocks for replacements, then puts the real
 * blocks back. Block breaks and neighbour updates resend the real states nearby. In mode 2, a
 * server tick places fake ores around low players and records the replaced state in FAKE_ORES, so
 * that breaking one raises a violation and the server stop restores the rest.
 */
package ac.grimforge.anticheat.xray;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * AntiXrayManager – Unified Anti-XRay Engine
 *
 * Unterstützt:
 *  - Engine Modus 1 (LowMemory): Interceptor das Paketdaten On-The-Fly modifiziert
 *  - Engine Modus 2 (Modern): Server-seitige Spawnerei von Fake-Ore Blöcken
 */
public class AntiXrayManager {

    /**
     * Maps each placed fake ore's dimension and position to the block state it replaced; entries
     * leave the map when the trap is mined or when the server stops.
     */
    private static final Map<GlobalPos, BlockState> FAKE_ORES = new ConcurrentHashMap<>();
    /**
     * Per-UUID count of fake ores mined; in this class entries are only added or raised, never
     * removed, so counts last until the process ends.
     */
    private static final Map<UUID, Integer> PLAYER_VIOLATIONS = new ConcurrentHashMap<>();
    /**
     * Handler name installed per player at login, so logout can remove the same pipeline entry.
     */
    private static final Map<UUID, String> PACKET_HANDLERS = new ConcurrentHashMap<>();
    /**
     * Counts only the END-phase server ticks seen while mode 2 is enabled, so the every-100-ticks
     * cadence pauses while the engine is off.
     */
    private static int tickCounter = 0;

    public static void register() {
        // Config initial laden
        AntiXrayConfig.load();
        // An instance is registered because the @SubscribeEvent handlers below are instance
        // methods.
        MinecraftForge.EVENT_BUS.register(new AntiXrayManager());
        AntiCheatMod.LOGGER.info("[GrimForge] Anti-Xray Engine registriert (Modus: {}, Versteckte Erze: {})",
                AntiXrayConfig.get().engineMode, AntiXrayConfig.get().hiddenBlocks.size());
    }

    // ═══════════════════════════════════════════════════════════════════
    //  PACKET INTERCEPTOR & MODUS 1 (LOW MEMORY)
    // ═══════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Nur im Modus 1 installieren!
        if (!AntiXrayConfig.get().enabled || AntiXrayConfig.get().engineMode != 1) return;

        try {
            Connection connection = player.f_8906_.f_9742_;
            Channel channel = connection.channel();

            // The UUID suffix keeps names unique per player, since Netty pipeline names must be
            // unique within a channel.
            String handlerName = "grimforge_antixray_" + player.m_20148_();
            // Stored before installation, so a failed install leaves a name that logout checks
            // against the pipeline before removing.
            PACKET_HANDLERS.put(player.m_20148_(), handlerName);

            // A leftover handler with this name would make addBefore throw on the duplicate name,
            // so it is dropped first.
            if (channel.pipeline().get(handlerName) != null) {
                channel.pipeline().remove(handlerName);
            }

            // Placed next to the pipeline entry named "packet_handler", so outgoing game packets
            // pass through this write override before reaching the socket.
            channel.pipeline().addBefore("packet_handler", handlerName, new ChannelDuplexHandler() {
                @Override
                public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                    // Only while the engine is on in mode 1, so /antixray disable or mode 2 takes
                    // effect for players already online.
                    if (msg instanceof ClientboundLevelChunkWithLightPacket chunkPacket
                            && AntiXrayConfig.get().enabled && AntiXrayConfig.get().engineMode == 1) {
                        // The config is rechecked per packet, so toggling the mode affects
                        // connections that already have the handler; otherwise the original packet
                        // passes through untouched.
                        msg = obfuscateChunkPacket(player, chunkPacket);
                    }
                    super.write(ctx, msg, promise);
                }
            });

            AntiCheatMod.LOGGER.debug("[GrimForge] Anti-Xray Packet-Interceptor für {} installiert",
                    player.m_36316_().getName());

            if (AntiXrayConfig.get().debugLogging) {
                player.m_213846_(Component.m_237113_("§a[GrimForge] Anti-XRay aktiviert (Event-basiert)"));
            }

        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Installieren des Anti-Xray Interceptors für {}: {}",
                    player.m_36316_().getName(), e.getMessage());
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String handlerName = PACKET_HANDLERS.remove(player.m_20148_());
        if (handlerName != null) {
            try {
                Connection connection = player.f_8906_.f_9742_;
                Channel channel = connection.channel();
                if (channel != null && channel.pipeline().get(handlerName) != null) {
                    channel.pipeline().remove(handlerName);
                }
            } catch (Exception e) {
                AntiCheatMod.LOGGER.warn("[GrimForge] Fehler beim Entfernen des Interceptors: {}", e.getMessage());
            }
        }
    }

    /**
     * Wird für ein ausgehendes ClientboundLevelChunkWithLightPacket aufgerufen.
     * Klont den Chunk nicht, sondern tauscht die Erz-Blöcke kurz in der Paletten-Section
     * des Chunks aus, baut daraus das Paket und stellt die echten Blöcke wieder her (LowMemory Engine)
     */
    private static ClientboundLevelChunkWithLightPacket obfuscateChunkPacket(ServerPlayer player, ClientboundLevelChunkWithLightPacket original) {
        try {
            ServerLevel level = player.m_284548_();
            int chunkX = original.m_195717_();
            int chunkZ = original.m_195718_();
            // The packet is rebuilt from the server's live chunk at the packet's coordinates, not
            // from the packet's own data.
            LevelChunk chunk = level.m_6325_(chunkX, chunkZ);

            LevelChunkSection[] sections = chunk.m_7103_();
            boolean modified = false;
            List<Runnable> restore = new ArrayList<>();

            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                LevelChunkSection section = sections[sectionIndex];
                // Null sections and those for which m_188008_ returns true are skipped; every
                // other section sets modified, even if nothing in it was swapped.
                if (section == null || section.m_188008_()) continue;

                // Modifiziere die Blöcke Direkt (Low-Memory)
                obfuscateSection(level, chunk, sectionIndex, restore);
                modified = true;
            }

            if (modified && AntiXrayConfig.get().debugLogging) {
                AntiCheatMod.LOGGER.info("[GrimForge] Chunk [{}, {}] obfusciert für {} (Erze versteckt)",
                        chunkX, chunkZ, player.m_36316_().getName());
            }
            // A new packet is built only when at least one block was swapped; the debug log above
            // follows modified instead, so it can fire without any swap.
            if (!restore.isEmpty()) {
                try {
                    // The packet must be built while the replacements sit in the live chunk; the
                    // finally block then runs every restore closure even if construction throws,
                    // returning the real ores to the world.
                    return new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null);
                } finally {
                    restore.forEach(Runnable::run);
                }
            }

        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Fehler beim Obfuscieren von Chunk-Packet: {}", e.getMessage());
        }
        // Without a hidden ore (or on an error) the packet goes out unchanged.
        return original;
    }

    /**
     * Tauscht vergrabene geschützte Erze gegen Standardblöcke aus (Echtzeit im LevelChunkSection)
     */
    private static void obfuscateSection(Level level, LevelChunk chunk, int sectionIndex, List<Runnable> restore) {
        // Reads the section from the chunk again instead of taking it as a parameter, so the
        // deprecated helper below can call this with only an index.
        LevelChunkSection section = chunk.m_7103_()[sectionIndex];
        if (section == null || section.m_188008_()) return;

        PalettedContainer<BlockState> states = section.m_63019_();
        boolean isNether = level.m_46472_().m_135782_().m_135815_().contains("nether");
        // Sections are 16 blocks tall, so with a base of -64 from m_141937_, index 5 starts at -64
        // + 80 = 16.
        int sectionMinY = chunk.m_141937_() + (sectionIndex * 16);

        AntiXrayConfig cfg = AntiXrayConfig.get();

        // Optimization: Only check sections below maxBlockHeight
        if (sectionMinY > cfg.maxBlockHeight) return;

        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    BlockState state = states.m_63087_(x, y, z);
                    if (cfg.isHiddenBlock(state.m_60734_())) {
                        // The chunk coordinate shifted left by 4 is its first block column, so
                        // chunk 3 with local x 5 gives 48 + 5 = 53.
                        int worldX = (chunk.m_7697_().f_45578_ << 4) + x;
                        int worldY = sectionMinY + y;
                        int worldZ = (chunk.m_7697_().f_45579_ << 4) + z;
                        BlockPos worldPos = new BlockPos(worldX, worldY, worldZ);

                        // Ores touching any non-occluding neighbour stay visible, since the player
                        // could see them anyway.
                        if (isFullyEnclosed(level, worldPos)) {
                            BlockState replacement = cfg.getRandomReplacement(worldY, isNether);
                            // Block in der Palette tauschen; restore setzt das echte Erz zurück
                            int lx = x, ly = y, lz = z;
                            // The restore closure is queued before the swap and writes the exact
                            // original state back, including its properties.
                            restore.add(() -> states.m_156470_(lx, ly, lz, state));
                            states.m_156470_(x, y, z, replacement);
                        }
                    }
                }
            }
        }
    }

    /**
     * Air never occludes; the lava case applies only when lavaObscures is set; the remaining
     * outcome comes from the state's own checks.
     */
    public static boolean isOccluding(BlockGetter level, BlockPos pos, BlockState state) {
        if (state.m_60795_()) return false;
        if (state.m_60815_()) return true;
        if (AntiXrayConfig.get().lavaObscures && state.m_60713_(Blocks.f_49991_)) return true;
        return state.m_280296_();
    }

    /**
     * Checks all six faces and returns false at the first neighbour that does not occlude, so a
     * block is enclosed only if every face is covered.
     */
    public static boolean isFullyEnclosed(Level level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(dir);
            BlockState neighborState = level.m_8055_(neighborPos);
            if (!isOccluding(level, neighborPos, neighborState)) {
                return false;
            }
        }
        return true;
    }

    /** Obfusciert die Section und gibt ihre Palette zurück */
    @Deprecated
    public static PalettedContainer<BlockState> createObfuscatedSection(Level level, LevelChunk chunk, int sectionIndex) {
        // The restore list is thrown away, so the swapped blocks stay in the live section after
        // this returns.
        obfuscateSection(level, chunk, sectionIndex, new ArrayList<>());
        return chunk.m_7103_()[sectionIndex].m_63019_();
    }

    /**
     * Resends the real state of each hidden block in a cube around the centre, undoing any
     * replacement the client received; radius 2 checks 5 × 5 × 5 − 1 = 124 positions.
     */
    public static void revealAdjacentOres(ServerLevel level, BlockPos centerPos) {
        int radius = AntiXrayConfig.get().updateRadius;
        AntiXrayConfig cfg = AntiXrayConfig.get();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;

                    BlockPos targetPos = centerPos.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(targetPos);

                    if (cfg.isHiddenBlock(state.m_60734_())) {
                        ClientboundBlockUpdatePacket packet = new ClientboundBlockUpdatePacket(targetPos, state);
                        // The update goes to each player in the list the chunk map returns for the
                        // target's chunk, and one packet is built per hidden block found.
                        level.m_7726_().f_8325_.m_183262_(
                                level.m_46745_(targetPos).m_7697_(), false
                        ).forEach(p -> p.f_8906_.m_9829_(packet));
                    }
                }
            }
        }
    }

    /**
     * HIGHEST priority makes the trap check and reveal run before other listeners can cancel or
     * change the break.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos pos = event.getPos();
        GlobalPos fakePos = GlobalPos.m_122643_(level.m_46472_(), pos);

        // Neighboring Ores sofort für diesen Modus aufdecken
        if (AntiXrayConfig.get().enabled && AntiXrayConfig.get().engineMode == 1) {
            // Reveals ores in the radius around the broken block, since removing it may uncover
            // them.
            revealAdjacentOres(level, pos);
        }

        // Modern Mode / Fake-Ore-Trap Logik
        if (FAKE_ORES.containsKey(fakePos)) {
            // The break is cancelled, yet the block is set directly below, so the fake ore
            // vanishes without the normal break handling.
            event.setCanceled(true);
            // Removing the entry also drops the stored original, so this position is not restored
            // at shutdown and keeps the block set below.
            FAKE_ORES.remove(fakePos);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);

            UUID uuid = player.m_20148_();
            // The first trap mined gives 1; the count is per UUID, so it survives relogging.
            int violations = PLAYER_VIOLATIONS.getOrDefault(uuid, 0) + 1;
            PLAYER_VIOLATIONS.put(uuid, violations);

            String playerName = player.m_36316_().getName();
            String locStr = "X: " + pos.m_123341_() + " Y: " + pos.m_123342_() + " Z: " + pos.m_123343_();

            AntiCheatMod.LOGGER.warn("[GrimForge] *** X-RAY FAKE ORE TRIGGERED ***");
            AntiCheatMod.LOGGER.warn("[GrimForge]   Spieler: {} | Pos: {} | Vergehen: {}", playerName, locStr, violations);

            for (ServerPlayer admin : level.m_7654_().m_6846_().m_11314_()) {
                // Only players passing m_20310_(2) receive the chat alert; everyone else sees
                // nothing.
                if (admin.m_20310_(2)) {
                    admin.m_213846_(Component.m_237113_(
                            "§c§l[GrimForge] §e" + playerName + " §chat ein verstecktes Fake-Erz bei §b[" + locStr + "] §cabgebaut! (X-Ray Verdacht #" + violations + ")"
                    ));
                }
            }

            DiscordWebhook.send(
                    GrimConfig.get().getWebhookUrl(),
                    playerName,
                    "X-Ray Fake Ore Trap ausgelöst bei " + locStr + " (Vergehen #" + violations + ")"
            );
        }
    }

    // ════════════════════════════════════════════════════════════════
    //  NEIGHBOUR UPDATES (Für sofortige Terrain-Aufdeckung in Modus 1)
    // ════════════════════════════════════════════════════════════════

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // LOWEST priority lets other listeners act on the neighbour update first; in mode 1 each
        // such update re-sends nearby hidden blocks.
        if (!AntiXrayConfig.get().enabled || AntiXrayConfig.get().engineMode != 1) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        revealAdjacentOres(level, event.getPos());
    }

    // ═══════════════════════════════════════════════════════════════════
    //  GHOST-ORE GENERATOR (MODUS 2 / MODERN MODE)
    // ═══════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Fake ores are tracked in memory only, so the replaced blocks are put back before the
        // world is saved; otherwise the traps would stay as real ores after a restart.
        FAKE_ORES.forEach((fakePos, original) -> {
            // Entries from a dimension the server no longer returns are skipped, and the map is
            // cleared either way.
            ServerLevel level = event.getServer().m_129880_(fakePos.m_122640_());
            if (level != null) level.m_7731_(fakePos.m_122646_(), original, 2);
        });
        FAKE_ORES.clear();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The START phase is ignored so each server tick counts only once.
        if (event.phase != TickEvent.Phase.END) return;
        
        if (!AntiXrayConfig.get().enabled || AntiXrayConfig.get().engineMode != 2) return;

        tickCounter++;
        // In Modus 2 alle 100 Ticks
        if (tickCounter % 100 != 0) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Only players below Y 55 that fail both m_7500_ and m_5833_ get fake ores, within a
            // 24-block horizontal radius.
            if (player.m_20186_() < 55 && !player.m_7500_() && !player.m_5833_()) {
                generateFakeOresAround(player.m_284548_(), player.m_20183_(), 24);
            }
        }
    }

    /**
     * Spawned effizient Fake-Erze
     */
    public static int generateFakeOresAround(ServerLevel level, BlockPos center, int radius) {
        if (!AntiXrayConfig.get().enabled || level == null) return 0;

        int spawned = 0;
        java.util.Random rand = new java.util.Random();

        int minX = center.m_123341_() - radius;
        int maxX = center.m_123341_() + radius;
        // With a base of -64 and a centre at Y 30, minY is max(-59, 15) = 15 and maxY is min(60,
        // 45) = 45, so Y never exceeds 60.
        int minY = Math.max(level.m_141937_() + 5, center.m_123342_() - 15);
        int maxY = Math.min(60, center.m_123342_() + 15);
        int minZ = center.m_123343_() - radius;
        int maxZ = center.m_123343_() + radius;

        // Samples a 3-block grid; radius 24 gives 17 values per horizontal axis and, for Y 15 to
        // 45, 11 heights, so 3179 candidates.
        for (int x = minX; x <= maxX; x += 3) {
            for (int z = minZ; z <= maxZ; z += 3) {
                for (int y = minY; y <= maxY; y += 3) {
                    // nextInt(10) returns 0 to 9 and only 0, 1 and 2 pass, so about 30% of
                    // candidates, roughly 950 of 3179, go on.
                    if (rand.nextInt(10) > 2) continue; // Zufällig 30%

                    BlockPos pos = new BlockPos(x, y, z);
                    // Skips positions already holding a fake ore, so the original stored there is
                    // not overwritten by the fake ore's state.
                    if (FAKE_ORES.containsKey(GlobalPos.m_122643_(level.m_46472_(), pos))) continue;

                    BlockState state = level.m_8055_(pos);
                    // Only these five block types may be replaced; any other block, including
                    // existing ores, is left alone.
                    if (!state.m_60713_(Blocks.f_50069_) && !state.m_60713_(Blocks.f_152550_) && !state.m_60713_(Blocks.f_50134_)
                            && !state.m_60713_(Blocks.f_152496_) && !state.m_60713_(Blocks.f_50334_)) {
                        continue;
                    }

                    if (isFullyEnclosed(level, pos)) {
                        BlockState fakeOre;
                        // Below Y 0 one of two blocks is chosen at random; at Y 0 or above, a
                        // dimension path containing "nether" gets a single fixed block and other
                        // dimensions one of two at random.
                        if (y < 0) {
                            fakeOre = rand.nextBoolean() ? Blocks.f_152474_.m_49966_() : Blocks.f_152479_.m_49966_();
                        } else {
                            if (level.m_46472_().m_135782_().m_135815_().contains("nether")) {
                                fakeOre = Blocks.f_50722_.m_49966_();
                            } else {
                                fakeOre = rand.nextBoolean() ? Blocks.f_50089_.m_49966_() : Blocks.f_50264_.m_49966_();
                            }
                        }

                        level.m_7731_(pos, fakeOre, 2);
                        // Stores the replaced state, not the fake ore, so a trap break or shutdown
                        // can put the original back.
                        FAKE_ORES.put(GlobalPos.m_122643_(level.m_46472_(), pos.m_7949_()), state); // original
                        spawned++;
                    }
                }
            }
        }
        // Returns how many blocks were replaced; the tick handler ignores this count.
        return spawned;
    }
}
