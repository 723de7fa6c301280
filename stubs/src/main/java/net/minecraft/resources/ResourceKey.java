// Stand-in for Minecraft's ResourceKey: an id within a named registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation name) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), name);
    }

    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
