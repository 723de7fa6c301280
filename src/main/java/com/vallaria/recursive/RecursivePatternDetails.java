/*
 * Exposes stored recursive pattern data to AE2 as pattern details. Each stored input becomes a
 * single-candidate input with multiplier 1, outputs are returned as stored, and the definition key
 * is a runtime item stack carrying the same data. Equality and hashing follow the data alone.
 */
package com.vallaria.recursive;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsTooltip;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime AE2 pattern view of stored recursive pattern data.
 * Its definition is a runtime definition item carrying that data.
 */
public final class RecursivePatternDetails implements IPatternDetails {

    private final RecursivePatternData data;
    private final String label;
    /**
     * Built on the first getDefinition call and reused afterwards.
     */
    private AEItemKey cachedDefinition;

    private RecursivePatternDetails(RecursivePatternData data, String label) {
        this.data = data;
        this.label = label == null ? "" : label;
    }

    public static RecursivePatternDetails of(RecursivePatternData data) {
        return new RecursivePatternDetails(data, null);
    }

    public RecursivePatternData data() {
        return data;
    }

    public boolean isNet() {
        return data.net();
    }

    public String label() {
        return label;
    }

    public AEItemKey getDefinition() {
        if (cachedDefinition == null) {
            // Attaching the data makes isRuntimeGhost return true for this stack.
            ItemStack runtime = new ItemStack(RegistrationHolder.runtimeDefinitionItem());
            PatternDataAccess.set(runtime, data);
            cachedDefinition = AEItemKey.of(runtime);
        }
        return cachedDefinition;
    }

    /**
     * Builds a fresh array on each call. Because the multiplier is 1, each stored amount is the
     * full quantity consumed per craft.
     */
    @Override public IInput[] getInputs() {
        return data.inputs().stream()
                .map(SingleInput::new)
                .toArray(IInput[]::new);
    }

    @Override public List<GenericStack> getOutputs() {
        return data.outputs();
    }

    @Override public boolean supportsPushInputsToExternalInventory() {
        return false;
    }

    /**
     * The tooltip lists this pattern's inputs and outputs under AE2's produces label.
     */
    @Override public PatternDetailsTooltip getTooltip(Level level, TooltipFlag flags) {
        PatternDetailsTooltip tooltip = new PatternDetailsTooltip(PatternDetailsTooltip.OUTPUT_TEXT_PRODUCES);
        tooltip.addInputsAndOutputs(this);
        return tooltip;
    }

    /**
     * Only the data is compared; the label and the cached definition are ignored.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecursivePatternDetails that = (RecursivePatternDetails) o;
        return Objects.equals(data, that.data);
    }

    @Override public int hashCode() {
        return data.hashCode();
    }

    @Override public String toString() {
        return "RecursivePatternDetails{" +
                (isNet() ? "NET" : "SOURCE") +
                " inputs=" + data.inputs() +
                " outputs=" + data.outputs() + '}';
    }

    /** Single-candidate input that accepts only its own key. */
    private static final class SingleInput implements IInput {
        private final GenericStack stack;
        /**
         * The one-element array is created once, and every getPossibleInputs call returns that
         * same array.
         */
        private final GenericStack[] possibleInputs;

        private SingleInput(GenericStack stack) {
            this.stack = stack;
            this.possibleInputs = new GenericStack[] { stack };
        }

        @Override public GenericStack[] getPossibleInputs() { return possibleInputs; }
        @Override public long getMultiplier() { return 1L; }
        /**
         * Accepts only the exact key of its stack, with no substitutes.
         */
        @Override public boolean isValid(AEKey input, Level level) { return stack.what().equals(input); }
        /**
         * No remainder is reported for any input.
         */
        @Override public @Nullable AEKey getRemainingKey(AEKey template) { return null; }
    }
}
