/*
 * Registers chat commands, each gated by the same requires check with level 4, that let a player
 * view and edit another player's inventory and ender chest, whether the target is online or only
 * stored on disk. Each command first looks the target up by name among online players. A hit works
 * on the live player objects, and a miss goes through resolveUuid to the target's .dat file in the
 * server's player data folder. Online inventory views go through LivePlayerInventoryContainer, and
 * offline views through the two file-backed containers, which read the file once and rewrite one
 * list in it on each change. The remove, clear and add subcommands edit the live inventory or the
 * file directly without opening a menu.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.data.PlayerDataStore;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.UsernameCache;

/**
 * Has no state apart from the two suggestion providers and keeps no record of open menus, so every
 * container is created fresh for each command call and lives only as long as its menu.
 */
public class InvseeCommand {

    /**
     * Suggests the union of online player names and every named record in PlayerDataStore. The set
     * drops duplicates, so a player who is online and also stored appears once. Records with a
     * null or empty name are skipped, and a null server leaves the set empty.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYERS = (ctx, builder) -> {
        Set<String> names = new HashSet<>();
        try {
            MinecraftServer server = ctx.getSource().m_81377_();
            if (server != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    names.add(player.m_36316_().getName());
                }
                for (PlayerDataStore.PlayerRecord record : PlayerDataStore.getAll()) {
                    if (record.name != null && !record.name.isEmpty()) {
                        names.add(record.name);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // An exception while collecting is swallowed, so suggestions fall back to whatever names
        // were gathered before it, possibly none. The set is then filtered against the text the
        // builder holds.
        return SharedSuggestionProvider.m_82970_(names, builder);
    };

    /**
     * Offers only the path part of each registered item id, so "minecraft:stone" is suggested as
     * "stone", and ids that share a path in different namespaces collapse into one entry.
     * executeAddItem puts the typed word into the minecraft namespace.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ALL_ITEMS = (ctx, builder) -> {
        Set<String> allItems = BuiltInRegistries.f_257033_.m_6566_()
                .stream()
                .map(ResourceLocation::m_135815_)
                .collect(Collectors.toSet());
        return SharedSuggestionProvider.m_82970_(allItems, builder);
    };

    /**
     * Registers five root literals. /invsee and /inv share executeInvsee, while /ecsee,
     * /enderchest and /ec are three names for executeEnderchestSee. Every root carries the same
     * requires predicate, so Brigadier hides and rejects the command for sources that fail it.
     * Player arguments are single words, so a name with spaces cannot be typed. The amount for
     * /inv add is limited to 1-64 by the integer parser and defaults to 1 when left out.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // 1. /invsee <player> - Öffnet das Inventar (Online live, Offline aus der .dat-Datei)
        dispatcher.register(Commands.m_82127_("invsee")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeInvsee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // 2. /ecsee <player> - Öffnet die Enderchest (Online live, Offline aus der .dat-Datei)
        dispatcher.register(Commands.m_82127_("ecsee")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeEnderchestSee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // 3. /enderchest <player> - Öffnet die Enderchest (Online/Offline)
        dispatcher.register(Commands.m_82127_("enderchest")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeEnderchestSee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // 4. /ec <player> - Öffnet die Enderchest (Online/Offline)
        dispatcher.register(Commands.m_82127_("ec")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeEnderchestSee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // 5. /inv <player> / /inv <player> remove <item> / /inv <player> clear / /inv <player> add <item> [amount] (Online + Offline)
        dispatcher.register(Commands.m_82127_("inv")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeInvsee(ctx, StringArgumentType.getString(ctx, "player")))
                        // Subcommand: remove
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("item", StringArgumentType.word())
                                        .executes(ctx -> executeRemoveItem(ctx, StringArgumentType.getString(ctx, "player"), StringArgumentType.getString(ctx, "item")))
                                )
                        )
                        // Subcommand: clear
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> executeClearInv(ctx, StringArgumentType.getString(ctx, "player")))
                        )
                        // Subcommand: add
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("item", StringArgumentType.word())
                                        .suggests(SUGGEST_ALL_ITEMS)
                                        .executes(ctx -> executeAddItem(ctx, StringArgumentType.getString(ctx, "player"), StringArgumentType.getString(ctx, "item"), 1))
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> executeAddItem(ctx, StringArgumentType.getString(ctx, "player"), StringArgumentType.getString(ctx, "item"), IntegerArgumentType.getInteger(ctx, "amount")))
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Live-Inventar für Onlinespieler (inkl. Rüstungs- und Offhand-Slots).
     */
    private static class LivePlayerInventoryContainer implements Container {
        /**
         * All reads and writes go straight to this player's objects. Nothing is cached, so the
         * view follows the target's own changes while it is open.
         */
        private final ServerPlayer target;
        /**
         * 54 slots fill a six-row chest menu: 0-35 main inventory, 36-44 separators, 45-48 armor,
         * 50 offhand, 51 the ender chest summary and 53 info. Slots 49 and 52 are left empty.
         */
        private final int SIZE = 54;

        public LivePlayerInventoryContainer(ServerPlayer target) {
            this.target = target;
        }

        @Override
        public int m_6643_() {
            return SIZE;
        }

