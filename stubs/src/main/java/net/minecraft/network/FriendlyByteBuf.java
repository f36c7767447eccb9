// Stand-in for Minecraft's FriendlyByteBuf: only the members GrimForge calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;

/** A netty ByteBuf with the game's own encodings; reads back what it wrote. */
public class FriendlyByteBuf {
    /**
     * Wraps a ByteBuf instead of extending it as Minecraft's FriendlyByteBuf does, so only the
     * methods shown exist.
     */
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public FriendlyByteBuf writeInt(int value) { buf.writeInt(value); return this; }

    public int readInt() { return buf.readInt(); }

    public FriendlyByteBuf writeBoolean(boolean value) { buf.writeBoolean(value); return this; }

    public boolean readBoolean() { return buf.readBoolean(); }

    /** writeUtf: UTF-8 bytes after their var-int length */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Fails with IllegalArgumentException here; Minecraft throws EncoderException when writing
        // and DecoderException when reading.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130136_(int maxLength) {
        int n = readVarInt();
        if (n < 0 || n > maxLength * 3) throw new IllegalArgumentException("String too long: " + n + " bytes");
        String text = buf.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); }

    /** writeItem: a present flag, then the stack saved as NBT */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        boolean present = stack != null && !stack.m_41619_();
        buf.writeBoolean(present);
        if (present) {
            try {
                // Sends the stack's full saved NBT; Minecraft writes the item's registry id, a
                // count byte and the stack's tag instead.
                NbtIo.write(stack.m_41739_(new CompoundTag()), new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!buf.readBoolean()) return ItemStack.f_41583_;
        try {
            return ItemStack.m_41712_(NbtIo.read(new ByteBufInputStream(buf)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            if (shift >= 28) throw new IllegalArgumentException("VarInt too big");
        }
    }
}
