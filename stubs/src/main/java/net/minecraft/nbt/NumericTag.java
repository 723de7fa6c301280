// Stand-in for Minecraft's NumericTag: the number tags, read as any width.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    default byte getAsByte() { return getAsNumber().byteValue(); }
    default int getAsInt() { return getAsNumber().intValue(); }
    default long getAsLong() { return getAsNumber().longValue(); }
    default double getAsDouble() { return getAsNumber().doubleValue(); }
}
