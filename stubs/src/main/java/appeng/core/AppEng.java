// Stand-in for AE2's mod core: registers AE2's pattern items and the processing pattern data component.
package appeng.core;

import appeng.crafting.pattern.EncodedProcessingPattern;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AppEng {
    public static final Item BLANK_PATTERN = new Item(new Item.Properties());
    public static final Item PROCESSING_PATTERN = new Item(new Item.Properties().stacksTo(1));
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            DataComponentType.<EncodedProcessingPattern>builder()
                    .persistent(EncodedProcessingPattern.CODEC)
                    .networkSynchronized(EncodedProcessingPattern.STREAM_CODEC)
                    .build();

    static {
        BuiltInRegistries.ITEM.register(id("blank_pattern"), BLANK_PATTERN);
        BuiltInRegistries.ITEM.register(id("processing_pattern"), PROCESSING_PATTERN);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("encoded_processing_pattern"), ENCODED_PROCESSING_PATTERN);
    }

    private AppEng() {
    }

    /** Host: makes sure AE2's items are registered (also done on first use of PatternDetailsHelper). */
    public static void init() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ae2", path);
    }
}
