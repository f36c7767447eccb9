// Stand-in for Forge's FMLEnvironment: only the members GrimForge calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side; the host sets it before constructing the mod (default: a client). */
    public static Dist dist = Dist.CLIENT;
}
