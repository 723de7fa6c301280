// Stand-in for NeoForge's DeferredHolder: an id whose value is filled in when its registry is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    protected DeferredHolder(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Not registered yet: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }
}
