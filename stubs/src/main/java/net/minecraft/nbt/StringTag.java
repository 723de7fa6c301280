// Stand-in for Minecraft's StringTag: an immutable NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public byte getId() { return TAG_STRING; }
    public String getAsString() { return value; }
    public String toString() { return '"' + value + '"'; }
}
