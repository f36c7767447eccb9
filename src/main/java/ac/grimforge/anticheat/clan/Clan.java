package ac.grimforge.anticheat.clan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Ein Clan, wie ClanManager ihn in grimforge_clans.json speichert. Die Felder werden von Gson
 * geschrieben und gelesen.
 */
public class Clan {

    public static class JoinRequest {
        public UUID applicantUuid;
        public String applicantName;

        public JoinRequest(UUID applicantUuid, String applicantName) {
            this.applicantUuid = applicantUuid;
            this.applicantName = applicantName;
        }
    }

    private String id;
    private String name;
    private String tag;
    private String iconHead;
    private UUID owner;
    private String ownerName;
    private Set<UUID> officers = new LinkedHashSet<>();
    /**
     * Member UUID to last known name; its key set is the member list.
     */
    private Map<UUID, String> members = new LinkedHashMap<>();
    private List<JoinRequest> pendingRequests = new ArrayList<>();

    public Clan(String name, UUID ownerUuid, String ownerName, String iconHead) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.tag = name.substring(0, Math.min(4, name.length())).toUpperCase(Locale.ROOT);
        this.iconHead = iconHead;
        this.owner = ownerUuid;
        this.ownerName = ownerName;
        this.members.put(ownerUuid, ownerName);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getTag() { return tag; }
    public String getIconHead() { return iconHead; }
    public String getOwnerName() { return ownerName; }
    public void setOwner(UUID owner) { this.owner = owner; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public boolean isOwner(UUID uuid) { return uuid.equals(owner); }
    public boolean isOfficer(UUID uuid) { return officers.contains(uuid); }
    public boolean canManage(UUID uuid) { return isOwner(uuid) || isOfficer(uuid); }
    public void addOfficer(UUID uuid) { officers.add(uuid); }
    public void removeOfficer(UUID uuid) { officers.remove(uuid); }

    public Set<UUID> getMembers() { return members.keySet(); }
    public Map<UUID, String> getMemberNames() { return members; }

    /**
     * A new member's pending request is dropped with it.
     */
    public void addMember(UUID uuid, String name) {
        members.put(uuid, name);
        removeRequest(uuid);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
        officers.remove(uuid);
    }

    public List<JoinRequest> getPendingRequests() { return pendingRequests; }
    public boolean hasRequest(UUID uuid) { return pendingRequests.stream().anyMatch(r -> r.applicantUuid.equals(uuid)); }
    public void addRequest(UUID uuid, String name) { if (!hasRequest(uuid)) pendingRequests.add(new JoinRequest(uuid, name)); }
    public void removeRequest(UUID uuid) { pendingRequests.removeIf(r -> r.applicantUuid.equals(uuid)); }
}
