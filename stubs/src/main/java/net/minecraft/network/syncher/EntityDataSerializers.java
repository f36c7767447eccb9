// Stand-in for Minecraft's EntityDataSerializers: only the members GrimForge calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>((byte) 0);
}
