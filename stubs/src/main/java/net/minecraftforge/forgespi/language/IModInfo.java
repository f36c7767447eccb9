// Stand-in for Forge's IModInfo: only the members GrimForge calls.
package net.minecraftforge.forgespi.language;

/** A loaded mod's id and version. */
public interface IModInfo {
    String getModId();

    String getVersion();
}
