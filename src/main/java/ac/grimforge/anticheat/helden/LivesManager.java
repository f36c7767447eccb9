/*
 * Tracks a per-player life count capped at MAX_LIVES, keyed by UUID in an in-memory map that is
 * read once at registration and written in full to a JSON file on each change. Forge event
 * handlers drive the count: logins sync or ban, clones and respawns carry it over, and deaths in
 * combat cost one life unless a LifeSaverItem is found and consumed. Logging out while in combat
 * also costs one life. Every change goes through setLives or setOfflineLives, which clamp the
 * value, update the map and save; setLives also mirrors the value into the player's persistent
 * data, pushes it to the client and refreshes the tab name. Reaching zero adds a ban entry, and
 * admin commands set, add or restore lives by name, falling back to a name cache and then the
 * server's profile cache for offline players.
 */
package ac.grimforge.anticheat.helden;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.combat.CombatManager;
import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.helden.sound.HeldenSounds;
import ac.grimforge.anticheat.network.NetworkHandler;
import ac.grimforge.anticheat.rank.RankManager;
import ac.grimforge.anticheat.util.GrimForgePaths;
import ac.grimforge.anticheat.vanish.VanishManager;
import ac.grimforge.anticheat.webhook.DiscordWebhook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Manages the custom "Hero Attack" lives system and persistence.
 */
public class LivesManager {

    /**
     * Key in the player's persistent data that mirrors the map value; getLives reads it only when
     * the map has no entry for the UUID, so after a load from file the map wins over a stale tag.
     */
    public static final String LIVES_TAG = "MyLives";
    /**
     * Stored in persistent data, not in the lives file, so the welcome message goes out only while
     * a player's data lacks this flag.
     */
    public static final String FIRST_JOIN_TAG = "HeldenFirstJoin";
    /**
     * Upper bound for every clamp, default for unknown players, top of the /setlives and /addlives
     * argument ranges, and the value /revive restores.
     */
    public static final int MAX_LIVES = 3;

    // Ban reason, also shown as the disconnect message
    public static final String BAN_REASON =
            "§c[Hero Attack]\n\n"
          + "§fDu hast alle Herzen verloren und bist damit aus dem Projekt ausgeschieden!\n"
          + "§7Danke fürs Mitspielen.";

    /**
     * Holds only PERSISTENT_LIVES; names are never written, so NAME_TO_UUID starts empty after
     * each restart.
     */
    private static final File FILE = GrimForgePaths.getFile("grimforge_helden_lives.json");
    /**
     * Pretty printing keeps the saved UUID-to-lives map readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Main store of lives, keyed by UUID; as a ConcurrentHashMap it rejects null keys and values,
     * so only real UUIDs and integer counts go in.
     */
    private static final Map<UUID, Integer> PERSISTENT_LIVES = new ConcurrentHashMap<>();
    /**
     * Maps a lowercased player name to a UUID; filled on join and by setLives and setOfflineLives,
     * and read by the admin commands to reach offline players before they ask the profile cache.
     */
    private static final Map<String, UUID> NAME_TO_UUID = new ConcurrentHashMap<>();

    /**
     * Register lives manager and load persistent data.
     */
    public static void register() {
        // Loading first means the map already holds file data when the first event handler reads
        // it; a missing file leaves the map empty.
        load();
        // Registering an instance is what wires the non-static @SubscribeEvent methods below; the
        // static helpers need no instance.
        MinecraftForge.EVENT_BUS.register(new LivesManager());
    }

    /**
     * Reads/retrieves lives of a player.
     */
    public static int getLives(ServerPlayer player) {
        // A null player yields MAX_LIVES and caches nothing.
        if (player == null) {
            return MAX_LIVES;
        }
        UUID uuid = player.m_20148_();
        // Lookup order is map, then persistent-data tag, then default; an admin change made while
        // the player was offline lands only in the map, so checking the map first makes that
        // change win over an older tag.
        if (PERSISTENT_LIVES.containsKey(uuid)) {
            return PERSISTENT_LIVES.get(uuid);
        }
        if (player.getPersistentData().m_128441_(LIVES_TAG)) {
            int lives = player.getPersistentData().m_128451_(LIVES_TAG);
            // Once cached, this value is returned on later calls even if the tag changes, until
            // setLives overwrites both.
            PERSISTENT_LIVES.put(uuid, lives);
            return lives;
        }
        // A brand-new player is cached at full lives but not saved; the file gets the entry at the
        // first setLives, which onPlayerJoin performs for anyone not banned.
        PERSISTENT_LIVES.put(uuid, MAX_LIVES);
        return MAX_LIVES;
    }

