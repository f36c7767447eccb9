/*
 * Builds the clan chest menus a player uses on the server and routes their clicks: an overview of
 * all clans, an icon picker for creating a clan, a member list, a per-member management page and a
 * join-request page. Each open method fills a fresh container, snapshots the clans, members or
 * requests it shows into a GuiSession, and opens a chest menu. That menu's click override sends
 * every click on the chest's own slots to a handler, which reads the snapshot, calls ClanManager
 * and usually reopens a menu. Clan creation spans two steps held in static per-player maps: an
 * icon click either creates the clan at once with a preset name or waits for the name to arrive in
 * chat. The chat step only works once register() has put an instance on the Forge event bus.
 */
package ac.grimforge.anticheat.clan;

import ac.grimforge.anticheat.config.GrimConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * All menu state lives in static fields keyed by player UUID; the only instance is the one given
 * to the Forge event bus, so that the non-static chat listener receives events.
 */
public class ClanGui {

    /**
     * Names which of the five menus a session was created for.
     */
    private enum GuiMode {
        MAIN_LIST,
        CREATE_SELECT_ICON,
        MANAGE_REQUESTS,
        MEMBER_LIST,
        MEMBER_MANAGE
    }

    /**
     * Snapshot taken when a menu is opened. Click handlers index these lists by slot number, so
     * slot n maps to element n as it was at open time, even if the clan changes before the click.
     * Only the list matching the mode is filled, and the selected-member fields are set only for
     * the management page.
     */
    private static class GuiSession {
        final GuiMode mode;
        final List<Clan> clanList = new ArrayList<>();
        final List<Clan.JoinRequest> requestList = new ArrayList<>();
        final List<UUID> memberList = new ArrayList<>();
        UUID selectedMemberUuid;
        String selectedMemberName;

        GuiSession(GuiMode mode) {
            this.mode = mode;
        }
    }

    /**
     * Latest session per player UUID; each open call replaces the entry. Click handlers use the
     * session captured by their own menu rather than looking it up here.
     */
    private static final Map<UUID, GuiSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Written by openCreateIconGui and removed by the first icon click, so a preset name is
     * consumed once.
     */
    private static final Map<UUID, String> PENDING_CREATION_NAME = new ConcurrentHashMap<>(); // Preset name used once an icon is chosen
    /**
     * Holds the chosen icon while the player types a name. It is cleared on success, on a cancel
     * word or when openMainGui runs; a failed name leaves it set so the next chat line tries
     * again.
     */
    private static final Map<UUID, String> PENDING_CREATION_ICON = new ConcurrentHashMap<>(); // Chat name-input stage

    /**
     * Must run once at startup; without it onServerChat never fires and the chat naming step can
     * never finish.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ClanGui());
    }

    /**
     * Shows up to 36 clans in slots 0–35 and action buttons in the bottom two rows. The lore of
     * each clan and button is worked out from the viewer's membership and role at the moment of
     * opening.
     */
    public static void openMainGui(ServerPlayer player) {
        // Opening the overview (/clan) ends a pending naming step, as its prompt says.
        if (PENDING_CREATION_ICON.remove(player.m_20148_()) != null) player.m_213846_(Component.m_237113_("§c[Clans] Clan-Erstellung abgebrochen."));
        SimpleContainer container = new SimpleContainer(54);
        GuiSession session = new GuiSession(GuiMode.MAIN_LIST);

        Clan playerClan = ClanManager.getClanByPlayer(player.m_20148_());
        Collection<Clan> allClans = ClanManager.getAllClans();

        // The session keeps every clan, but the loop shows only the first 36 and clicks are
        // limited to slots below 36, so clans past that point can't be picked here. Both come from
        // iterating the same collection, so slot 3 maps to the fourth clan.
        session.clanList.addAll(allClans);

        int maxMembers = GrimConfig.get().getMaxClanMembers();

        // 1. Slots 0 - 35: 36 Clans
        int slot = 0;
        for (Clan clan : allClans) {
            if (slot >= 36) break;

            ItemStack icon = getIconItemStack(clan.getIconHead());
            // Clans are matched by id, not by reference.
            boolean isMember = playerClan != null && playerClan.getId().equals(clan.getId());
            boolean hasRequested = clan.hasRequest(player.m_20148_());
            // With a maximum of 10, a clan with 10 or more members counts as full.
            boolean isFull = clan.getMembers().size() >= maxMembers;

            icon.m_41714_(Component.m_237113_("§6§lClan: §e§l" + clan.getName()));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.m_237113_("§7Tag: §f[" + clan.getTag() + "]"));
            lore.add(Component.m_237113_("§7Leiter: §e" + clan.getOwnerName()));
            lore.add(Component.m_237113_("§7Mitglieder: §b" + clan.getMembers().size() + "§7/§b" + maxMembers + (isFull ? " §c(VOLL)" : "")));
            lore.add(Component.m_237113_(""));

            // Only one status line is shown, in this priority: own clan, pending request, full,
            // then the join prompt.
            if (isMember) {
                lore.add(Component.m_237113_("§a✔ Dein aktueller Clan"));
            } else if (hasRequested) {
                lore.add(Component.m_237113_("§e⏳ Beitrittsanfrage gesendet (Ausstehend)"));
            } else if (isFull) {
                lore.add(Component.m_237113_("§c✖ Dieser Clan ist voll"));
            } else {
                lore.add(Component.m_237113_("§a▶ Klicke, um eine Beitrittsanfrage zu senden!"));
            }

            setLore(icon, lore);
            container.m_6836_(slot++, icon);
        }

