package ac.grimforge.anticheat;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.main.Main;

/**
 * Boots the mod once per test JVM through the host class, as the game does, with both webhooks
 * pointed at a receiver on this machine. The working directory (target/game) is the game directory.
 */
public final class GameHost {
    public static final String CLIENT_PLAYER = "Lokal";
    /**
     * The receiver's threads add posts while awaitHook iterates on the test thread, so the list
     * must tolerate concurrent adds during iteration.
     */
    public static final List<String> HOOKS = new CopyOnWriteArrayList<>();
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main host;

    private GameHost() {}

    public static synchronized Main get() throws Exception {
        if (host != null) return host;
        // Port 0 lets the system pick a free port; the real port is read back below to build the
        // webhook URLs.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            // Each post is kept as "path body"; awaitHook relies on that single space after the
            // path.
            HOOKS.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        String base = "http://127.0.0.1:" + receiver.getAddress().getPort();
        // Files left by an earlier run would otherwise be loaded by the new host and leak clans,
        // zones or graves into these tests.
        deleteTree(new File("grimforge"));
        deleteTree(new File("world"));
        new File("grimforge").mkdirs();
        Files.writeString(new File("grimforge/grimforge.json").toPath(),
                "{\"webhookUrl\": \"" + base + "/hook\", \"reportWebhookUrl\": \"" + base + "/report\"}");
        // The last airdrop fell just now, so the hourly drop does not land in the middle of other tests.
        Files.writeString(new File("grimforge/grimforge_airdrops.json").toPath(), "{\"lastTime\": " + System.currentTimeMillis() + "}");
        host = new Main(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // The first player to join is this client's own player; tests of other players join after it.
        host.run("join " + CLIENT_PLAYER);
        return host;
    }

    /** Runs console lines and returns what they and the events before them printed. */
    public static synchronized String run(String... lines) throws Exception {
        get();
        // Only what is printed after this reset is returned; flush pushes out what the host still
        // holds, including output from events posted directly.
        OUT.reset();
        for (String line : lines) host.run(line);
        host.flush();
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Waits up to five seconds for a webhook post to the path whose body holds every text. */
    public static String awaitHook(String path, String... texts) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (System.nanoTime() < end) {
            for (String hook : HOOKS) {
                // Matching "path " rather than path keeps "/hook" from also matching "/hookx";
                // with no texts, any post to the path matches.
                if (hook.startsWith(path + " ") && List.of(texts).stream().allMatch(hook::contains)) return hook;
            }
            Thread.sleep(20);
        }
        // null after five seconds without a match.
        return null;
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain or missing file, which ends the recursion; failed
        // deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