        /**
         * Always reports not empty, even when the target holds nothing, since the separator and
         * info slots always return something.
         */
        @Override
        public boolean m_7983_() {
            return false;
        }

        /**
         * Slots 0-35 return the target's own stacks, not new ones, so a menu that changes them in
         * place changes the target. Every other filled slot builds a new display stack on each
         * call.
         */
        @Override
        public ItemStack m_8020_(int slot) {
            if (slot >= 0 && slot < 36) {
                return target.m_150109_().m_8020_(slot);
            } else if (slot >= 36 && slot < 45) {
                ItemStack sep = new ItemStack(Items.f_42183_);
                sep.m_41714_(Component.m_237113_("§8---"));
                return sep;
            } else if (slot == 45) {
                // Armor indices run in reverse, so slot 45 reads armor index 3 and slot 48 reads
                // index 0. The removal and set methods use the same mapping, which must stay in
                // step with this one.
                return target.m_150109_().f_35975_.get(3); // Helm
            } else if (slot == 46) {
                return target.m_150109_().f_35975_.get(2); // Brust
            } else if (slot == 47) {
                return target.m_150109_().f_35975_.get(1); // Hose
            } else if (slot == 48) {
                return target.m_150109_().f_35975_.get(0); // Schuhe
            } else if (slot == 50) {
                return target.m_21206_(); // Offhand
            } else if (slot == 51) {
                // Counts the non-empty slots of the target's m_36327_ container and recomputes the
                // count on every read, e.g. 5 occupied slots show "5/27".
                ItemStack ec = new ItemStack(Items.f_42108_);
                int ecCount = 0;
                for (int i = 0; i < target.m_36327_().m_6643_(); i++) {
                    if (!target.m_36327_().m_8020_(i).m_41619_()) {
                        ecCount++;
                    }
                }
                ec.m_41714_(Component.m_237113_("§5§lEnderchest von §e" + target.m_36316_().getName()));
                
                // m_128469_ yields the existing display compound or a new, unattached one, which
                // is why display is put back into the tag after the lore is added. The lore lines
                // are JSON text strings.
                CompoundTag tag = ec.m_41784_();
                CompoundTag display = tag.m_128469_("display");
                ListTag lore = new ListTag();
                lore.add(StringTag.m_129297_("{\"text\":\"§7Gefüllte Slots: §e" + ecCount + "/27\"}"));
                lore.add(StringTag.m_129297_("{\"text\":\"§aTippe /ecsee " + target.m_36316_().getName() + " zum Öffnen!\"}"));
                display.m_128365_("Lore", lore);
                tag.m_128365_("display", display);
                
                return ec;
            } else if (slot == 53) {
                ItemStack info = new ItemStack(Items.f_42680_);
                // Health values are cast to int, which truncates, so 19.5 of 20 shows as 19/20.
                info.m_41714_(Component.m_237113_("§e§l" + target.m_36316_().getName() + " §7(Leben: §c" + (int)target.m_21223_() + "§7/§c" + (int)target.m_21233_() + "§7 - §aONLINE§7)"));
                return info;
            }
            // Slots 49 and 52, and any index outside 0-53, read as empty.
            return ItemStack.f_41583_;
        }

        /**
         * Splits up to amount off a real slot. Separator and display slots return the empty stack,
         * so nothing can be taken from them.
         */
        @Override
        public ItemStack m_7407_(int slot, int amount) {
            if (slot >= 0 && slot < 36) {
                ItemStack result = target.m_150109_().m_7407_(slot, amount);
                // Marks the target's inventory changed after the split, so the change reaches the
                // player.
                target.m_150109_().m_6596_();
                return result;
            }
            if (slot == 45) return removeArmorSlot(3, amount);
            if (slot == 46) return removeArmorSlot(2, amount);
            if (slot == 47) return removeArmorSlot(1, amount);
            if (slot == 48) return removeArmorSlot(0, amount);
            // The split works on the held offhand stack in place, and once that stack drops to
            // zero the hand is set to the empty stack explicitly.
            if (slot == 50) {
                ItemStack offhand = target.m_21206_();
                ItemStack result = offhand.m_41620_(amount);
                if (offhand.m_41619_()) {
                    target.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                }
                return result;
            }
            return ItemStack.f_41583_;
        }

        /**
         * Splits amount off the armor stack at the given index. For example, taking 1 from a
         * single helmet leaves it at zero, so the slot is replaced by the empty stack before the
         * inventory is marked changed.
         */
        private ItemStack removeArmorSlot(int armorIndex, int amount) {
            ItemStack armor = target.m_150109_().f_35975_.get(armorIndex);
            ItemStack result = armor.m_41620_(amount);
            if (armor.m_41619_()) {
                target.m_150109_().f_35975_.set(armorIndex, ItemStack.f_41583_);
            }
            target.m_150109_().m_6596_();
            return result;
        }

