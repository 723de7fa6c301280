/*
 * Immutable value stored as an item data component, holding a net flag, input and output stacks,
 * an optional source stack and an optional recipe id. The compact constructor normalizes every
 * value passed in: null lists become empty immutable copies, the source is cut to count 1, and an
 * empty recipe id becomes null. As a result, disk and network decoding produce the same shape.
 * Equality compares the source by item and components rather than by identity, so data read back
 * from storage can compare equal to the data that was written.
 */
package com.vallaria.recursive;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Data stored on the recursive pattern item.
 *
 * - SOURCE: pattern IO with an optional source stack that can be restored.
 * - NET: net summary from a recursive plan.
 */
public record RecursivePatternData(
        boolean net,
        List<GenericStack> inputs,
        List<GenericStack> outputs,
        ItemStack source,
        @Nullable String recipeId) {

    /**
     * Disk form: the source defaults to an empty stack when absent, and recipe_id is omitted when
     * null, then restored through fromCodec.
     */
    public static final Codec<RecursivePatternData> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.BOOL.fieldOf("net").forGetter(RecursivePatternData::net),
                    GenericStack.FAULT_TOLERANT_LIST_CODEC.fieldOf("inputs").forGetter(RecursivePatternData::inputs),
                    GenericStack.FAULT_TOLERANT_LIST_CODEC.fieldOf("outputs").forGetter(RecursivePatternData::outputs),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf("source", ItemStack.EMPTY).forGetter(RecursivePatternData::source),
                    Codec.STRING.optionalFieldOf("recipe_id").forGetter(data -> Optional.ofNullable(data.recipeId()))
            ).apply(instance, RecursivePatternData::fromCodec));

    /**
     * The network form has no optional string, so a null recipe id is sent as an empty string and
     * fromStream turns it back into null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecursivePatternData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, RecursivePatternData::net,
                    GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()), RecursivePatternData::inputs,
                    GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()), RecursivePatternData::outputs,
                    ItemStack.OPTIONAL_STREAM_CODEC, RecursivePatternData::source,
                    ByteBufCodecs.STRING_UTF8, data -> data.recipeId() == null ? "" : data.recipeId(),
                    RecursivePatternData::fromStream
            );

    public RecursivePatternData {
        inputs = inputs == null ? List.of() : List.copyOf(inputs);
        outputs = outputs == null ? List.of() : List.copyOf(outputs);
        source = source == null ? ItemStack.EMPTY : source;
        // A source with count 3 is stored as a copy with count 1; a stack that already has count 1
        // is kept as is.
        if (!source.isEmpty() && source.getCount() != 1) {
            source = source.copyWithCount(1);
        }
        if (recipeId != null && recipeId.isEmpty()) {
            recipeId = null;
        }
    }

    public RecursivePatternData(boolean net, List<GenericStack> inputs, List<GenericStack> outputs, ItemStack source) {
        this(net, inputs, outputs, source, null);
    }

    public static RecursivePatternData source(List<GenericStack> inputs, List<GenericStack> outputs, ItemStack source) {
        return new RecursivePatternData(false, inputs, outputs, source, null);
    }

    public static RecursivePatternData fromRecipe(List<GenericStack> inputs, List<GenericStack> outputs, @Nullable String recipeId) {
        return new RecursivePatternData(false, inputs, outputs, ItemStack.EMPTY, recipeId);
    }

    /**
     * NET data never carries a source, so canRestoreSource is always false for it.
     */
    public static RecursivePatternData netOf(List<GenericStack> inputs, List<GenericStack> outputs) {
        return new RecursivePatternData(true, inputs, outputs, ItemStack.EMPTY, null);
    }

    /**
     * Only SOURCE data with a non-empty source and at least one input or output qualifies.
     */
    public boolean canRestoreSource() {
        return !net && !source.isEmpty() && isValid();
    }

    /**
     * Valid means at least one side holds a stack; both sides empty is invalid.
     */
    public boolean isValid() {
        return !inputs.isEmpty() || !outputs.isEmpty();
    }

    /**
     * Null-tolerant equality that goes through equals below.
     */
    public boolean sameAs(RecursivePatternData other) {
        return other != null && Objects.equals(this, other);
    }

    // 源样板按物品与组件比较(ItemStack 本身只按对象同一)
    @Override
    public boolean equals(Object o) {
        return o instanceof RecursivePatternData d && net == d.net && inputs.equals(d.inputs)
                && outputs.equals(d.outputs) && ItemStack.isSameItemSameComponents(source, d.source)
                && Objects.equals(recipeId, d.recipeId);
    }

    @Override
    public int hashCode() {
        // Hashes only the source item. This stays consistent with equals, because stacks that
        // match by item and components share the same item.
        return Objects.hash(net, inputs, outputs, source.getItem(), recipeId);
    }

    private static RecursivePatternData fromStream(Boolean net, List<GenericStack> inputs, List<GenericStack> outputs, ItemStack source, String recipeId) {
        return new RecursivePatternData(net, inputs, outputs, source, recipeId == null || recipeId.isEmpty() ? null : recipeId);
    }

    private static RecursivePatternData fromCodec(Boolean net, List<GenericStack> inputs, List<GenericStack> outputs, ItemStack source, Optional<String> recipeId) {
        return new RecursivePatternData(net, inputs, outputs, source, recipeId.orElse(null));
    }
}