        // Filler Items (Slots 36 - 53)
        ItemStack border = new ItemStack(Items.f_42183_);
        border.m_41714_(Component.m_237113_(" "));
        // Each slot gets its own copy of the filler stack. The buttons for slots 45, 49, 52 and 53
        // are written afterwards and overwrite their copies, so this loop must come first.
        for (int i = 36; i < 54; i++) {
            container.m_6836_(i, border.m_41777_());
        }

        // Slot 45: Eigener Clan / Clan-Info
        ItemStack myClanItem = new ItemStack(playerClan != null ? getIconItemStack(playerClan.getIconHead()).m_41720_() : Items.f_42680_);
        if (playerClan != null) {
            myClanItem.m_41714_(Component.m_237113_("§a§lDein Clan: §e" + playerClan.getName()));
            List<Component> lore = new ArrayList<>();
            // Owner is checked before officer, so a player who is both shows as leader.
            String roleStr = playerClan.isOwner(player.m_20148_()) ? "§6Leiter" :
                    (playerClan.isOfficer(player.m_20148_()) ? "§eCo-Leiter" : "§bMitglied");
            lore.add(Component.m_237113_("§7Rolle: " + roleStr));
            lore.add(Component.m_237113_("§7Mitglieder: §e" + playerClan.getMembers().size() + "§7/§e" + maxMembers));
            lore.add(Component.m_237113_("§a▶ Klicke, um Mitglieder zu verwalten"));
            lore.add(Component.m_237113_("§7✦ Tippe §e/clan verlassen§7 zum Austreten"));
            setLore(myClanItem, lore);
        } else {
            myClanItem.m_41714_(Component.m_237113_("§cDu bist in keinem Clan"));
            setLore(myClanItem, List.of(Component.m_237113_("§7Erstelle einen eigenen Clan oder tritt einem bei!")));
        }
        container.m_6836_(45, myClanItem);

        // Slot 49: Clan erstellen Button
        ItemStack createBtn = new ItemStack(Items.f_42686_);
        createBtn.m_41714_(Component.m_237113_("§a§l[+ Clan erstellen]"));
        List<Component> createLore = new ArrayList<>();
        if (playerClan == null) {
            createLore.add(Component.m_237113_("§7Klicke hier, um deinen eigenen Clan zu gründen"));
            createLore.add(Component.m_237113_("§7und ein individuelles Clan-Icon & Name zu wählen!"));
            createLore.add(Component.m_237113_("§7(Max. §b" + maxMembers + " Mitglieder§7)"));
        } else {
            createLore.add(Component.m_237113_("§cDu bist bereits in einem Clan."));
        }
        setLore(createBtn, createLore);
        container.m_6836_(49, createBtn);

