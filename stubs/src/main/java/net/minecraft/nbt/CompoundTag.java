// Stand-in for Minecraft's CompoundTag: an NBT map of named tags, read with zero/empty defaults.
package net.minecraft.nbt;

import java.util.*;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so getAllKeys and toString list them in the order they were
     * put; Minecraft's CompoundTag keeps its tags in a HashMap, which has no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return TAG_COMPOUND; }

    /**
     * A null value is stored here, unlike Minecraft, whose put throws for a null tag.
     */
    public Tag put(String k, Tag v) { return tags.put(k, v); }
    public void putString(String k, String v) { put(k, new StringTag(v)); }
    public void putInt(String k, int v) { put(k, new IntTag(v)); }
    public void putLong(String k, long v) { put(k, new LongTag(v)); }
    public void putByte(String k, byte v) { put(k, new ByteTag(v)); }
    public void putBoolean(String k, boolean v) { putByte(k, (byte) (v ? 1 : 0)); }
    public void putDouble(String k, double v) { put(k, new DoubleTag(v)); }

    public Tag get(String k) { return tags.get(k); }
    public boolean contains(String k) { return tags.containsKey(k); }

    public boolean contains(String k, int type) {
        Tag t = tags.get(k);
        return t != null && (t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : new LongTag(0); }
    public byte getByte(String k) { return num(k).getAsByte(); }
    public int getInt(String k) { return num(k).getAsInt(); }
    public long getLong(String k) { return num(k).getAsLong(); }
    public double getDouble(String k) { return num(k).getAsDouble(); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.value() : ""; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public void remove(String k) { tags.remove(k); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.put(k, v.copy()));
        return c;
    }

    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    public int hashCode() { return tags.hashCode(); }

    public String toString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
