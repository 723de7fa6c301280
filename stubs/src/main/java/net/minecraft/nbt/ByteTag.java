// Stand-in for Minecraft's ByteTag: an immutable NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_BYTE; }
    public String toString() { return value + "b"; }
}
