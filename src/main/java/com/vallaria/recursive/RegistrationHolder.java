/*
 * Declares deferred registers for the recursive pattern data component and the recursive pattern
 * item. It also resolves which item backs runtime pattern definitions: AE2's blank pattern when it
 * is in the item registry, otherwise this mod's own item. Any non-empty stack carrying the data
 * component counts as a runtime ghost, whatever its item. register must be called with the mod
 * event bus so the deferred entries exist before their holders are read.
 */
package com.vallaria.recursive;

import appeng.api.stacks.GenericStack;

import com.vallaria.util.AmountFormat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the recursive pattern data component and the recursive pattern item.
 */
public final class RegistrationHolder {
    static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "vallaria");

    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vallaria");

    /**
     * The persistent codec saves the data with the item; the stream codec syncs it over the
     * network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RecursivePatternData>> RECURSIVE_PATTERN_DATA =
            DATA_COMPONENTS.register("recursive_pattern_data", () -> DataComponentType.<RecursivePatternData>builder()
                    .persistent(RecursivePatternData.CODEC)
                    .networkSynchronized(RecursivePatternData.STREAM_CODEC)
                    .build());

    /**
     * A stack size of 1 keeps each pattern's data on a single item.
     */
    public static final DeferredItem<RecursivePatternItem> RECURSIVE_PATTERN_ITEM =
            ITEMS.register("recursive_pattern", () -> new RecursivePatternItem(new Item.Properties().stacksTo(1)));

    public static void register(IEventBus modBus) {
        DATA_COMPONENTS.register(modBus);
        ITEMS.register(modBus);
    }

    private RegistrationHolder() {
    }

    /** AE2's blank pattern item, resolved from the item registry; null if unavailable. */
    public static Item ae2BlankPattern() {
        // Looks the item up on each call; a lookup that throws is treated as absent.
        try {
            Item ae2 = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "blank_pattern"));
            // The item registry is defaulted, so an unknown id yields air, which is mapped to null
            // here.
            return ae2 == null || ae2 == Items.AIR ? null : ae2;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** AE2's blank pattern if present, otherwise the recursive pattern item. */
    public static Item runtimeDefinitionItem() {
        Item blank = ae2BlankPattern();
        return blank != null ? blank : RECURSIVE_PATTERN_ITEM.get();
    }

    /**
     * Checks only the component, so a blank pattern or recursive item without data is not a ghost.
     */
    public static boolean isRuntimeGhost(ItemStack stack) {
        return stack != null && !stack.isEmpty() && PatternDataAccess.get(stack) != null;
    }

    /**
     * Returns the runtime definition item, which is AE2's blank pattern whenever that exists,
     * rather than RECURSIVE_PATTERN_ITEM.
     */
    public static Item recursivePatternItem() {
        return runtimeDefinitionItem();
    }

    /**
     * The recursive pattern item. Its tooltip lists the stored recipe id, inputs and outputs.
     */
    public static final class RecursivePatternItem extends Item {
        public RecursivePatternItem(Properties properties) {
            super(properties);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                    List<Component> tooltip, TooltipFlag flags) {
            // The runtime line always comes first, followed by either the stored data or an empty
            // notice.
            tooltip.add(Component.translatable("item.vallaria.recursive_pattern.runtime")
                    .withStyle(ChatFormatting.DARK_GRAY));

            RecursivePatternData data = PatternDataAccess.get(stack);
            // Data with neither inputs nor outputs is shown as empty, the same as no data.
            if (data != null && data.isValid()) {
                if (data.recipeId() != null && !data.recipeId().isEmpty()) {
                    tooltip.add(Component.translatable("item.vallaria.recursive_pattern.recipe_id", data.recipeId())
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
                appendStackLines(tooltip, "item.vallaria.recursive_pattern.io_in", data.inputs(), ChatFormatting.RED);
                appendStackLines(tooltip, "item.vallaria.recursive_pattern.io_out", data.outputs(), ChatFormatting.GREEN);
            } else {
                tooltip.add(Component.translatable("item.vallaria.recursive_pattern.empty")
                        .withStyle(ChatFormatting.GRAY));
            }
        }

        /**
         * Writes a colored header, then either a single none line or one indented name-and-amount
         * line per stack; for example, two inputs produce three lines.
         */
        private static void appendStackLines(List<Component> tooltip, String key, List<GenericStack> stacks, ChatFormatting color) {
            tooltip.add(Component.translatable(key).withStyle(color));
            if (stacks.isEmpty()) {
                tooltip.add(Component.translatable("item.vallaria.recursive_pattern.io_none")
                        .withStyle(ChatFormatting.DARK_GRAY));
                return;
            }
            for (GenericStack stack : stacks) {
                Component name = stack.what().getDisplayName();
                String amount = AmountFormat.format(stack.what(), stack.amount());
                tooltip.add(Component.literal("  ")
                        .append(name.copy().withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(" " + amount).withStyle(ChatFormatting.DARK_GRAY)));
            }
        }
    }
}
