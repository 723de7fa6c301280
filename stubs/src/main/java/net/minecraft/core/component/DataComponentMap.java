// Stand-in for Minecraft's DataComponentMap: an immutable set of typed item data values.
package net.minecraft.core.component;

import java.util.*;

/**
 * Minecraft's DataComponentMap is an interface; this stub is a final class holding an ordered,
 * unmodifiable copy of the map it is given.
 */
@SuppressWarnings("unchecked")
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static Builder builder() { return new Builder(); }

    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }
    public boolean has(DataComponentType<?> type) { return values.containsKey(type); }
    public Set<DataComponentType<?>> keySet() { return values.keySet(); }
    public Map<DataComponentType<?>, Object> asMap() { return values; }
    public boolean equals(Object o) { return o instanceof DataComponentMap m && values.equals(m.values); }
    public int hashCode() { return values.hashCode(); }
    public String toString() { return values.toString(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) values.remove(type); else values.put(type, value);
            return this;
        }

        public DataComponentMap build() { return new DataComponentMap(values); }
    }
}
