// Stand-in for the game that loads GrimForge: a physical client with its integrated server, in one process.
package net.minecraft.client.main;

import ac.grimforge.anticheat.AntiCheatMod;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.UsernameCache;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.ConnectionData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.core.config.Configurator;

/**
 * Does the game's part and no more: makes the server with its three levels, loads the mod as Forge
 * would, then turns console lines (see README) into what the game would do and prints what the
 * players are shown, without colour codes. The working directory is the game directory.
 */
public class Main {
    public final MinecraftServer server = new MinecraftServer(Path.of("."));
    public final Minecraft client = new Minecraft();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public final List<KeyMapping> keys = new ArrayList<>();
    private final CommandSourceStack console = new CommandSourceStack(server);
    private final Map<ServerPlayer, AbstractContainerMenu> printedMenus = new HashMap<>();
    private final PrintStream out;

    /**
     * The args are ignored, and input comes line by line from standard input until it ends or a
     * line reads "quit", unlike Minecraft's own Main, which parses command-line options and opens
     * the game window.
     */
    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO);
        Main host = new Main(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            host.run(line);
        }
        host.stop();
    }

    /**
     * Unlike the game, which starts its integrated server only when a world is opened, the server,
     * its three levels and the mod all come up inside this constructor, before any line is read.
     */
    public Main(PrintStream out) throws Exception {
        this.out = out;
        for (var key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            server.levels.put(key, new ServerLevel(server, key));
        }
        ServerLifecycleHooks.setCurrentServer(server);
        FMLEnvironment.dist = net.minecraftforge.api.distmarker.Dist.CLIENT;
        ModList.get().add(AntiCheatMod.MODID, "1.0.0");

        new AntiCheatMod();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> subscriber : eventBusSubscribers()) {
            Mod.EventBusSubscriber target = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(target.value()).contains(FMLEnvironment.dist)) continue;
            (target.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        modBus.post(keyEvent);
        keys.addAll(keyEvent.mappings);
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new EntityRenderersEvent.AddLayers(Map.of("default", new PlayerRenderer(), "slim", new PlayerRenderer())));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        flush();
    }

    /** The classes of the mod that carry @Mod.EventBusSubscriber, found as Forge finds them: by scanning the mod's classes. */
    private static List<Class<?>> eventBusSubscribers() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        File root = new File(AntiCheatMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<File> todo = new ArrayList<>(List.of(new File(root, "ac")));
        while (!todo.isEmpty()) {
            File f = todo.remove(todo.size() - 1);
            File[] children = f.listFiles();
            if (children != null) todo.addAll(Arrays.asList(children));
            else if (f.getName().endsWith(".class")) {
                String name = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, Main.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) found.add(c);
            }
        }
        return found;
    }

    /** Runs one console line, then prints what it showed. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (line.isBlank()) return;
            int colon = line.indexOf(": ");
            if (colon > 0 && !w[0].equals("join")) {
                String who = line.substring(0, colon).trim();
                String text = line.substring(colon + 2);
                if (who.equals("console")) command(commands, text, console, "console");
                else if (who.equals("client")) command(clientCommands, text, console, "client");
                else if (text.startsWith("/")) command(commands, text, new CommandSourceStack(player(who)), who);
                else chat(player(who), text);
                return;
            }
            switch (w[0]) {
                case "join" -> join(w[1], Arrays.asList(w).subList(2, w.length));
                case "leave" -> leave(player(w[1]));
                case "op" -> player(w[1]).permissionLevel = 4;
                case "press" -> press(w[1]);
                case "click" -> {
                    ServerPlayer p = player(w[1]);
                    String how = w.length > 3 ? w[3] : "left";
                    // As the game's click handler: a menu that is no longer valid takes no clicks.
                    if (p.f_36096_.m_6875_(p)) p.f_36096_.m_150399_(Integer.parseInt(w[2]), how.equals("right") ? 1 : 0,
                            how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, p);
                }
                case "attack" -> attack(player(w[1]), player(w[2]), w.length > 3 ? Float.parseFloat(w[3]) : 1.0F);
                case "move" -> player(w[1]).m_6021_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                case "break" -> breakBlock(player(w[1]), new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])));
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                default -> out.println("Unbekannte Eingabe: " + line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Fehler: " + e.getMessage());
        } finally {
            flush();
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.playerList.m_11255_(name);
        if (p == null) throw new IllegalArgumentException("Spieler " + name + " ist nicht online");
        return p;
    }

    private void command(CommandDispatcher<CommandSourceStack> dispatcher, String text, CommandSourceStack source, String who) {
        try {
            dispatcher.execute(text.startsWith("/") ? text.substring(1) : text, source);
        } catch (CommandSyntaxException e) {
            out.println("[" + who + "] " + e.getMessage());
        }
    }

    /** A player connects: banned profiles are refused, as the game does, before the mod hears of it. */
    public ServerPlayer join(String name, List<String> modIds) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (server.playerList.m_11255_(name) != null) {
            out.println("[" + name + "] ist bereits online");
            return null;
        }
        UserBanListEntry ban = server.playerList.bans.entries.get(profile.getId());
        if (ban != null) {
            out.println("[" + name + "] Verbindung abgelehnt: " + strip(String.valueOf(ban.reason)));
            return null;
        }
        // Without mod ids the client is one of this game's own; a client whose mod list leaves a mod out lacks its channels.
        Map<ResourceLocation, String> channels = new LinkedHashMap<>(NetworkRegistry.buildChannelVersions());
        if (!modIds.isEmpty()) channels.keySet().removeIf(channel -> !modIds.contains(channel.m_135827_()));
        if (!NetworkRegistry.validateClientChannels(channels).isEmpty()) {
            out.println("[" + name + "] Verbindung abgelehnt: Connection closed - mismatched mod channel list");
            return null;
        }
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        // The player is placed on the surface at block 0,0 rather than at a saved position or the
        // world spawn, because no position is kept in the player file here.
        player.m_6021_(0.5, overworld.m_6924_(Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        server.profileCache.add(profile);
        UsernameCache.setUsername(profile.getId(), name);
        NetworkHooks.setConnectionData(player.f_8906_.f_9742_, new ConnectionData(new ArrayList<>(modIds), channels));
        loadPlayerFile(player);
        server.playerList.players.add(player);
        if (!overworld.entities.contains(player)) overworld.entities.add(player);
        if (client.f_91074_ == null) {
            client.f_91073_ = new ClientLevel(Level.f_46428_);
            client.f_91074_ = new LocalPlayer(client.f_91073_, profile);
        } else if (client.f_91074_.m_20148_().equals(player.m_20148_())) {
            client.f_91074_.connection = new ClientPacketListener(); // this client connects again
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (ServerPlayer other : server.playerList.players) {
            if (other == player || other.level != player.level) continue;
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
        // Only the 3x3 chunks around the player are sent, where the game sends every chunk within
        // the view distance; >> 4 turns a block coordinate into its chunk with floor division,
        // e.g. x = 37 gives chunk 2 and chunks 1 to 3 are sent, while x = -1 gives chunk -1.
        int cx = player.m_20183_().m_123341_() >> 4, cz = player.m_20183_().m_123343_() >> 4;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(overworld.m_6325_(x, z), overworld.m_5518_(), null, null));
            }
        }
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayerFile(player);
        server.playerList.players.remove(player);
        player.level.entities.remove(player);
        printedMenus.remove(player);
        if (client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_())) client.f_91074_.connection = null;
    }

    /** The game's player file: world/playerdata/<uuid>.dat. */
    private File playerFile(UUID id) {
        return new File(server.m_129843_(LevelResource.f_78176_).toFile(), id + ".dat");
    }

    /** As the game saves a leaving player: inventory (slots as the game numbers them), ender chest and Forge's data. */
    private void savePlayerFile(ServerPlayer player) {
        // Only inventory, ender chest and ForgeData are written, not position, health or the rest
        // of a game player file; slots map 0–35 as they are, 36–39 to 100–103 and 40 to 150, e.g.
        // index 38 is saved as 102.
        ListTag inventory = new ListTag(), enderItems = new ListTag();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            addSlot(inventory, i < 36 ? i : i < 40 ? 100 + i - 36 : 150, player.m_150109_().m_8020_(i));
        }
        for (int i = 0; i < player.m_36327_().m_6643_(); i++) addSlot(enderItems, i, player.m_36327_().m_8020_(i));
        CompoundTag data = new CompoundTag();
        data.m_128365_("Inventory", inventory);
        data.m_128365_("EnderItems", enderItems);
        data.m_128365_("ForgeData", player.persistentData.copy());
        File file = playerFile(player.m_20148_());
        file.getParentFile().mkdirs();
        try {
            NbtIo.m_128944_(data, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addSlot(ListTag list, int slot, ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag tag = new CompoundTag();
        tag.m_128344_("Slot", (byte) slot);
        list.add(stack.m_41739_(tag));
    }

    /** As the game loads a joining player: what the player file holds, written at logout or edited offline. */
    private void loadPlayerFile(ServerPlayer player) {
        File file = playerFile(player.m_20148_());
        if (!file.exists()) return;
        try {
            CompoundTag data = NbtIo.m_128937_(file);
            ListTag inventory = data.m_128437_("Inventory", 10), enderItems = data.m_128437_("EnderItems", 10);
            for (int i = 0; i < inventory.size(); i++) {
                int slot = inventory.m_128728_(i).m_128445_("Slot") & 255;
                int index = slot < 36 ? slot : slot >= 100 && slot < 104 ? 36 + slot - 100 : 40;
                player.m_150109_().m_6836_(index, ItemStack.m_41712_(inventory.m_128728_(i)));
            }
            for (int i = 0; i < enderItems.size(); i++) {
                player.m_36327_().m_6836_(enderItems.m_128728_(i).m_128445_("Slot") & 255, ItemStack.m_41712_(enderItems.m_128728_(i)));
            }
            CompoundTag forgeData = data.m_128469_("ForgeData");
            for (String key : forgeData.m_128431_()) player.persistentData.m_128365_(key, forgeData.m_128423_(key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void chat(ServerPlayer player, String text) {
        ServerChatEvent event = new ServerChatEvent(player, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        server.playerList.m_240416_(Component.m_237113_("<" + player.m_36316_().getName() + "> ").m_7220_(event.getMessage()), false);
    }

    private void press(String key) {
        KeyMapping mapping = keys.stream().filter(k -> k.getName().endsWith(key)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Keine Taste " + key));
        mapping.press();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One player hits another: the events in the game's order, then the damage, and death with its drops. */
    public void attack(ServerPlayer attacker, ServerPlayer target, float damage) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(attacker, target))) return;
        DamageSource source = new DamageSource("player", attacker, attacker);
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(target, source))) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, source))) return;
        // LivingHurtEvent carries no amount here, and nothing lowers the damage between it and
        // LivingDamageEvent, whereas the game reduces it at that point for armour and effects.
        LivingDamageEvent damageEvent = new LivingDamageEvent(target, source, damage);
        if (MinecraftForge.EVENT_BUS.post(damageEvent) || damageEvent.getAmount() <= 0) return;
        target.m_6469_(source, damageEvent.getAmount());
        if (target.m_21223_() <= 0 && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(target, source))) {
            die(target, source);
        }
    }

    /** Death of a player: the inventory drops (unless a listener takes them), then the respawn as a new player object. */
    private void die(ServerPlayer dead, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        var inventory = dead.m_150109_();
        // Every slot is emptied and dropped with no keepInventory check, which the game makes
        // before dropping a dead player's items.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) drops.add(new ItemEntity(dead.level, dead.x, dead.y, dead.z, stack));
            inventory.m_6836_(i, ItemStack.f_41583_);
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(dead, drops))) {
            drops.forEach(drop -> dead.level.m_7967_(drop));
        }
        if (dead.m_9232_()) return; // kicked while dying (e.g. banned): no respawn, the connection is gone
        // The new player object replaces the dead one at once, with no death screen and no wait
        // for the client's respawn request as in the game.
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        ServerPlayer respawned = new ServerPlayer(server, overworld, dead.m_36316_(), dead.f_8906_.f_9742_);
        respawned.permissionLevel = dead.permissionLevel;
        respawned.m_6021_(0.5, overworld.m_6924_(Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        dead.level.entities.remove(dead);
        overworld.entities.add(respawned);
        server.playerList.players.set(server.playerList.players.indexOf(dead), respawned);
        flushPlayer(dead, dead.m_36316_().getName());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, dead));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player))) return;
        level.m_46961_(pos, false);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, pos));
    }

    /** n game ticks: start and end phases of the server, its players, its living entities and the client. */
    public void tick(int n) {
        // Ticks run only when a "tick" line asks for them, not twenty times a second as the game's
        // server loop runs them.
        for (int i = 0; i < n; i++) {
            server.tickCount++;
            for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                post(new TickEvent.ServerTickEvent(phase, server));
                for (ServerPlayer p : List.copyOf(server.playerList.players)) post(new TickEvent.PlayerTickEvent(phase, p));
                if (phase == TickEvent.Phase.START) {
                    for (ServerLevel level : server.levels.values()) {
                        for (Entity e : List.copyOf(level.entities)) {
                            if (!e.removed) e.f_19797_++; // tickCount, as the level's entity tick counts it
                            if (e instanceof LivingEntity living && !e.removed) post(new LivingEvent.LivingTickEvent(living));
                        }
                    }
                    disconnectKicked(); // players kicked so far leave before the queued tasks drop them from the list
                    server.runPendingTasks();
                }
                post(new TickEvent.ClientTickEvent(phase));
            }
            disconnectKicked();
        }
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    /** Players the mod disconnected leave the game: the logout event as for any other leave. */
    private void disconnectKicked() {
        for (ServerPlayer p : List.copyOf(server.playerList.players)) {
            if (p.f_8906_.disconnectReason != null) {
                flushPlayer(p, p.m_36316_().getName());
                out.println("[" + p.m_36316_().getName() + "] Verbindung getrennt: " + strip(p.f_8906_.disconnectReason.getString()));
                leave(p);
            }
        }
    }

    /** Prints and forgets what everyone was shown since the last line, and each newly opened menu with its slots. */
    public void flush() {
        disconnectKicked();
        console.shown.forEach(s -> out.println("[console] " + strip(s)));
        console.shown.clear();
        for (ServerPlayer p : server.playerList.players) flushPlayer(p, p.m_36316_().getName());
        if (client.f_91074_ != null) {
            client.f_91074_.shown.forEach(s -> out.println("[client] " + strip(s)));
            client.f_91074_.shown.clear();
        }
    }

    private void flushPlayer(ServerPlayer p, String name) {
        p.shown.forEach(s -> out.println("[" + name + "] " + strip(s)));
        p.shown.clear();
        if (p.f_36096_ != p.f_36095_ && printedMenus.get(p) != p.f_36096_) {
            for (Slot slot : p.f_36096_.slots) {
                ItemStack stack = slot.getItem();
                if (slot.container == p.m_150109_() || stack.m_41619_()) continue;
                out.println("[" + name + "]   slot " + slot.index + ": " + stack.m_41720_().getId().m_135815_() + " x" + stack.m_41613_()
                        + " (" + strip(stack.m_41786_().getString()) + ")");
            }
        }
        printedMenus.put(p, p.f_36096_);
    }

    private static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    /** The server stops. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        flush();
    }
}