        // Slot 52: Mitglieder Verwaltung (if in clan)
        if (playerClan != null) {
            ItemStack memBtn = new ItemStack(Items.f_42680_);
            memBtn.m_41714_(Component.m_237113_("§6§l[👥 Clan-Mitglieder: §e" + playerClan.getMembers().size() + "§6§l]"));
            setLore(memBtn, List.of(
                    Component.m_237113_("§7Klicke, um alle Mitglieder anzuzeigen,"),
                    Component.m_237113_("§7Rollen (Co-Leiter) zu verwalten oder zu kicken!")
            ));
            container.m_6836_(52, memBtn);
        }

        // Slot 53: Requests Menu (if Leader / Officer)
        if (playerClan != null && playerClan.canManage(player.m_20148_())) {
            ItemStack reqBtn = new ItemStack(Items.f_42614_);
            int pendingCount = playerClan.getPendingRequests().size();
            reqBtn.m_41714_(Component.m_237113_("§e§l[Offene Anfragen: §6" + pendingCount + "§e§l]"));
            setLore(reqBtn, List.of(
                    Component.m_237113_("§7Klicke, um ausstehende Beitrittsanfragen"),
                    Component.m_237113_("§7zu prüfen und anzunehmen!")
            ));
            container.m_6836_(53, reqBtn);
        }

        SESSIONS.put(player.m_20148_(), session);

