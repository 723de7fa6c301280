// Stand-in for Minecraft's Registry: a two-way map between ids and objects (optionally answering a default for unknown ids).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T register(ResourceLocation id, T value) {
        // Registering is allowed at any time here, since these registries are never frozen as the
        // game's are.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        T v = byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    /**
     * Gives null for an unregistered value even when a default id is set. The real defaulted
     * registry answers the default key instead.
     */
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