    /**
     * Sets lives of a player and syncs changes.
     */
    public static void setLives(ServerPlayer player, int lives) {
        // Clamps to 0..MAX_LIVES, so setLives(p, 5) stores 3 and setLives(p, -1) stores 0;
        // handleDeath and the logout path depend on this to keep counts within that range.
        int clamped = Math.max(0, Math.min(MAX_LIVES, lives));
        UUID uuid = player.m_20148_();
        PERSISTENT_LIVES.put(uuid, clamped);
        // Keeps the name cache current, so admin commands can still find this player by name after
        // logout.
        NAME_TO_UUID.put(player.m_36316_().getName().toLowerCase(Locale.ROOT), uuid);
        player.getPersistentData().m_128405_(LIVES_TAG, clamped);

        // Sync in-game to client
        syncLivesToClient(player, clamped);

        // Refresh Tab List name
        try {
            // Requests the tab-name refresh at once instead of waiting for the periodic broadcast;
            // failures are ignored so the save below still runs.
            player.refreshTabListName();
        } catch (Exception e) {}

        // Every change rewrites the whole file synchronously on the calling thread.
        save();
    }

    /**
     * Sets lives of an offline player by UUID.
     */
    public static void setOfflineLives(UUID uuid, String name, int lives) {
        // Same clamp as setLives, but with no player entity there is no tag write, client sync or
        // tab refresh; at the next login getLives reads this map value before any older tag.
        int clamped = Math.max(0, Math.min(MAX_LIVES, lives));
        PERSISTENT_LIVES.put(uuid, clamped);
        // A null name only skips the cache update; the lives entry is still stored and saved.
        if (name != null) {
            NAME_TO_UUID.put(name.toLowerCase(Locale.ROOT), uuid);
        }
        save();
    }

    /**
     * Stores the lives in the player's persistent data and sends them to the player's client.
     */
    public static void syncLivesToClient(ServerPlayer player, int lives) {
        // The tag is written even when onPlayerRespawn calls this without a map change, so the
        // respawned entity carries the current count.
        player.getPersistentData().m_128405_(LIVES_TAG, lives);
        try {
            // Network failures are swallowed, so a failed sync does not stop setLives from
            // refreshing the tab name and saving.
            NetworkHandler.sendLivesSync(player, lives);
        } catch (Exception e) {}
    }

