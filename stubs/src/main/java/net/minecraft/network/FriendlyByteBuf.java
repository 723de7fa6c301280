// Stand-in for Minecraft's FriendlyByteBuf: a growable byte array with a read position and the game's wire formats.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex, readerIndex;

    public void writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Buffer exhausted at " + readerIndex);
        return data[readerIndex++];
    }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }


    /**
     * There is no size limit here on what writeUtf or readUtf accept, unlike Minecraft, which
     * rejects strings longer than its maximum length.
     */
    public void writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        writeByte((int) v);
    }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if (b >= 0) return v;
        }
    }

    public void writeVarInt(int v) { writeVarLong(v & 0xFFFFFFFFL); }
    /**
     * This reads up to ten bytes and keeps the low 32 bits; Minecraft's readVarInt throws after
     * five bytes.
     */
    public int readVarInt() { return (int) readVarLong(); }

    public void writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        for (byte x : b) writeByte(x);
    }

    public String readUtf() {
        int n = readVarInt();
        if (n > writerIndex - readerIndex) throw new IndexOutOfBoundsException("String longer than buffer: " + n);
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }

    /**
     * A position is written as three VarInts here, not as Minecraft's single packed long, so the
     * bytes differ from the game's own format.
     */
    public void writeBlockPos(BlockPos p) {
        writeVarInt(p.getX());
        writeVarInt(p.getY());
        writeVarInt(p.getZ());
    }

    public BlockPos readBlockPos() { return new BlockPos(readVarInt(), readVarInt(), readVarInt()); }
    public void writeResourceLocation(ResourceLocation rl) { writeUtf(rl.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