        /**
         * Takes a whole slot without marking the inventory changed, unlike the split path. Armor
         * and offhand use the same slot mapping as getItem.
         */
        @Override
        public ItemStack m_8016_(int slot) {
            if (slot >= 0 && slot < 36) {
                ItemStack stack = target.m_150109_().m_8020_(slot);
                target.m_150109_().m_6836_(slot, ItemStack.f_41583_);
                return stack;
            }
            if (slot == 45) return removeArmorNoUpdate(3);
            if (slot == 46) return removeArmorNoUpdate(2);
            if (slot == 47) return removeArmorNoUpdate(1);
            if (slot == 48) return removeArmorNoUpdate(0);
            if (slot == 50) {
                ItemStack offhand = target.m_21206_();
                target.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                return offhand;
            }
            return ItemStack.f_41583_;
        }

        /**
         * Returns the previous armor stack and leaves the empty stack in its place, without
         * marking a change.
         */
        private ItemStack removeArmorNoUpdate(int armorIndex) {
            ItemStack armor = target.m_150109_().f_35975_.get(armorIndex);
            target.m_150109_().f_35975_.set(armorIndex, ItemStack.f_41583_);
            return armor;
        }

        /**
         * Writes the stack straight into the mapped slot. Main and armor writes mark the inventory
         * changed, while the offhand write goes through the hand setter instead.
         */
        @Override
        public void m_6836_(int slot, ItemStack stack) {
            if (slot >= 0 && slot < 36) {
                target.m_150109_().m_6836_(slot, stack);
                target.m_150109_().m_6596_();
            } else if (slot == 45) {
                target.m_150109_().f_35975_.set(3, stack);
                target.m_150109_().m_6596_();
            } else if (slot == 46) {
                target.m_150109_().f_35975_.set(2, stack);
                target.m_150109_().m_6596_();
            } else if (slot == 47) {
                target.m_150109_().f_35975_.set(1, stack);
                target.m_150109_().m_6596_();
            } else if (slot == 48) {
                target.m_150109_().f_35975_.set(0, stack);
                target.m_150109_().m_6596_();
            } else if (slot == 50) {
                target.m_21008_(InteractionHand.OFF_HAND, stack);
            } else if (!stack.m_41619_()) {
                // Separator, info and empty slots hold nothing, so a stack placed there goes into
                // the target's inventory, and what does not fit is dropped at the target.
                target.m_150109_().m_36054_(stack);
                // The insert shrinks the same stack object it was given, so this check sees only
                // what did not fit.
                if (!stack.m_41619_()) target.m_36176_(stack, false);
            }
        }

        /**
         * Only the main inventory needs marking. The summary and info slots are rebuilt on each
         * read and hold nothing to save.
         */
        @Override
        public void m_6596_() {
            target.m_150109_().m_6596_();
        }

        /**
         * The menu stays usable only while m_9232_ on the target returns false. The player passed
         * in is not checked.
         */
        @Override
        public boolean m_6542_(Player player) {
            return !target.m_9232_();
        }

        /**
         * Clears the target's inventory object. The display slots are unaffected, since they are
         * rebuilt on every read.
         */
        @Override
        public void m_6211_() {
            target.m_150109_().m_6211_();
        }
    }

    /**
     * OFFLINE CONTAINER: Lädt und speichert direkt in die .dat NBT-Datei des Spielers!
     */
    private static class OfflinePlayerInventoryContainer implements Container {
        /**
         * Used only for the display names of the summary and info slots.
         */
        private final String playerName;
        /**
         * The target's .dat file. Its name minus ".dat" must parse as a UUID for m_6542_ to work.
         */
        private final File dataFile;
        /**
         * Read only by loadFromNbt. Saves read the file again, so edits that other commands made
         * to it in the meantime are kept apart from the replaced list.
         */
        private final CompoundTag rootTag;
        /**
         * Main, armor and offhand mirror the file's Inventory list split by slot id. They are the
         * only state the menu edits before each write.
         */
        private final NonNullList<ItemStack> items = NonNullList.m_122780_(36, ItemStack.f_41583_);
        private final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
        private ItemStack offhand = ItemStack.f_41583_;
        /**
         * Taken from the number of EnderItems entries at load time and never updated while the
         * menu is open.
         */
        private int enderChestItemCount = 0;

        public OfflinePlayerInventoryContainer(String playerName, File dataFile, CompoundTag rootTag) {
            this.playerName = playerName;
            this.dataFile = dataFile;
            this.rootTag = rootTag;
            loadFromNbt();
        }

        /**
         * 9 and 10 are the NBT type ids of list and compound tags. A missing or differently typed
         * Inventory leaves every slot empty.
         */
        private void loadFromNbt() {
            if (rootTag.m_128425_("Inventory", 9)) {
                ListTag list = rootTag.m_128437_("Inventory", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag slotTag = list.m_128728_(i);
                    // The Slot byte is read signed and masked to 0-255, so the offhand's stored
                    // -106 comes back as 150. Ids outside 0-35, 100-103 and 150 are ignored.
                    int slot = slotTag.m_128445_("Slot") & 255;
                    ItemStack stack = ItemStack.m_41712_(slotTag);

                    if (slot >= 0 && slot < 36) {
                        items.set(slot, stack);
                    } else if (slot >= 100 && slot <= 103) {
                        armor.set(slot - 100, stack);
                    } else if (slot == 150) {
                        offhand = stack;
                    }
                }
            }

            if (rootTag.m_128425_("EnderItems", 9)) {
                // Counts list entries, not the stacks in them, e.g. 4 entries show "4/27" in the
                // summary slot.
                enderChestItemCount = rootTag.m_128437_("EnderItems", 10).size();
            }
        }

