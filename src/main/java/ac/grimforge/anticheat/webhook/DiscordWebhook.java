/*
 * Builds Discord webhook messages as Gson JSON and posts them without blocking the caller. Each
 * public sender gets a base embed from embed(), which sets the title, description, colour, current
 * time and a first inline field. It then appends further fields with field() and hands the embed
 * to post(). post() wraps the embed in a body with a fixed username and sends it through one
 * shared HttpClient; failures are only logged. Senders that take no URL read it from GrimConfig at
 * call time.
 */
package ac.grimforge.anticheat.webhook;

import ac.grimforge.anticheat.AntiCheatMod;
import ac.grimforge.anticheat.config.GrimConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;

/**
 * Sendet Meldungen als Discord-Embed an eine Webhook-URL. Der POST läuft asynchron, nie auf dem
 * Server-Thread; eine leere URL schaltet den Webhook aus, und Fehler werden nur geloggt.
 */
public class DiscordWebhook {

    /**
     * One client is shared by all posts; this connect timeout only bounds connection setup, while
     * the request timeout in post() bounds the whole exchange.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static void send(String url, String playerName, String message) {
        // The message becomes the embed description, and the player name fills its single field.
        post(url, embed("⚠ GrimForge AntiCheat", message, 0xE74C3C, "Spieler", playerName));
    }

    public static void sendFakeStashAlert(String url, String playerName, String location) {
        JsonObject embed = embed("🪤 Fake-Stash ausgelöst", "**" + playerName + "** hat einen Fake-Stash abgebaut!", 0xE67E22, "Spieler", playerName);
        field(embed, "Ort", location);
        post(url, embed);
    }

    public static void sendPlayerReport(String url, String playerName, String reportType, String uuid, String location, String details) {
        JsonObject embed = embed("📢 " + reportType, details, 0xF1C40F, "Spieler", playerName);
        field(embed, "UUID", uuid);
        field(embed, "Ort", location);
        post(url, embed);
    }

    /**
     * Unlike the other senders, this one always uses the configured webhook URL. The lives count
     * is turned into text because field() only takes strings.
     */
    public static void sendLivesLog(String admin, String target, String label, String description, int lives) {
        JsonObject embed = embed("❤ Leben: " + label, description, 0x2ECC71, "Admin", admin);
        field(embed, "Spieler", target);
        field(embed, "Leben", String.valueOf(lives));
        post(GrimConfig.get().getWebhookUrl(), embed);
    }

    /**
     * The command names are a fixed text list and are not read from the registered commands, so a
     * new command shows up here only if it is added by hand.
     */
    public static void sendCommandsOverview() {
        String overview = String.join("\n",
                "**Spieler:** /clan, /home, /sethome, /homes, /delhome, /tpa, /accept, /deny, /duel, /report, /calladmin, /lives, /spielzeit",
                "**Team:** /playerinfo, /offend, /invsee, /inv, /ec, /vanish, /vtp, /rank, /combat, /safezone, /itemblocker",
                "**Admin:** /grim, /antixray, /fakestash, /unban, /setlives, /addlives, /revive, /givelifesaver, /setevent, /airdrop, /endzone");
        post(GrimConfig.get().getWebhookUrl(), embed("📜 GrimForge Befehle", overview, 0x3498DB, "Server", GrimConfig.get().getServerName()));
    }

    /**
     * The empty fields array must exist before the first field() call, because field() looks it up
     * with getAsJsonArray and appends to it.
     */
    private static JsonObject embed(String title, String description, int color, String fieldName, String fieldValue) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", color);
        embed.addProperty("timestamp", Instant.now().toString());
        embed.add("fields", new JsonArray());
        field(embed, fieldName, fieldValue);
        return embed;
    }

    private static void field(JsonObject embed, String name, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        // A null or empty value is shown as "-". For example, a report with no UUID still gets a
        // UUID field containing "-".
        field.addProperty("value", value == null || value.isEmpty() ? "-" : value);
        field.addProperty("inline", true);
        embed.getAsJsonArray("fields").add(field);
    }

    private static void post(String url, JsonObject embed) {
        // A null or empty URL returns before any JSON is built; this is how an unset webhook turns
        // off every sender in this class.
        if (url == null || url.isEmpty()) return;
        try {
            JsonObject body = new JsonObject();
            body.addProperty("username", "GrimForge");
            JsonArray embeds = new JsonArray();
            embeds.add(embed);
            body.add("embeds", embeds);
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            // sendAsync returns at once, so the calling thread never waits on the network. The
            // callback runs later, discards the body and treats any status of 300 or above as a
            // failure worth a warning.
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null) {
                    AntiCheatMod.LOGGER.warn("[GrimForge] Webhook fehlgeschlagen: {}", error.toString());
                } else if (response.statusCode() >= 300) {
                    AntiCheatMod.LOGGER.warn("[GrimForge] Webhook antwortete mit HTTP {}", response.statusCode());
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building the request, such as a malformed URL rejected
            // by URI.create. They are logged rather than thrown into the game code that asked for
            // the message.
            AntiCheatMod.LOGGER.warn("[GrimForge] Webhook fehlgeschlagen: {}", e.toString());
        }
    }
}