        // The anonymous ChestMenu overrides the click method: clicks on slots 0–53, the chest
        // itself, go to the handler and never reach the default slot handling. Other slot ids,
        // such as the player's own inventory, fall through to normal behaviour.
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(MenuType.f_39962_, id, inv, container, 6) {
                    @Override
                    public void m_150399_(int slotId, int dragType, ClickType clickType, Player clickPlayer) {
                        if (slotId >= 0 && slotId < 54) {
                            // The session passed here is the one built above, captured by the
                            // lambda.
                            handleMainClick((ServerPlayer) clickPlayer, slotId, session);
                            return;
                        }
                        super.m_150399_(slotId, dragType, clickType, clickPlayer);
                    }
                },
                Component.m_237113_("§6§l✦ CLAN ÜBERSICHT ✦")
        ));
    }

    /**
     * The preset name is stored or cleared first, so a name from an earlier call can't linger into
     * this attempt; then ten icons are laid out over a filled background.
     */
    public static void openCreateIconGui(ServerPlayer player, String presetClanName) {
        if (presetClanName != null && !presetClanName.trim().isEmpty()) {
            PENDING_CREATION_NAME.put(player.m_20148_(), presetClanName.trim());
        } else {
            PENDING_CREATION_NAME.remove(player.m_20148_());
        }

        SimpleContainer container = new SimpleContainer(27);
        GuiSession session = new GuiSession(GuiMode.CREATE_SELECT_ICON);

        // icons[i] is placed in iconSlots[i]: index 0, DRAGON, goes to slot 10 and index 7, TOTEM,
        // to slot 21. Both arrays are passed to the click handler so that it can map a slot back
        // to its key.
        String[] icons = {"DRAGON", "WITHER_SKELETON", "CREEPER", "ZOMBIE", "SKELETON", "PIGLIN", "PLAYER", "TOTEM", "DIAMOND_SWORD", "NETHERITE_HELMET"};
        int[] iconSlots = {10, 11, 12, 13, 14, 15, 16, 21, 22, 23};

        // Fill background
        ItemStack border = new ItemStack(Items.f_42183_);
        border.m_41714_(Component.m_237113_(" "));
        for (int i = 0; i < 27; i++) {
            container.m_6836_(i, border.m_41777_());
        }

        for (int i = 0; i < icons.length && i < iconSlots.length; i++) {
            String iconKey = icons[i];
            ItemStack icon = getIconItemStack(iconKey);
            icon.m_41714_(Component.m_237113_("§e§lIcon: §6" + iconKey));
            setLore(icon, List.of(Component.m_237113_("§a▶ Klicke, um diesen Kopf/Icon zu wählen!")));
            container.m_6836_(iconSlots[i], icon);
        }

        ItemStack back = new ItemStack(Items.f_42127_);
        back.m_41714_(Component.m_237113_("§c« Zurück zur Übersicht"));
        container.m_6836_(18, back);

        SESSIONS.put(player.m_20148_(), session);

        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(MenuType.f_39959_, id, inv, container, 3) {
                    @Override
                    public void m_150399_(int slotId, int dragType, ClickType clickType, Player clickPlayer) {
                        if (slotId >= 0 && slotId < 27) {
                            // No session is needed here; the two arrays carry the whole
                            // slot-to-icon mapping.
                            handleIconClick((ServerPlayer) clickPlayer, slotId, icons, iconSlots);
                            return;
                        }
                        super.m_150399_(slotId, dragType, clickType, clickPlayer);
                    }
                },
                Component.m_237113_("§6§l✦ WÄHLE DEIN CLAN-ICON ✦")
        ));
    }

    /**
     * Lists up to 45 members in slots 0–44, in the order getMembers() yields them, with a
     * navigation row in slots 45–53.
     */
    public static void openMembersGui(ServerPlayer player) {
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        if (clan == null) {
            player.m_213846_(Component.m_237113_("§c[Clans] Du bist in keinem Clan!"));
            return;
        }

        SimpleContainer container = new SimpleContainer(54);
        GuiSession session = new GuiSession(GuiMode.MEMBER_LIST);
        // This snapshot lets handleMemberListClick turn a slot back into a member UUID; slot 0 is
        // the first member iterated.
        session.memberList.addAll(clan.getMembers());

        int maxMembers = GrimConfig.get().getMaxClanMembers();

        int slot = 0;
        for (UUID memberUuid : clan.getMembers()) {
            if (slot >= 45) break;

            // Members missing from the name map are shown under the fallback name.
            String name = clan.getMemberNames().getOrDefault(memberUuid, "Spieler");
            boolean isOwner = clan.isOwner(memberUuid);
            boolean isOfficer = clan.isOfficer(memberUuid);

            ItemStack skull = new ItemStack(Items.f_42680_);
            skull.m_41714_(Component.m_237113_((isOwner ? "§6§l👑 " : (isOfficer ? "§e§l⭐ " : "§b§l")) + name));

            List<Component> lore = new ArrayList<>();
            lore.add(Component.m_237113_("§7Rolle: " + (isOwner ? "§6§lClan-Leiter" : (isOfficer ? "§e§lCo-Leiter (Kann annehmen)" : "§bMitglied"))));
            lore.add(Component.m_237113_(""));

            // Management options if player is leader or officer
            if (clan.canManage(player.m_20148_()) && !isOwner) {
                lore.add(Component.m_237113_("§a▶ Klicke, um dieses Mitglied zu verwalten"));
                lore.add(Component.m_237113_("§7(Rolle ändern / Kicken / Leitung übergeben)"));
            } else if (isOwner) {
                lore.add(Component.m_237113_("§6✦ Gründer und Besitzer des Clans"));
            }

            setLore(skull, lore);
            container.m_6836_(slot++, skull);
        }

        // Filler
        ItemStack border = new ItemStack(Items.f_42183_);
        border.m_41714_(Component.m_237113_(" "));
        for (int i = 45; i < 54; i++) {
            container.m_6836_(i, border.m_41777_());
        }

        // Slot 45: Zurück
        ItemStack back = new ItemStack(Items.f_42127_);
        back.m_41714_(Component.m_237113_("§c« Zurück zur Clan-Übersicht"));
        container.m_6836_(45, back);

        // Slot 49: Info
        ItemStack info = new ItemStack(Items.f_42517_);
        info.m_41714_(Component.m_237113_("§e§lClan: §6" + clan.getName()));
        setLore(info, List.of(
                Component.m_237113_("§7Mitglieder: §b" + clan.getMembers().size() + "§7/§b" + maxMembers),
                Component.m_237113_("§7Leiter: §e" + clan.getOwnerName())
        ));
        container.m_6836_(49, info);

        SESSIONS.put(player.m_20148_(), session);

        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(MenuType.f_39962_, id, inv, container, 6) {
                    @Override
                    public void m_150399_(int slotId, int dragType, ClickType clickType, Player clickPlayer) {
                        if (slotId >= 0 && slotId < 54) {
                            handleMemberListClick((ServerPlayer) clickPlayer, slotId, session);
                            return;
                        }
                        super.m_150399_(slotId, dragType, clickType, clickPlayer);
                    }
                },
                Component.m_237113_("§6§l✦ CLAN MITGLIEDER ✦")
        ));
    }

    /**
     * Non-managers are refused before anything is built. The target is stored in the session, so
     * the click handler knows whom to act on without reading the title or the slot contents.
     */
    public static void openMemberManageGui(ServerPlayer player, UUID targetUuid, String targetName) {
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        if (clan == null || !clan.canManage(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c[Clans] Dazu hast du keine Berechtigung!"));
            return;
        }

        SimpleContainer container = new SimpleContainer(27);
        GuiSession session = new GuiSession(GuiMode.MEMBER_MANAGE);
        session.selectedMemberUuid = targetUuid;
        session.selectedMemberName = targetName;

        // Background
        ItemStack border = new ItemStack(Items.f_42183_);
        border.m_41714_(Component.m_237113_(" "));
        for (int i = 0; i < 27; i++) {
            container.m_6836_(i, border.m_41777_());
        }

        // Read once at open. After a toggle the handler reopens this menu, so the label and item
        // reflect the new status.
        boolean isOfficer = clan.isOfficer(targetUuid);

        // 1. Toggle Co-Leader (Slot 11)
        ItemStack roleItem = new ItemStack(isOfficer ? Items.f_42476_ : Items.f_42468_);
        roleItem.m_41714_(Component.m_237113_(isOfficer ? "§e§l[⭐ Co-Leiter Status entziehen]" : "§a§l[⭐ Zum Co-Leiter befördern]"));
        setLore(roleItem, List.of(
                Component.m_237113_("§7Erlaubt dem Spieler, Beitrittsanfragen"),
                Component.m_237113_("§7anzunehmen und abzulehnen."),
                Component.m_237113_(""),
                Component.m_237113_(isOfficer ? "§eAktuell: §a§lCo-Leiter" : "§eAktuell: §7Normales Mitglied"),
                Component.m_237113_("§a▶ Klicke zum Umschalten")
        ));
        container.m_6836_(11, roleItem);

        // 2. Promote to Owner (Slot 13, Leader only)
        if (clan.isOwner(player.m_20148_())) {
            ItemStack ownerItem = new ItemStack(Items.f_42686_);
            ownerItem.m_41714_(Component.m_237113_("§6§l[👑 Clan-Leitung übergeben]"));
            setLore(ownerItem, List.of(
                    Component.m_237113_("§cMacht §e" + targetName + " §czum neuen Besitzer!"),
                    Component.m_237113_("§7Du wirst danach zum Co-Leiter."),
                    Component.m_237113_(""),
                    Component.m_237113_("§e▶ Klicke zum Übertragen")
            ));
            container.m_6836_(13, ownerItem);
        }

        // 3. Kick from Clan (Slot 15)
        ItemStack kickItem = new ItemStack(Items.f_42153_);
        kickItem.m_41714_(Component.m_237113_("§c§l[❌ Aus dem Clan werfen]"));
        setLore(kickItem, List.of(
                Component.m_237113_("§7Entfernt §e" + targetName + " §7sofort aus dem Clan."),
                Component.m_237113_(""),
                Component.m_237113_("§c▶ Klicke zum Kicken")
        ));
        container.m_6836_(15, kickItem);

        // 4. Back (Slot 18)
        ItemStack back = new ItemStack(Items.f_42127_);
        back.m_41714_(Component.m_237113_("§c« Zurück zur Mitgliederliste"));
        container.m_6836_(18, back);

        SESSIONS.put(player.m_20148_(), session);

        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(MenuType.f_39959_, id, inv, container, 3) {
                    @Override
                    public void m_150399_(int slotId, int dragType, ClickType clickType, Player clickPlayer) {
                        if (slotId >= 0 && slotId < 27) {
                            handleMemberManageClick((ServerPlayer) clickPlayer, slotId, session);
                            return;
                        }
                        super.m_150399_(slotId, dragType, clickType, clickPlayer);
                    }
                },
                Component.m_237113_("§6§l✦ VERWALTE: " + targetName + " ✦")
        ));
    }

    /**
     * Shows up to 45 pending requests. The session copy fixes which applicant each slot stands for
     * until the menu is reopened.
     */
    public static void openRequestsGui(ServerPlayer player) {
        Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
        if (clan == null || !clan.canManage(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c[Clans] Dazu hast du keine Berechtigung!"));
            return;
        }

        SimpleContainer container = new SimpleContainer(54);
        GuiSession session = new GuiSession(GuiMode.MANAGE_REQUESTS);
        session.requestList.addAll(clan.getPendingRequests());

        int slot = 0;
        for (Clan.JoinRequest req : clan.getPendingRequests()) {
            if (slot >= 45) break;

            ItemStack head = new ItemStack(Items.f_42680_);
            head.m_41714_(Component.m_237113_("§e§lAnfrage von: §b§l" + req.applicantName));

            List<Component> lore = new ArrayList<>();
            lore.add(Component.m_237113_("§a[Linksklick] §fAnfrage §aANNEHMEN"));
            lore.add(Component.m_237113_("§c[Rechtsklick] §fAnfrage §cABLEHNEN"));
            setLore(head, lore);

            container.m_6836_(slot++, head);
        }

        // Filler
        ItemStack border = new ItemStack(Items.f_42183_);
        border.m_41714_(Component.m_237113_(" "));
        for (int i = 45; i < 54; i++) {
            container.m_6836_(i, border.m_41777_());
        }

        // Zurück
        ItemStack back = new ItemStack(Items.f_42127_);
        back.m_41714_(Component.m_237113_("§c« Zurück zur Clan-Übersicht"));
        container.m_6836_(45, back);

        SESSIONS.put(player.m_20148_(), session);

        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(MenuType.f_39962_, id, inv, container, 6) {
                    @Override
                    public void m_150399_(int slotId, int dragType, ClickType clickType, Player clickPlayer) {
                        if (slotId >= 0 && slotId < 54) {
                            // Unlike the other menus, the button number and click type are passed
                            // on, because they decide between accepting and denying.
                            handleRequestClick((ServerPlayer) clickPlayer, slotId, dragType, clickType, session);
                            return;
                        }
                        super.m_150399_(slotId, dragType, clickType, clickPlayer);
                    }
                },
                Component.m_237113_("§6§l✦ OFFENE BEITRITTSANFRAGEN ✦")
        ));
    }

    // --- Click Handlers ---

    private static void handleMainClick(ServerPlayer player, int slot, GuiSession session) {
        // Clans Slots
        if (slot >= 0 && slot < 36 && slot < session.clanList.size()) {
            // The three-part guard keeps filler clicks and slots past the clan count from indexing
            // out of range; with 4 clans, for example, a click on slot 7 does nothing.
            Clan clickedClan = session.clanList.get(slot);
            // Sending the join request and any message about it is left to ClanManager; the menu
            // is closed afterwards whatever the call did.
            ClanManager.requestJoin(player, clickedClan);
            player.m_6915_();
            return;
        }

        // Slot 45 / 52: Mein Clan / Mitgliederliste
        if (slot == 45 || slot == 52) {
            // Membership is checked again at click time because the player may have left the clan
            // since the menu opened; without a clan the click does nothing.
            Clan playerClan = ClanManager.getClanByPlayer(player.m_20148_());
            if (playerClan != null) {
                openMembersGui(player);
            }
            return;
        }

        // Slot 49: Clan erstellen
        if (slot == 49) {
            // Also checked again at click time; the refusal plays a sound and leaves the overview
            // open.
            if (ClanManager.getClanByPlayer(player.m_20148_()) != null) {
                player.m_213846_(Component.m_237113_("§c[Clans] Du bist bereits in einem Clan!"));
                player.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                return;
            }
            // Passing null clears any preset name left from an earlier call, so the icon click
            // will ask for the name in chat.
            openCreateIconGui(player, null);
            return;
        }

        // Slot 53: Anfragen
        if (slot == 53) {
            // The permission check happens inside openRequestsGui.
            openRequestsGui(player);
            return;
        }
    }

    /**
     * Maps the clicked slot back to an icon key through the paired arrays; border slots other than
     * 18 match no entry and are ignored.
     */
    private static void handleIconClick(ServerPlayer player, int slot, String[] icons, int[] slots) {
        // Slot 18: Back
        if (slot == 18) {
            openMainGui(player);
            return;
        }

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot) {
                String chosenIcon = icons[i];
                player.m_6915_();

                // remove rather than get, so a preset name serves one creation attempt only. The
                // result of createClan is not used here, so a rejected preset does not lead into
                // the chat step.
                String presetName = PENDING_CREATION_NAME.remove(player.m_20148_());
                if (presetName != null && !presetName.trim().isEmpty()) {
                    // Sofort erstellen
                    ClanManager.createClan(player, presetName, chosenIcon);
                } else {
                    // Start Chat-logic step 2: enter name
                    PENDING_CREATION_ICON.put(player.m_20148_(), chosenIcon);
                    // From here on, onServerChat takes the player's next chat line as the clan
                    // name; these lines frame the prompt for that step.
                    player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a7e\u00a7lCLAN ERSTELLEN \u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
                    player.m_213846_(Component.m_237113_("§a✔ Icon gewählt: §b" + chosenIcon));
                    player.m_213846_(Component.m_237113_("§fBitte schreibe jetzt deinen gewünschten §e§lClan-Namen §fin den Chat:"));
                    player.m_213846_(Component.m_237113_("§7(Tippe §c/clan §7oder §cabbrechen §7zum Abbrechen)"));
                    player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
                    player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
                return;
            }
        }
    }

    /**
     * Only managers get a reaction, and the owner's entry never opens the management page, so the
     * owner can't be picked for a kick or a role toggle from here. Both checks use the clan as it
     * is at click time.
     */
    private static void handleMemberListClick(ServerPlayer player, int slot, GuiSession session) {
        if (slot == 45) {
            openMainGui(player);
            return;
        }
        // With 3 members, for example, slots 3–44 hold nothing and clicks there are ignored.
        if (slot >= 0 && slot < 45 && slot < session.memberList.size()) {
            UUID clickedUuid = session.memberList.get(slot);
            Clan clan = ClanManager.getClanByPlayer(player.m_20148_());
            if (clan != null && clan.canManage(player.m_20148_())) {
                if (!clan.isOwner(clickedUuid)) {
                    String name = clan.getMemberNames().getOrDefault(clickedUuid, "Spieler");
                    openMemberManageGui(player, clickedUuid, name);
                }
            }
        }
    }

    /**
     * Acts on the member stored in the session; each action rebuilds a menu afterwards so the
     * player sees the current state.
     */
    private static void handleMemberManageClick(ServerPlayer player, int slot, GuiSession session) {
        if (slot == 18) {
            openMembersGui(player);
            return;
        }

        UUID targetUuid = session.selectedMemberUuid;
        // Only openMemberManageGui sets this field; the check keeps a null target from being
        // passed to ClanManager.
        if (targetUuid == null) return;

        // Slot 11: Toggle Officer
        if (slot == 11) {
            ClanManager.toggleOfficer(player, targetUuid);
            openMemberManageGui(player, targetUuid, session.selectedMemberName); // Reload
            return;
        }

        // Slot 13: Transfer Ownership
        if (slot == 13) {
            // Returns to the list instead of reloading this page: if the transfer went through,
            // the target is now the owner, and handleMemberListClick no longer opens this page for
            // an owner.
            ClanManager.promoteToOwner(player, targetUuid);
            openMembersGui(player); // Return to list
            return;
        }

        // Slot 15: Kick
        if (slot == 15) {
            // The list is reopened because a kicked target no longer has an entry to manage.
            ClanManager.kickMember(player, targetUuid);
            openMembersGui(player); // Return to list
            return;
        }
    }

    /**
     * Slot 45 is the back button even though it sits in the filler row; request entries only
     * occupy slots 0–44.
     */
    private static void handleRequestClick(ServerPlayer player, int slot, int button, ClickType clickType, GuiSession session) {
        if (slot == 45) {
            openMainGui(player);
            return;
        }

        if (slot >= 0 && slot < 45 && slot < session.requestList.size()) {
            Clan.JoinRequest req = session.requestList.get(slot);
            // Plain left click (PICKUP with button 0) and double click accept the request; right
            // click (PICKUP with button 1), shift click and every other click type deny it.
            if (clickType == ClickType.PICKUP_ALL || (clickType == ClickType.PICKUP && button == 0)) {
                // Left/Double click to accept
                ClanManager.acceptRequest(player, req.applicantUuid);
            } else {
                // Any other click to deny
                ClanManager.denyRequest(player, req.applicantUuid);
            }
            // Reopening builds a new session from the clan's current requests, so if the handled
            // request is gone, the later ones each move down one slot.
            openRequestsGui(player); // Update list
        }
    }

    // --- Chat Listeners ---

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        // Events without a player are skipped.
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        // Only players in the naming step are affected; everyone else's chat passes through
        // untouched.
        String chosenIcon = PENDING_CREATION_ICON.get(player.m_20148_());
        if (chosenIcon != null) {
            String msg = event.getRawText().trim();
            // Cancel words are matched after trimming and ignoring case, so " Cancel " also
            // aborts.
            if (msg.equalsIgnoreCase("abbrechen") || msg.equalsIgnoreCase("cancel")) {
                PENDING_CREATION_ICON.remove(player.m_20148_());
                player.m_213846_(Component.m_237113_("§c[Clans] Clan-Erstellung abgebrochen."));
                event.setCanceled(true);
                return;
            }

            // The event is cancelled before the attempt, so the typed name never appears in public
            // chat, whether or not creation succeeds.
            event.setCanceled(true);
            // On failure the pending icon stays stored and the player is prompted again, so the
            // next line is another attempt. The 3–16 character rule quoted in the prompt is not
            // checked in this class.
            if (ClanManager.createClan(player, msg, chosenIcon)) {
                PENDING_CREATION_ICON.remove(player.m_20148_());
                // Success: Re-open Main Gui!
                openMainGui(player);
            } else {
                player.m_213846_(Component.m_237113_("§eBitte gib einen gültigen Clan-Namen ein (3-16 Zeichen):"));
            }
        }
    }

    /**
     * Maps a stored icon key, ignoring case, to a new item stack, so callers can rename it freely.
     * Null, and any key without a case of its own, DRAGON among them, get the default item.
     */
    public static ItemStack getIconItemStack(String iconKey) {
        if (iconKey == null) return new ItemStack(Items.f_42683_);
        return switch (iconKey.toUpperCase()) {
            case "WITHER_SKELETON" -> new ItemStack(Items.f_42679_);
            case "CREEPER" -> new ItemStack(Items.f_42682_);
            case "ZOMBIE" -> new ItemStack(Items.f_42681_);
            case "SKELETON" -> new ItemStack(Items.f_42678_);
            case "PIGLIN" -> new ItemStack(Items.f_260451_);
            case "PLAYER" -> new ItemStack(Items.f_42680_);
            case "TOTEM" -> new ItemStack(Items.f_42747_);
            case "DIAMOND_SWORD" -> new ItemStack(Items.f_42388_);
            case "NETHERITE_HELMET" -> new ItemStack(Items.f_42480_);
            default -> new ItemStack(Items.f_42683_);
        };
    }

    /**
     * Writes each component as a JSON string into the Lore list under the display tag, creating
     * that tag if needed and replacing any lore already there; an empty input list leaves an empty
     * Lore entry.
     */
    private static void setLore(ItemStack item, List<Component> lore) {
        CompoundTag tag = item.m_41698_("display");
        ListTag loreList = new ListTag();
        for (Component c : lore) {
            loreList.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));
        }
        tag.m_128365_("Lore", loreList);
    }
}
