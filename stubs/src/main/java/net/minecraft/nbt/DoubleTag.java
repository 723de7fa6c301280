// Stand-in for Minecraft's DoubleTag: an immutable NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_DOUBLE; }
    public String toString() { return value + "d"; }
}