        /**
         * Reads the .dat again and writes it back with only the Inventory list replaced, so every
         * other player field stays as it is in the file now. Write errors are only printed and are
         * never reported to the command sender.
         */
        private void saveToNbt() {
            // Main slots are written under ids 0-35, armor under 100-103 and offhand under -106.
            // Empty stacks are left out entirely.
            ListTag list = new ListTag();
            for (int i = 0; i < 36; i++) {
                ItemStack stack = items.get(i);
                if (!stack.m_41619_()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.m_128344_("Slot", (byte) i);
                    stack.m_41739_(slotTag);
                    list.add(slotTag);
                }
            }
            for (int i = 0; i < 4; i++) {
                ItemStack stack = armor.get(i);
                if (!stack.m_41619_()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.m_128344_("Slot", (byte) (100 + i));
                    stack.m_41739_(slotTag);
                    list.add(slotTag);
                }
            }
            if (!offhand.m_41619_()) {
                CompoundTag slotTag = new CompoundTag();
                // As a signed byte, -106 has the same bits as 150, which the 255 mask in
                // loadFromNbt turns back into 150.
                slotTag.m_128344_("Slot", (byte) -106); // Offhand Slot ID
                offhand.m_41739_(slotTag);
                list.add(slotTag);
            }
            try {
                // If the read fails, the file is left as it was while the in-memory slots keep the
                // change.
                CompoundTag fileTag = NbtIo.m_128937_(dataFile);
                fileTag.m_128365_("Inventory", list);
                NbtIo.m_128944_(fileTag, dataFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int m_6643_() {
            // Uses the same six-row layout as the live view.
            return 54;
        }

        @Override
        public boolean m_7983_() {
            return false;
        }

        /**
         * Uses the same slot layout and reverse armor order as LivePlayerInventoryContainer,
         * reading from the lists filled at load.
         */
        @Override
        public ItemStack m_8020_(int slot) {
            if (slot >= 0 && slot < 36) {
                return items.get(slot);
            } else if (slot >= 36 && slot < 45) {
                ItemStack sep = new ItemStack(Items.f_42183_);
                sep.m_41714_(Component.m_237113_("§8---"));
                return sep;
            } else if (slot == 45) {
                return armor.get(3);
            } else if (slot == 46) {
                return armor.get(2);
            } else if (slot == 47) {
                return armor.get(1);
            } else if (slot == 48) {
                return armor.get(0);
            } else if (slot == 50) {
                return offhand;
            } else if (slot == 51) {
                // Shows the entry count from load time, marked OFFLINE.
                ItemStack ec = new ItemStack(Items.f_42108_);
                ec.m_41714_(Component.m_237113_("§5§lEnderchest von §e" + playerName + " §7[OFFLINE]"));
                
                CompoundTag tag = ec.m_41784_();
                CompoundTag display = tag.m_128469_("display");
                ListTag lore = new ListTag();
                lore.add(StringTag.m_129297_("{\"text\":\"§7Gefüllte Slots: §e" + enderChestItemCount + "/27\"}"));
                lore.add(StringTag.m_129297_("{\"text\":\"§aTippe /ecsee " + playerName + " zum Öffnen!\"}"));
                display.m_128365_("Lore", lore);
                tag.m_128365_("display", display);
                
                return ec;
            } else if (slot == 53) {
                ItemStack info = new ItemStack(Items.f_42680_);
                info.m_41714_(Component.m_237113_("§e§l" + playerName + " §7(Status: §cOFFLINE§7)"));
                return info;
            }
            return ItemStack.f_41583_;
        }

        /**
         * Saves only when something was actually removed, so clicks on separators or empty slots
         * cause no write.
         */
        @Override
        public ItemStack m_7407_(int slot, int amount) {
            ItemStack res = ItemStack.f_41583_;
            if (slot >= 0 && slot < 36) {
                ItemStack st = items.get(slot);
                res = st.m_41620_(amount);
                // A stack split down to zero is replaced by the empty stack, so saveToNbt leaves
                // it out.
                if (st.m_41619_()) items.set(slot, ItemStack.f_41583_);
            } else if (slot == 45) res = splitArmor(3, amount);
            else if (slot == 46) res = splitArmor(2, amount);
            else if (slot == 47) res = splitArmor(1, amount);
            else if (slot == 48) res = splitArmor(0, amount);
            else if (slot == 50) {
                res = offhand.m_41620_(amount);
                if (offhand.m_41619_()) offhand = ItemStack.f_41583_;
            }
            if (!res.m_41619_()) saveToNbt();
            return res;
        }

        /**
         * Does not save itself. m_7407_ saves once after any branch that removed something.
         */
        private ItemStack splitArmor(int index, int amount) {
            ItemStack st = armor.get(index);
            ItemStack res = st.m_41620_(amount);
            if (st.m_41619_()) armor.set(index, ItemStack.f_41583_);
            return res;
        }

        /**
         * Reuses the split path with 64, so it takes at most 64 items and also writes the file.
         */
        @Override
        public ItemStack m_8016_(int slot) {
            return m_7407_(slot, 64);
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            // Armor and offhand slots accept any stack without checking its type.
            if (slot >= 0 && slot < 36) items.set(slot, stack);
            else if (slot == 45) armor.set(3, stack);
            else if (slot == 46) armor.set(2, stack);
            else if (slot == 47) armor.set(1, stack);
            else if (slot == 48) armor.set(0, stack);
            else if (slot == 50) offhand = stack;
            // A stack placed on a separator, info or empty slot goes into the first empty main
            // slot. Every slot set triggers a file write, even for the separators.
            else for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                if (items.get(i).m_41619_()) {
                    items.set(i, stack);
                    break;
                }
            }
            saveToNbt();
        }

        /**
         * Each change notice rewrites the whole Inventory list into the file.
         */
        @Override
        public void m_6596_() {
            saveToNbt();
        }

        @Override
        public boolean m_6542_(Player player) {
            // Once the target is online again the game holds the inventory, so the file view is
            // closed and takes no more clicks.
            return player.m_20194_().m_6846_().m_11259_(UUID.fromString(dataFile.getName().replace(".dat", ""))) == null;
        }

        @Override
        public void m_6211_() {
            // Clears main, armor and offhand, but not the ender chest, which stays untouched in
            // the file.
            items.clear();
            armor.clear();
            offhand = ItemStack.f_41583_;
            saveToNbt();
        }
    }

    /**
     * OFFLINE CONTAINER: Lädt und speichert direkt in die .dat NBT-Datei des Spielers!
     */
    private static class OfflinePlayerEnderChestContainer implements Container {
        /**
         * Its name minus ".dat" must parse as a UUID for m_6542_ to work.
         */
        private final File dataFile;
        private final CompoundTag rootTag;
        /**
         * One entry per ender chest slot. File entries outside 0-26 are dropped on load and are
         * therefore gone after the next save, which replaces the whole EnderItems list.
         */
        private final NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

        public OfflinePlayerEnderChestContainer(File dataFile, CompoundTag rootTag) {
            this.dataFile = dataFile;
            this.rootTag = rootTag;
            loadFromNbt();
        }

        private void loadFromNbt() {
            // Without an EnderItems list of compounds, all 27 slots stay empty.
            if (!rootTag.m_128425_("EnderItems", 9)) return;
            ListTag list = rootTag.m_128437_("EnderItems", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag slotTag = list.m_128728_(i);
                int slot = slotTag.m_128445_("Slot") & 255;
                ItemStack stack = ItemStack.m_41712_(slotTag);
                if (slot >= 0 && slot < 27) items.set(slot, stack);
            }
        }

        /**
         * Writes each non-empty slot with its index 0-26 as the Slot byte and skips empty ones.
         */
        private void saveToNbt() {
            ListTag list = new ListTag();
            for (int i = 0; i < 27; i++) {
                ItemStack stack = items.get(i);
                if (!stack.m_41619_()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.m_128344_("Slot", (byte) i);
                    stack.m_41739_(slotTag);
                    list.add(slotTag);
                }
            }
            // Replaces only EnderItems and leaves the Inventory list that is in the file now
            // unchanged.
            try {
                CompoundTag fileTag = NbtIo.m_128937_(dataFile);
                fileTag.m_128365_("EnderItems", list);
                NbtIo.m_128944_(fileTag, dataFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int m_6643_() {
            // Matches the three-row chest menu that executeEnderchestSee opens.
            return 27;
        }

        @Override
        public boolean m_7983_() {
            return false;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            // Out-of-range reads return the empty stack instead of throwing.
            return (slot >= 0 && slot < 27) ? items.get(slot) : ItemStack.f_41583_;
        }

        /**
         * Splits only for slots 0-26, and saves only when items were actually taken.
         */
        @Override
        public ItemStack m_7407_(int slot, int amount) {
            if (slot >= 0 && slot < 27) {
                ItemStack st = items.get(slot);
                ItemStack res = st.m_41620_(amount);
                if (st.m_41619_()) items.set(slot, ItemStack.f_41583_);
                if (!res.m_41619_()) saveToNbt();
                return res;
            }
            return ItemStack.f_41583_;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            // Takes up to 64 items through the split path, which also writes the file.
            return m_7407_(slot, 64);
        }

        /**
         * Slots outside 0-26 are ignored, and nothing is saved for them.
         */
        @Override
        public void m_6836_(int slot, ItemStack stack) {
            if (slot >= 0 && slot < 27) {
                items.set(slot, stack);
                saveToNbt();
            }
        }

        @Override
        public void m_6596_() {
            saveToNbt();
        }

        @Override
        public boolean m_6542_(Player player) {
            // Once the target is online again the game holds the inventory, so the file view is
            // closed and takes no more clicks.
            return player.m_20194_().m_6846_().m_11259_(UUID.fromString(dataFile.getName().replace(".dat", ""))) == null;
        }

        @Override
        public void m_6211_() {
            // Empties all 27 slots and writes an empty EnderItems list. The Inventory list in the
            // file is left alone.
            items.clear();
            saveToNbt();
        }
    }

    /**
     * Opens a six-row chest menu for the command source's player, showing the target's inventory
     * live when the target is online and from the .dat file otherwise. Returns 1 when a menu
     * opens, and 0 with an error message in every other case.
     */
    private static int executeInvsee(CommandContext<CommandSourceStack> ctx, String targetName) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer admin = source.m_81375_();
        MinecraftServer server = source.m_81377_();

        // An online hit skips resolveUuid entirely, and the live title uses the player's actual
        // name rather than the typed one.
        ServerPlayer target = server.m_6846_().m_11255_(targetName);
        if (target != null) {
            // The container is created once and captured by the menu factory, so the menu keeps
            // working on this target object until its validity check fails.
            LivePlayerInventoryContainer liveContainer = new LivePlayerInventoryContainer(target);
            admin.m_5893_(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> ChestMenu.m_39246_(containerId, playerInventory, liveContainer),
                    Component.m_237113_("§8Inventar von: §e" + target.m_36316_().getName() + " §a[ONLINE]")
            ));
            admin.m_213846_(Component.m_237113_("§a[GrimForge] §fLive-Inventar von §e" + target.m_36316_().getName() + " §fgeöffnet."));
            return 1;
        }

        // resolveUuid returns null only for null or empty names, so a player who cannot be found
        // usually ends at the file check below instead.
        UUID targetUuid = resolveUuid(server, targetName);
        if (targetUuid == null) {
            source.m_81352_(Component.m_237113_("§c[GrimForge] Spieler '§e" + targetName + "§c' wurde weder online noch in den gespeicherten Daten gefunden."));
            return 0;
        }

        // Player files live in the server's player data folder and are named after the UUID plus
        // ".dat".
        File playerDir = server.m_129843_(LevelResource.f_78176_).toFile();
        File datFile = new File(playerDir, targetUuid.toString() + ".dat");

        if (!datFile.exists()) {
            source.m_81352_(Component.m_237113_("§c[GrimForge] Keine Spieldateien für §e" + targetName + " §cgefunden (" + targetUuid + ".dat existiert nicht)."));
            return 0;
        }

        try {
            // The container reads rootTag once and writes its slots into the file on every change
            // while the menu is open.
            CompoundTag rootTag = NbtIo.m_128937_(datFile);
            OfflinePlayerInventoryContainer offlineContainer = new OfflinePlayerInventoryContainer(targetName, datFile, rootTag);

            admin.m_5893_(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> ChestMenu.m_39246_(containerId, playerInventory, offlineContainer),
                    Component.m_237113_("§8Inventar von: §e" + targetName + " §c[OFFLINE]")
            ));
            admin.m_213846_(Component.m_237113_("§a[GrimForge] §fOffline-Inventar von §e" + targetName + " §fgeöffnet. §7(Änderungen werden direkt gespeichert!)"));
            return 1;

        } catch (Exception e) {
            // Read errors are reported with the exception message, and no menu opens.
            source.m_81352_(Component.m_237113_("§c[GrimForge] Fehler beim Lesen der Playerdata: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Follows the same lookup order and return values as executeInvsee, but opens a three-row
     * menu. Online, the menu wraps the target's own ender chest container, so edits apply to it
     * directly.
     */
    private static int executeEnderchestSee(CommandContext<CommandSourceStack> ctx, String targetName) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer admin = source.m_81375_();
        MinecraftServer server = source.m_81377_();

        ServerPlayer target = server.m_6846_().m_11255_(targetName);
        if (target != null) {
            admin.m_5893_(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> ChestMenu.m_39237_(containerId, playerInventory, target.m_36327_()),
                    Component.m_237113_("§5§lEnderchest: §e" + target.m_36316_().getName() + " §a[ONLINE]")
            ));
            admin.m_213846_(Component.m_237113_("§a[GrimForge] §fLive-Enderchest von §e" + target.m_36316_().getName() + " §fgeöffnet."));
            return 1;
        }

        UUID targetUuid = resolveUuid(server, targetName);
        if (targetUuid == null) {
            source.m_81352_(Component.m_237113_("§c[GrimForge] Spieler '§e" + targetName + "§c' nicht gefunden."));
            return 0;
        }

        File playerDir = server.m_129843_(LevelResource.f_78176_).toFile();
        File datFile = new File(playerDir, targetUuid.toString() + ".dat");

        if (!datFile.exists()) {
            source.m_81352_(Component.m_237113_("§c[GrimForge] Keine Spieldateien für §e" + targetName + " §cgefunden."));
            return 0;
        }

        try {
            // The file is read here once for loading and read again on every save.
            CompoundTag rootTag = NbtIo.m_128937_(datFile);
            OfflinePlayerEnderChestContainer ecContainer = new OfflinePlayerEnderChestContainer(datFile, rootTag);

            admin.m_5893_(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> ChestMenu.m_39237_(containerId, playerInventory, ecContainer),
                    Component.m_237113_("§5§lEnderchest: §e" + targetName + " §c[OFFLINE]")
            ));
            admin.m_213846_(Component.m_237113_("§a[GrimForge] §fOffline-Enderchest von §e" + targetName + " §fgeöffnet. §7(Änderungen werden live in der Datei gespeichert!)"));
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("§c[GrimForge] Fehler beim Lesen der Enderchest: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Removes every stack of one item type from the target and reports the total removed. A total
     * of 0 still counts as success and returns 1.
     */
    private static int executeRemoveItem(CommandContext<CommandSourceStack> ctx, String targetName, String itemName) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(targetName);
        // The name is lowercased. Online matching compares it with the id path, so "diamond"
        // removes diamonds but not "diamond_sword".
        String finalItemName = itemName.toLowerCase();

        if (target != null) {
            int removedCount = 0;
            // Walks every slot the inventory container reports and clears each matching stack
            // whole, adding its count first.
            for (int i = 0; i < target.m_150109_().m_6643_(); i++) {
                ItemStack stack = target.m_150109_().m_8020_(i);
                if (!stack.m_41619_()) {
                    String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_().toLowerCase();
                    if (id.equals(finalItemName)) {
                        removedCount += stack.m_41613_();
                        target.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    }
                }
            }
            // The inventory is marked changed once, after the loop.
            target.m_150109_().m_6596_();
            final int finalRemoved = removedCount;
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fErfolgreich §e" + finalRemoved + "x §6" + finalItemName + " §faus dem Inventar von §e" + target.m_36316_().getName() + " §fentfernt!"), true);
            return 1;
        }

        UUID uuid = resolveUuid(server, targetName);
        if (uuid == null) {
            source.m_81352_(Component.m_237113_("§cSpieler nicht gefunden."));
            return 0;
        }

        File playerDir = server.m_129843_(LevelResource.f_78176_).toFile();
        File datFile = new File(playerDir, uuid.toString() + ".dat");
        if (!datFile.exists()) {
            source.m_81352_(Component.m_237113_("§cKeine Playerdata-Datei gefunden."));
            return 0;
        }

        try {
            CompoundTag tag = NbtIo.m_128937_(datFile);
            // A file without an Inventory list returns 0 without sending any message.
            if (!tag.m_128425_("Inventory", 9)) return 0;
            ListTag list = tag.m_128437_("Inventory", 10);
            ListTag newList = new ListTag();
            int removedCount = 0;

            // Entries are kept or dropped regardless of their Slot, so matching armor and offhand
            // stacks stored in the same list are removed too. For example, stacks of 64 and 10
            // stone give a reported count of 74.
            for (int i = 0; i < list.size(); i++) {
                CompoundTag slotTag = list.m_128728_(i);
                String itemId = slotTag.m_128461_("id").toLowerCase();
                // Offline matching uses the full stored id, e.g. "minecraft:stone" ends with
                // ":stone", so a namespace in the argument can also match here.
                if (itemId.equals(finalItemName) || itemId.endsWith(":" + finalItemName)) {
                    // Count is read as a byte from each removed entry.
                    removedCount += slotTag.m_128445_("Count");
                } else {
                    newList.add(slotTag);
                }
            }
            tag.m_128365_("Inventory", newList);
            // The tag read above is written back whole, with only the Inventory list replaced.
            NbtIo.m_128944_(tag, datFile);
            final int finalCount = removedCount;
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fErfolgreich §e" + finalCount + "x §6" + finalItemName + " §faus dem OFFLINE-Inventar von §e" + targetName + " §fentfernt!"), true);
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("§cFehler: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Gives amount (1-64) of one item, looked up by the typed word in the minecraft namespace
     * only. Online the stack goes into the live inventory, and offline it goes into empty main
     * slots of the file.
     */
    private static int executeAddItem(CommandContext<CommandSourceStack> ctx, String targetName, String itemName, int amount) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(targetName);
        String finalItemName = itemName.toLowerCase();
        ResourceLocation itemId = new ResourceLocation("minecraft", finalItemName);
        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);

        // An id that is not registered resolves to the registry's default item, the one compared
        // here, so such words are rejected before any target lookup.
        if (item == Items.f_41852_) {
            source.m_81352_(Component.m_237113_("§cUnbekanntes Item: §e" + finalItemName));
            return 0;
        }

        if (target != null) {
            // The new stack holds exactly the requested amount.
            ItemStack stack = new ItemStack(item, amount);
            // The stack is inserted into the live inventory, possibly spread over several slots,
            // and what does not fit is dropped at the player.
            target.m_150109_().m_36054_(stack);
            if (!stack.m_41619_()) target.m_36176_(stack, false);
            target.m_150109_().m_6596_();
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fErfolgreich §e" + amount + "x §6" + finalItemName + " §fdem Spieler §e" + target.m_36316_().getName() + " §fgegeben!"), true);
            return 1;
        }

        UUID uuid = resolveUuid(server, targetName);
        if (uuid == null) {
            source.m_81352_(Component.m_237113_("§cSpieler nicht gefunden."));
            return 0;
        }

        File playerDir = server.m_129843_(LevelResource.f_78176_).toFile();
        File datFile = new File(playerDir, uuid.toString() + ".dat");
        if (!datFile.exists()) {
            source.m_81352_(Component.m_237113_("§cKeine Playerdata-Datei gefunden."));
            return 0;
        }

        try {
            CompoundTag tag = NbtIo.m_128937_(datFile);
            // The container is used only as a slot editor here, and no menu is opened.
            OfflinePlayerInventoryContainer container = new OfflinePlayerInventoryContainer(targetName, datFile, tag);
            ItemStack stack = new ItemStack(item, amount);

            // Offline items go only into empty main slots 0-35, at most a full stack each, and
            // each set writes the file.
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                if (container.m_8020_(i).m_41619_()) {
                    // Splitting by the max stack size takes off at most one full stack. For
                    // example, 40 of a 16-max item fill three empty slots with 16, 16 and 8, each
                    // followed by a write.
                    container.m_6836_(i, stack.m_41620_(stack.m_41741_()));
                }
            }
            // A leftover means the empty slots ran out. The part already placed has been written
            // and stays in the file, and the command returns 0 with the remaining count.
            if (!stack.m_41619_()) {
                source.m_81352_(Component.m_237113_("§cKein Platz für §e" + stack.m_41613_() + "x §6" + finalItemName + " §cim OFFLINE-Inventar von §e" + targetName + "§c."));
                return 0;
            }
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fErfolgreich §e" + amount + "x §6" + finalItemName + " §fins OFFLINE-Inventar von §e" + targetName + " §fgelegt!"), true);
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("§cFehler: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Empties the target's inventory, live or in the file, with no confirmation step.
     */
    private static int executeClearInv(CommandContext<CommandSourceStack> ctx, String targetName) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(targetName);

        if (target != null) {
            // The inventory is cleared and then marked changed.
            target.m_150109_().m_6211_();
            target.m_150109_().m_6596_();
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fInventar von §e" + target.m_36316_().getName() + " §fgeleert!"), true);
            return 1;
        }

        UUID uuid = resolveUuid(server, targetName);
        if (uuid == null) {
            source.m_81352_(Component.m_237113_("§cSpieler nicht gefunden."));
            return 0;
        }

        File playerDir = server.m_129843_(LevelResource.f_78176_).toFile();
        File datFile = new File(playerDir, uuid.toString() + ".dat");
        if (!datFile.exists()) {
            source.m_81352_(Component.m_237113_("§cKeine Playerdata-Datei gefunden."));
            return 0;
        }

        try {
            CompoundTag tag = NbtIo.m_128937_(datFile);
            // The whole Inventory list is replaced, so armor and offhand entries go too, while
            // EnderItems stays as it is.
            tag.m_128365_("Inventory", new ListTag());
            NbtIo.m_128944_(tag, datFile);
            source.m_288197_(() -> Component.m_237113_("§a[GrimForge] §fOFFLINE-Inventar von §e" + targetName + " §fgeleert!"), true);
            return 1;
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("§cFehler: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Tries name sources in order: PlayerDataStore, the UsernameCache, the server's profile cache,
     * the file of the offline-mode UUID, and then a scan of every .dat file for a bukkit
     * lastKnownName. For a non-empty name it always returns a UUID, falling back to the offline
     * one, so callers then fail at their file check rather than their null check.
     */
    private static UUID resolveUuid(MinecraftServer server, String name) {
        if (name == null || name.isEmpty()) return null;

        UUID fromStore = PlayerDataStore.getUuidByName(name);
        if (fromStore != null) return fromStore;

        try {
            // This lookup and the profile cache are wrapped in catch-Throwable, so any failure
            // there just moves on to the next source.
            Map<UUID, String> forgeCache = UsernameCache.getMap();
            if (forgeCache != null) {
                for (Map.Entry<UUID, String> entry : forgeCache.entrySet()) {
                    // The first case-insensitive match wins. When two UUIDs carry the same name,
                    // the map's iteration order decides.
                    if (entry.getValue() != null && entry.getValue().equalsIgnoreCase(name)) {
                        return entry.getKey();
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            if (server != null && server.m_129927_() != null) {
                Optional<GameProfile> profile = server.m_129927_().m_10996_(name);
                if (profile.isPresent()) {
                    return profile.get().getId();
                }
            }
        } catch (Throwable ignored) {}

        // nameUUIDFromBytes gives a name-based MD5 UUID from the exact text, so the result depends
        // on the case typed, unlike the equalsIgnoreCase matches.
        UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        
        File playerDir = server != null ? server.m_129843_(LevelResource.f_78176_).toFile() : null;
        if (playerDir != null && playerDir.exists()) {
            File datFile = new File(playerDir, offlineUuid.toString() + ".dat");
            if (datFile.exists()) return offlineUuid;

            // Every .dat file is read in full, one after another, until one matches, so a miss
            // costs one file read per stored player.
            File[] files = playerDir.listFiles((dir, fName) -> fName.endsWith(".dat"));
            if (files != null) {
                for (File f : files) {
                    try {
                        CompoundTag tag = NbtIo.m_128937_(f);
                        if (tag.m_128441_("bukkit")) {
                            CompoundTag bukkit = tag.m_128469_("bukkit");
                            if (bukkit.m_128441_("lastKnownName") && bukkit.m_128461_("lastKnownName").equalsIgnoreCase(name)) {
                                // A file name that does not parse as a UUID throws here and is
                                // skipped by the catch, and the scan goes on.
                                return UUID.fromString(f.getName().replace(".dat", ""));
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Returned even when no file exists for it, which leads callers to their missing-file
        // message.
        return offlineUuid;
    }
}
