// Stand-in for Minecraft's Tag: a node of an NBT tree.
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_ANY_NUMERIC = 99;

    byte getId();

    default Tag copy() {
        return this;
    }

    default String getAsString() {
        return toString();
    }
}