    // --- TAB LIST HUD ---
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        // Only server players get a custom name, rebuilt from rank, vanish state and current lives
        // on each event.
        if (event.getEntity() instanceof ServerPlayer player) {
            RankManager.CustomRank rank = RankManager.getPlayerRank(player.m_20148_());
            String playerName = player.m_36316_().getName();
            boolean vanished = VanishManager.isVanished(player.m_20148_());
            String vanishPrefix = vanished ? "§7[Vanished] " : "";

            // Build hearts display
            int lives = getLives(player);
            String hearts = getHeartsString(lives);

            // No rank or the SPIELER rank gives a plain gray name; any other rank supplies its
            // prefix and name color. Example: a visible, unranked player with 2 lives shows the
            // gray name, two spaces, then two colored hearts and one gray.
            if (rank == null || rank.id.equals("SPIELER")) {
                event.setDisplayName(Component.m_237113_(vanishPrefix + "§7" + playerName + "  " + hearts));
            } else {
                event.setDisplayName(Component.m_237113_(vanishPrefix + rank.prefix + rank.nameColor + playerName + "  " + hearts));
            }
        }
    }

    // Refresh display names every 40 ticks (2 seconds) so the tab list shows current lives
    private static int tabRefreshTicks = 0;

    /**
     * Counts END-phase server ticks in a static counter; the first broadcast comes on the 40th
     * counted tick and then every 40 after.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Skipping the START phase makes each server tick count once, so 40 counts is one refresh
        // every 40 ticks.
        if (event.phase != TickEvent.Phase.END) return;

        tabRefreshTicks++;
        if (tabRefreshTicks % 40 != 0) return; // 2 seconds

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Builds one UPDATE_DISPLAY_NAME packet per online player and hands each to the player
        // list, so clients get current display names even without a setLives call.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            server.m_6846_().m_11268_(
                    new ClientboundPlayerInfoUpdatePacket(
                            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME,
                            player
                    )
            );
        }
    }

    /**
     * Turns a count into three hearts, colored for lives held and gray for lives lost: 3 or more
     * gives three colored, 2 gives two colored and one gray, 1 gives one colored, and 0 or any
     * negative gives three gray.
     */
    public static String getHeartsString(int lives) {
        if (lives >= 3) return "§b❤ §b❤ §b❤";
        if (lives == 2) return "§b❤ §b❤ §8❤";
        if (lives == 1) return "§b❤ §8❤ §8❤";
        return "§8❤ §8❤ §8❤";
    }

    // --- PLAYER EVENTS ---
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The name is cached before the ban check, so even a player banned below stays reachable
        // by name for /revive and /setlives.
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.m_20148_();
            String name = player.m_36316_().getName();
            NAME_TO_UUID.put(name.toLowerCase(Locale.ROOT), uuid);

            int lives = getLives(player);
            // A player with no lives left is banned and kicked at once unless the m_20310_(4)
            // check passes; returning early skips setLives, so the stored zero and the file stay
            // as they were.
            if (lives <= 0 && !player.m_20310_(4)) {
                banPlayer(player);
                return;
            }

            // Storing the same value again clamps it, writes the tag, pushes it to the client,
            // refreshes the tab name and saves, which also persists the default for a first-time
            // player.
            setLives(player, lives);

            // The flag is set before the message is sent, so each player sees the welcome text
            // only once.
            if (!player.getPersistentData().m_128471_(FIRST_JOIN_TAG)) {
                player.getPersistentData().m_128379_(FIRST_JOIN_TAG, true);
                player.m_213846_(Component.m_237113_("§6Willkommen in §eHero Attack§6!\n§7Du besitzt §b§n3 Leben§r§7. Pass gut auf dich auf!"));
            }
        }
    }

    /**
     * Old and new entities share a UUID, so getLives(oldPlayer) returns the map value when one
     * exists, and setLives copies it onto the new entity's persistent data.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer newPlayer && event.getOriginal() instanceof ServerPlayer oldPlayer) {
            int lives = getLives(oldPlayer);
            setLives(newPlayer, lives);
        }
    }

    /**
     * Only re-tags and re-sends the current count; nothing is saved because the number itself does
     * not change here.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int lives = getLives(player);
            syncLivesToClient(player, lives);
        }
    }

    /**
     * Runs at highest priority for every living death and ignores victims that are not server
     * players.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            DamageSource source = event.getSource();
            Entity attacker = source.m_7639_();
            Entity directAttacker = source.m_7640_();
            // Killer resolution order: the entity from m_7639_ if it is a player, else the one
            // from m_7640_ if it is a player, else the last attacker CombatManager recorded,
            // looked up among online players. An offline last attacker leaves killer null.
            ServerPlayer killer = null;
            if (attacker instanceof ServerPlayer attackingPlayer) {
                killer = attackingPlayer;
            } else if (directAttacker instanceof ServerPlayer directPlayer) {
                killer = directPlayer;
            } else {
                UUID lastAttackerUuid = CombatManager.getLastAttackerUuid(victim.m_20148_());
                if (lastAttackerUuid != null && victim.m_20194_() != null) {
                    killer = victim.m_20194_().m_6846_().m_11259_(lastAttackerUuid);
                }
            }

            // A resolved killer counts as combat even when the victim carries no combat tag.
            boolean inCombat = CombatManager.isInCombat(victim.m_20148_()) || killer != null;

            // With combat disabled in the config, every player death takes the no-loss branch
            // below.
            if (GrimConfig.get().isCombatEnabled() && inCombat) {
                // --- CHECK FOR LIFESAVER (Seelenamulett) ---
                ItemStack lifesaverStack = null;
                boolean fromAmuletSlot = false;
                
                // Search order for a lifesaver is the amulet slot, then the stack from m_21205_,
                // then the one from m_21206_, then inventory slots by index; the first match wins
                // and any others are left alone.
                ItemStack amuletInSlot = LifesaverSlotManager.getAmulet(victim);
                if (!amuletInSlot.m_41619_() && amuletInSlot.m_41720_() instanceof LifeSaverItem) {
                    lifesaverStack = amuletInSlot;
                    fromAmuletSlot = true;
                } else {
                    if (victim.m_21205_().m_41720_() instanceof LifeSaverItem) {
                        lifesaverStack = victim.m_21205_();
                    } else if (victim.m_21206_().m_41720_() instanceof LifeSaverItem) {
                        lifesaverStack = victim.m_21206_();
                    } else {
                        for (int i = 0; i < victim.m_150109_().m_6643_(); i++) {
                            ItemStack stack = victim.m_150109_().m_8020_(i);
                            if (!stack.m_41619_() && stack.m_41720_() instanceof LifeSaverItem) {
                                lifesaverStack = stack;
                                break;
                            }
                        }
                    }
                }

                // The event is not cancelled on either branch, so the player still dies; only the
                // life count is spared or reduced.
                if (lifesaverStack != null) {
                    // Consume lifesaver (replace it with a Broken Lifesaver)
                    if (fromAmuletSlot) {
                        // A lifesaver in the amulet slot is swapped in place for a broken one, so
                        // it never reaches the main inventory.
                        LifesaverSlotManager.setAmulet(victim, new ItemStack(HeldenModItems.BROKEN_LIFESAVER.get()));
                    } else {
                        // Any other found stack gets m_41774_(1), and a new broken lifesaver stack
                        // goes into the inventory.
                        lifesaverStack.m_41774_(1);
                        victim.m_150109_().m_36054_(new ItemStack(HeldenModItems.BROKEN_LIFESAVER.get()));
                    }

                    // Clear combat tag
                    CombatManager.removeCombat(victim.m_20148_());

                    // Notify victim
                    victim.m_213846_(Component.m_237113_("§a§l✔ Dein Seelenamulett (Lifesaver) hat dein Helden-Herz gerettet! §eDu hast kein Leben verloren!"));
                    
                    // The server-wide notice is skipped when the victim has no server reference;
                    // the victim's own message above is still sent.
                    String victimName = victim.m_36316_().getName();
                    if (victim.m_20194_() != null) {
                        victim.m_20194_().m_6846_().m_240416_(
                                Component.m_237113_("§6[HELDEN] §e" + victimName + " §awurde durch ein Seelenamulett vor dem Herz-Verlust bewahrt!"), false
                        );
                    }
                    
                    return; // No life lost
                } else {
                    // No Lifesaver, subtract a live!
                    handleDeath(victim, killer, event.getSource().m_6157_(victim));
                    return;
                }
            } else {
                // Died outside active combat
                victim.m_213846_(Component.m_237113_("§7[Hero Attack] Du bist außerhalb eines aktiven Kampfes gestorben. §aKein Lebensverlust!"));
                return;
            }
        }
    }

    /**
     * Clears the combat tag first, then lowers lives by one through setLives, which saves before
     * any broadcast. Example: at 1 life, max(0, 0) gives 0, so the elimination branch runs and
     * bans; a victim already at 0 stays at 0 and also reaches that branch.
     */
    private static void handleDeath(ServerPlayer victim, ServerPlayer killer, Component deathMessage) {
        // Clear combat tag
        CombatManager.removeCombat(victim.m_20148_());

        String victimName = victim.m_36316_().getName();
        int current = getLives(victim);
        int newLives = Math.max(0, current - 1);
        setLives(victim, newLives);

        // Play custom death sound to the victim
        try {
            victim.m_6330_(HeldenSounds.HELDEN_DEATH.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        } catch (Exception e) {}

        // A hidden killer produces an extra "slain by Unknown" broadcast in addition to the
        // messages below.
        if (killer != null && VanishManager.isHidden(killer)) {
            victim.m_20194_().m_6846_().m_240416_(
                    Component.m_237113_(victimName + " was slain by Unknown"), false
            );
        }

        // A self-kill or a death with no resolved killer uses the plain text without a killer
        // name.
        if (newLives > 0) {
            // Broadcast message
            if (killer != null && !killer.m_20148_().equals(victim.m_20148_())) {
                // A killer who is hidden is shown as "Unknown".
                String killerName = VanishManager.isHidden(killer) ? "Unknown" : killer.m_36316_().getName();
                victim.m_20194_().m_6846_().m_240416_(
                        Component.m_237113_("§6[HELDEN] §e" + victimName + " §fwurde von §e" + killerName + " §fbesiegt! §c(-1 Leben)"), false
                );
            } else {
                victim.m_20194_().m_6846_().m_240416_(
                        Component.m_237113_("§6[HELDEN] §e" + victimName + " §fist gestorben! §c(-1 Leben)"), false
                );
            }

            // Notify victim
            victim.m_213846_(Component.m_237113_("§cDu hast ein Leben verloren! §7(Verbleibend: §b" + newLives + "/" + MAX_LIVES + " §7Leben)"));
        } else {
            // Eliminated!
            // Broadcast elimination
            if (killer != null && !killer.m_20148_().equals(victim.m_20148_())) {
                // Same hiding rule as the non-final death message.
                String killerName = VanishManager.isHidden(killer) ? "Unknown" : killer.m_36316_().getName();
                victim.m_20194_().m_6846_().m_240416_(
                        Component.m_237113_("§4§l[HELDEN] §e" + victimName + " §fwurde von §e" + killerName + " §fbesiegt und hat keine Leben mehr!"), false
                );
            } else {
                victim.m_20194_().m_6846_().m_240416_(
                        Component.m_237113_("§4§l[HELDEN] §e" + victimName + " §fist gestorben und hat keine Leben mehr!"), false
                );
            }

            // Kick/Ban player!
            banPlayer(victim);
        }
    }

    /**
     * Logging out while CombatManager reports combat costs one life with no lifesaver check; at
     * zero, a ban entry is added without a kick, since the connection is already closing.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Prevent combat log!
            if (CombatManager.isInCombat(player.m_20148_())) {
                // Subtract 1 live
                int current = getLives(player);
                int newLives = Math.max(0, current - 1);
                setLives(player, newLives);

                player.m_20194_().m_6846_().m_240416_(
                        Component.m_237113_("§cWarnung: §e" + player.m_36316_().getName() + " §chat das Spiel während eines Kampfes verlassen! Ein Leben wurde abgezogen."), false
                );

                // Even without this entry, a stored zero would make onPlayerJoin ban the player at
                // the next login.
                if (newLives <= 0) {
                    banOfflinePlayer(player);
                }

                // Clearing the tag after the deduction means a later logout or death does not
                // charge the same fight again.
                CombatManager.removeCombat(player.m_20148_());
            }
        }
    }

    /**
     * Adds a ban entry with source "Helden-System", a null expiry and BAN_REASON, then disconnects
     * the player with the same text; if adding the entry throws, the disconnect is skipped as
     * well.
     */
    public static void banPlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return;
        try {
            UserBanListEntry entry = new UserBanListEntry(
                    player.m_36316_(),
                    new Date(),
                    "Helden-System",
                    null,
                    BAN_REASON
            );
            player.m_20194_().m_6846_().m_11295_().m_11381_(entry);
            player.f_8906_.m_9942_(Component.m_237113_(BAN_REASON));
        } catch (Exception e) {}
    }

    /**
     * Writes the same entry as banPlayer but without the disconnect.
     */
    public static void banOfflinePlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return;
        try {
            UserBanListEntry entry = new UserBanListEntry(
                    player.m_36316_(),
                    new Date(),
                    "Helden-System",
                    null,
                    BAN_REASON
            );
            player.m_20194_().m_6846_().m_11295_().m_11381_(entry);
        } catch (Exception e) {}
    }

    // --- COMMANDS ---
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Public command: /lives & /leben
        dispatcher.register(Commands.m_82127_("lives").executes(ctx -> executeShowLives(ctx)));
        // /lives and /leben share one executor and need no permission. The admin commands below
        // share a level-4 requires check; Brigadier enforces the amount ranges before the executor
        // runs, so /setlives sees 0..3 and /addlives 1..3, and the player argument is a single
        // word matched by name, not a selector.
        dispatcher.register(Commands.m_82127_("leben").executes(ctx -> executeShowLives(ctx)));

        // Admin command: /setlives <player> <amount>
        dispatcher.register(Commands.m_82127_("setlives")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, MAX_LIVES))
                                .executes(ctx -> executeSetLivesByName(ctx, StringArgumentType.getString(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount")))
                        )
                )
        );

        // Admin command: /addlives <player> <amount>
        dispatcher.register(Commands.m_82127_("addlives")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, MAX_LIVES))
                                .executes(ctx -> executeAddLivesByName(ctx, StringArgumentType.getString(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount")))
                        )
                )
        );

        // Admin command: /givelifesaver <player>
        dispatcher.register(Commands.m_82127_("givelifesaver")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(ctx -> executeGiveLifesaverByName(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // Admin command: /revive <player> & /wiederbeleben <player>
        dispatcher.register(Commands.m_82127_("revive")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(ctx -> executeReviveByName(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );
        // German alias of /revive with the same check and executor.
        dispatcher.register(Commands.m_82127_("wiederbeleben")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(ctx -> executeReviveByName(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );
    }

    /**
     * The lives count doubles as the command result, so a player at 0 lives gets a result of 0.
     */
    private static int executeShowLives(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        int lives = getLives(player);
        player.m_213846_(Component.m_237113_("§a[Hero Attack] §fDeine aktuellen Leben: §b" + lives + "/" + MAX_LIVES + " §a❤"));
        return lives;
    }

    /**
     * Resolution order is online player by name, then the lowercase name cache, then the server's
     * profile cache; only if all three miss does it report an error and return 0.
     */
    private static int executeSetLivesByName(CommandContext<CommandSourceStack> ctx, String targetName, int amount) {
        MinecraftServer server = ctx.getSource().m_81377_();
        String adminName = ctx.getSource().m_81368_();

        ServerPlayer onlineTarget = server.m_6846_().m_11255_(targetName);
        if (onlineTarget != null) {
            setLives(onlineTarget, amount);
            // Setting an online player to 0 neither bans nor kicks them here; the ban follows at
            // their next death or login. A positive amount passes the profile to the ban list's
            // m_11393_, which the offline feedback text reports as an unban.
            if (amount > 0) {
                try {
                    server.m_6846_().m_11295_().m_11393_(onlineTarget.m_36316_());
                } catch (Exception e) {}
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §fLeben von §e" + targetName + " §fauf §b" + amount + "/" + MAX_LIVES + " §fgesetzt."), true);
            onlineTarget.m_213846_(Component.m_237113_("§a[Hero Attack] §fDeine Leben wurden auf §b" + amount + "/" + MAX_LIVES + " §fgesetzt!"));
            DiscordWebhook.sendLivesLog(adminName, targetName, "/setlives", "Leben auf " + amount + "/" + MAX_LIVES + " gesetzt", amount);
            return 1;
        }

        // The name cache only holds players seen during this server run, so after a restart
        // offline players are found only through the profile cache.
        UUID uuid = NAME_TO_UUID.get(targetName.toLowerCase(Locale.ROOT));
        if (uuid == null) {
            Optional<GameProfile> opt = server.m_129927_().m_10996_(targetName);
            if (opt.isPresent()) {
                uuid = opt.get().getId();
            }
        }

        if (uuid != null) {
            setOfflineLives(uuid, targetName, amount);
            if (amount > 0) {
                try {
                    // With no live profile for an offline player, a new GameProfile is built from
                    // the UUID and the typed name for the ban list call.
                    server.m_6846_().m_11295_().m_11393_(new GameProfile(uuid, targetName));
                } catch (Exception e) {}
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §fLeben des Offline-Spielers §e" + targetName + " §fauf §b" + amount + "/" + MAX_LIVES + " §fgesetzt und entbannt."), true);
            DiscordWebhook.sendLivesLog(adminName, targetName, "/setlives (Offline)", "Leben auf " + amount + "/" + MAX_LIVES + " gesetzt und entbannt", amount);
            return 1;
        }

        ctx.getSource().m_81352_(Component.m_237113_("§c[Hero Attack] Spieler '" + targetName + "' wurde nicht in der Datenbank gefunden!"));
        return 0;
    }

    /**
     * Same lookup order as /setlives, but adds to the current count with a cap: 2 lives plus 3
     * gives min(3, 5) = 3. With amount at least 1 and a stored count of 0 or more, newLives is
     * positive, so the unban step runs.
     */
    private static int executeAddLivesByName(CommandContext<CommandSourceStack> ctx, String targetName, int amount) {
        MinecraftServer server = ctx.getSource().m_81377_();
        String adminName = ctx.getSource().m_81368_();

        ServerPlayer onlineTarget = server.m_6846_().m_11255_(targetName);
        if (onlineTarget != null) {
            int current = getLives(onlineTarget);
            int newLives = Math.min(MAX_LIVES, current + amount);
            setLives(onlineTarget, newLives);

            if (newLives > 0) {
                try {
                    server.m_6846_().m_11295_().m_11393_(onlineTarget.m_36316_());
                } catch (Exception e) {}
            }

            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §f" + amount + " Leben zu §e" + targetName + " §fhinzugefügt. (Jetzt: §b" + newLives + "/" + MAX_LIVES + "§f)"), true);
            onlineTarget.m_213846_(Component.m_237113_("§a[Hero Attack] §fDu hast §b+" + amount + " Leben §ferhalten! (Jetzt: §b" + newLives + "/" + MAX_LIVES + "§f)"));
            DiscordWebhook.sendLivesLog(adminName, targetName, "/addlives", "+" + amount + " Leben hinzugefügt (Jetzt: " + newLives + "/" + MAX_LIVES + ")", newLives);
            return 1;
        }

        UUID uuid = NAME_TO_UUID.get(targetName.toLowerCase(Locale.ROOT));
        if (uuid == null) {
            Optional<GameProfile> opt = server.m_129927_().m_10996_(targetName);
            if (opt.isPresent()) {
                uuid = opt.get().getId();
            }
        }

        if (uuid != null) {
            // An offline player with no map entry counts as full, as getLives reads such a player.
            int current = PERSISTENT_LIVES.getOrDefault(uuid, MAX_LIVES);
            int newLives = Math.min(MAX_LIVES, current + amount);
            setOfflineLives(uuid, targetName, newLives);

            if (newLives > 0) {
                try {
                    server.m_6846_().m_11295_().m_11393_(new GameProfile(uuid, targetName));
                } catch (Exception e) {}
            }
            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §f" + amount + " Leben zu Offline-Spieler §e" + targetName + " §fhinzugefügt. (Jetzt: §b" + newLives + "/" + MAX_LIVES + "§f)"), true);
            DiscordWebhook.sendLivesLog(adminName, targetName, "/addlives (Offline)", "+" + amount + " Leben hinzugefügt (Jetzt: " + newLives + "/" + MAX_LIVES + ")", newLives);
            return 1;
        }

        ctx.getSource().m_81352_(Component.m_237113_("§c[Hero Attack] Spieler '" + targetName + "' wurde nicht gefunden!"));
        return 0;
    }

    /**
     * A failed lookup returns 0 before any announcement; on success /setlives has already sent its
     * feedback and webhook log, and the steps below add a second broadcast and a second log.
     */
    private static int executeReviveByName(CommandContext<CommandSourceStack> ctx, String targetName) {
        MinecraftServer server = ctx.getSource().m_81377_();
        String adminName = ctx.getSource().m_81368_();

        // Reuses the /setlives path with full lives, including its unban and feedback. The revive
        // broadcast and log below follow only if that step found the player.
        if (executeSetLivesByName(ctx, targetName, MAX_LIVES) == 0) return 0;

        // This server-wide announcement comes on top of the /setlives feedback, which only the
        // command source and its listeners receive.
        server.m_6846_().m_240416_(
                Component.m_237113_("§6§l[Hero Attack] §a§l" + targetName + " §fwurde von einem Admin wiederbelebt und hat wieder §b" + MAX_LIVES + " Leben§f!"), false
        );

        DiscordWebhook.sendLivesLog(adminName, targetName, "/revive", "Spieler wurde wiederbelebt und auf " + MAX_LIVES + "/" + MAX_LIVES + " Leben gesetzt", MAX_LIVES);
        return 1;
    }

    /**
     * Works only for online targets, because the item goes straight into the inventory through
     * m_36054_; the log records the target's current lives, which this command leaves unchanged.
     */
    private static int executeGiveLifesaverByName(CommandContext<CommandSourceStack> ctx, String targetName) {
        MinecraftServer server = ctx.getSource().m_81377_();
        String adminName = ctx.getSource().m_81368_();

        ServerPlayer onlineTarget = server.m_6846_().m_11255_(targetName);
        if (onlineTarget != null) {
            onlineTarget.m_150109_().m_36054_(new ItemStack(HeldenModItems.LIFESAVER.get()));
            ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Hero Attack] §fSeelenamulett an §e" + targetName + " §fgegeben."), true);
            onlineTarget.m_213846_(Component.m_237113_("§e§l[Hero Attack] §fDu hast ein §bSeelenamulett §ferhalten!"));

            int current = getLives(onlineTarget);
            DiscordWebhook.sendLivesLog(adminName, targetName, "/givelifesaver", "Seelenamulett (Lifesaver) ins Inventar gegeben", current);
            return 1;
        }

        ctx.getSource().m_81352_(Component.m_237113_("§c[Hero Attack] Spieler '" + targetName + "' muss online sein, um ein Item zu erhalten."));
        return 0;
    }

    /**
     * Overwrites the whole file on every call; an error is logged and leaves the file in whatever
     * state it reached.
     */
    private static void save() {
        // Map keys are written as UUID text, which load turns back into UUIDs through its
        // TypeToken.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(PERSISTENT_LIVES, writer);
        } catch (Exception e) {
            AntiCheatMod.LOGGER.error("[GrimForge] Leben konnten nicht gespeichert werden: ", e);
        }
    }

    /**
     * Called once from register; a missing file leaves the map untouched, so the first startup
     * begins empty.
     */
    private static void load() {
        if (!FILE.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            // The TypeToken carries the generic Map<UUID, Integer> type, so Gson builds UUID keys
            // and Integer values rather than a raw map of strings and doubles.
            Type type = new TypeToken<Map<UUID, Integer>>() {}.getType();
            Map<UUID, Integer> loaded = GSON.fromJson(reader, type);
            // An empty or null parse result keeps the current map instead of wiping it; a parse
            // error keeps it too and moves the file aside, so the next save does not overwrite it.
            if (loaded != null) {
                PERSISTENT_LIVES.clear();
                PERSISTENT_LIVES.putAll(loaded);
            }
        } catch (Exception e) {
            // The ".broken" suffix is appended to the full path, and the rename runs after
            // try-with-resources has closed the reader.
            File broken = new File(FILE.getPath() + ".broken");
            AntiCheatMod.LOGGER.error("[GrimForge] Leben konnten nicht geladen werden, Datei verschoben nach {}: ", broken.getPath(), e);
            FILE.renameTo(broken);
        }
    }
}
