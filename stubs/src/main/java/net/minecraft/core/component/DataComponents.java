// Stand-in for Minecraft's DataComponents: the game's own data component types (only those used here).
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /**
     * Minecraft also gives this type a stream codec.
     */
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA =
            DataComponentType.<CustomData>builder().persistent(CustomData.CODEC).build();

    static {
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace("block_entity_data"), BLOCK_ENTITY_DATA);
    }

    private DataComponents() {}
}
