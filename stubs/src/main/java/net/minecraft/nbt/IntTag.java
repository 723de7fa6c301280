// Stand-in for Minecraft's IntTag: an immutable NBT int.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_INT; }
    public String toString() { return value + ""; }
}
