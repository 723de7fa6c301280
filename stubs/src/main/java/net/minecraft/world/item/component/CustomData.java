// Stand-in for Minecraft's CustomData: an item component holding a private copy of a CompoundTag.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final Codec<CustomData> CODEC = Codec.of(d -> d.copyTag(), t -> of((CompoundTag) t));
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean equals(Object o) { return o instanceof CustomData d && tag.equals(d.tag); }
    public int hashCode() { return tag.hashCode(); }
    public String toString() { return tag.toString(); }
}
