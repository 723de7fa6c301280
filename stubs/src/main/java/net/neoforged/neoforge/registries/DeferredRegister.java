// Stand-in for NeoForge's DeferredRegister: collects entries and registers them on the mod bus's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries go only into BuiltInRegistries, and each holder's value is set right after registration,
 * where NeoForge resolves holders from the registry. Binding the same instance to several buses is
 * not refused here, unlike NeoForge.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String modId;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> key, String modId) {
        this.key = key;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modId) {
        return new DeferredRegister<>(key, modId);
    }

    public static Blocks createBlocks(String modId) { return new Blocks(modId); }

    public static Items createItems(String modId) { return new Items(modId); }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        // Each call makes a new holder, compared by identity, so a repeated name adds a second
        // entry where NeoForge throws.
        DeferredHolder<T, I> holder = (DeferredHolder<T, I>) holder(ResourceLocation.fromNamespaceAndPath(modId, name));
        entries.put(holder, supplier);
        return holder;
    }

    DeferredHolder<T, ? extends T> holder(ResourceLocation id) { return new DeferredHolder<>(id); }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(key)) return;
        Registry<T> registry = BuiltInRegistries.byKey(key);
        entries.forEach((holder, supplier) -> {
            T value = supplier.get();
            registry.register(holder.getId(), value);
            ((DeferredHolder<T, T>) holder).value = value;
        });
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String modId) { super(Registries.BLOCK, modId); }

        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) {
            return (DeferredBlock<B>) super.<B>register(name, supplier);
        }

        @Override
        DeferredHolder<Block, ? extends Block> holder(ResourceLocation id) { return new DeferredBlock<>(id); }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String modId) { super(Registries.ITEM, modId); }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.<I>register(name, supplier);
        }

        @Override
        DeferredHolder<Item, ? extends Item> holder(ResourceLocation id) { return new DeferredItem<>(id); }
    }
}
