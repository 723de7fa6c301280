// Stand-in for Minecraft's LongTag: an immutable NBT long.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public Number getAsNumber() { return value; }
    public byte getId() { return TAG_LONG; }
    public String toString() { return value + "L"; }
}
