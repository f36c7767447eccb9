package ac.grimforge.anticheat.util;

import java.io.File;

/**
 * Alle Daten- und Config-Dateien von GrimForge liegen in einem Ordner im Spielverzeichnis
 * (dem Arbeitsverzeichnis von Server bzw. Client).
 */
public class GrimForgePaths {

    /**
     * Relative path, so the folder sits in whatever working directory the process was started in.
     * A server and a client started from different directories each get their own files.
     */
    private static final File DIR = new File("grimforge");

    /**
     * Called from static initialisers while the mod is constructed, so it needs no server; the
     * folder is created on first use.
     */
    public static File getFile(String name) {
        // The check runs on every call. If mkdirs fails, the File is still returned and the later
        // read or write of it fails instead.
        if (!DIR.isDirectory()) DIR.mkdirs();
        return new File(DIR, name);
    }
}
