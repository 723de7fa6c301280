// Stand-in for Minecraft's BuiltInRegistries: the global registries, found by field or by registry key.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

@SuppressWarnings("unchecked")
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();
    public static final Registry<Block> BLOCK = byKey(Registries.BLOCK);
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<Fluid> FLUID = byKey(Registries.FLUID);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = byKey(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = byKey(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = byKey(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = byKey(Registries.DATA_COMPONENT_TYPE);

    static {
        // Register the game's own entries (minecraft:air, minecraft:block_entity_data); a no-op when already under way.
        Object air = Items.AIR, data = DataComponents.BLOCK_ENTITY_DATA;
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(Registry<T> r) {
        ALL.put(r.key(), r);
        return r;
    }

    /** The registry with that key; registries not listed above are made on first use. */
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        Registry<T> r = (Registry<T>) ALL.get(key);
        return r != null ? r : add(new Registry<>(key, null));
    }
}
