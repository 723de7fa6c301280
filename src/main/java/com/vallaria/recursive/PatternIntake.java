package com.vallaria.recursive;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Recursive pattern intake: decodes an AE2 pattern into an interpretable step for the recursion
 * planner.
 *
 * <p>It only reads AE2's unified {@link IPatternDetails} view, so any pattern type that AE2 can
 * decode is accepted:
 * <ul>
 *   <li>For each {@link IPatternDetails.IInput} only the <b>first</b> candidate of
 *       {@link IPatternDetails.IInput#getPossibleInputs()} is used, multiplied by
 *       {@link IPatternDetails.IInput#getMultiplier()} (values below 1 count as 1).</li>
 *   <li>The pattern's {@link IPatternDetails#getOutputs()} are the <b>primary outputs</b>.</li>
 *   <li>A remaining key reported by {@link IPatternDetails.IInput#getRemainingKey} is added to the
 *       cycle snapshot ({@link DecodedStep#cycleOutputs}) only, not to the primary outputs.</li>
 * </ul>
 */
public final class PatternIntake {
    private PatternIntake() {
    }

    /**
     * Rejects stacks carrying recursive data and the recursive pattern item itself. Anything else
     * must be an AE2-encoded pattern, and an exception counts as not accepted.
     */
    public static boolean isAcceptedPattern(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        // Runtime ghosts are never accepted.
        if (RegistrationHolder.isRuntimeGhost(stack)) {
            return false;
        }

        // Never accept the recursive pattern item itself.
        if (stack.getItem() == RegistrationHolder.RECURSIVE_PATTERN_ITEM.get()) {
            return false;
        }

        // Only AE2-encoded patterns are accepted.
        try {
            return PatternDetailsHelper.isEncodedPattern(stack);
        } catch (Throwable ignored) {
            // Treat failures as not accepted.
            return false;
        }
    }

    /**
     * Decodes the stack with {@link PatternDetailsHelper}. Returns null for runtime ghosts on an item
     * other than the recursive pattern item or AE2's blank pattern, or if decoding fails.
     */
    @Nullable
    public static IPatternDetails decodeDetails(ItemStack stack, @Nullable Level level) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        // Only stacks carrying recursive data on some other item are refused here. Definitions
        // built by RecursivePatternDetails use the blank pattern or the recursive item, so they
        // pass. If the blank pattern cannot be resolved, no stack is refused by this check.
        if (RegistrationHolder.isRuntimeGhost(stack)
                && stack.getItem() != RegistrationHolder.RECURSIVE_PATTERN_ITEM.get()
                && RegistrationHolder.ae2BlankPattern() != null
                && stack.getItem() != RegistrationHolder.ae2BlankPattern()) {
            return null;
        }

        try {
            return PatternDetailsHelper.decodePattern(stack, level);
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][intake] decodePattern failed", t);
            return null;
        }
    }

    /**
     * Decodes a stack into a recursive step.
     *
     * @param stack  must be an accepted AE2 <b>encoded</b> pattern
     * @param level  world level, may be null
     * @return a {@link DecodedStep}; null if {@code stack} is not accepted or AE2 returns no details
     */
    @Nullable
    public static DecodedStep decode(ItemStack stack, @Nullable Level level) {
        if (!isAcceptedPattern(stack)) {
            return null;
        }
        IPatternDetails details = PatternDetailsHelper.decodePattern(stack, level);
        if (details == null) {
            return null;
        }
        return fromDetails(details, stack);
    }

    /** The normalized decoding result, detached from any AE2 interface. */
    public static DecodedStep fromDetails(IPatternDetails details, ItemStack source) {
        List<GenericStack> inputs = new ArrayList<>();
        List<GenericStack> primaryOutputs = new ArrayList<>();
        List<GenericStack> cycleOutputs = new ArrayList<>();

        // Remaining materials: added to cycleOutputs below, after the pattern outputs.
        List<GenericStack> remainders = new ArrayList<>();

        // A null inputs array is treated as a pattern with no inputs.
        IPatternDetails.IInput[] ins = details.getInputs();
        if (ins != null) {
            for (IPatternDetails.IInput in : ins) {
                if (in == null) {
                    continue;
                }

                // Only the first candidate is used.
                GenericStack[] cands = in.getPossibleInputs();
                if (cands == null || cands.length == 0 || cands[0] == null) {
                    continue;
                }

                GenericStack c0 = cands[0];
                // A candidate with no key or a non-positive amount is skipped entirely, so its
                // remainder is also never recorded.
                if (c0.what() == null || c0.amount() <= 0) {
                    continue;
                }

                // IInput multiplier: must be multiplied in to get the real consumption; multiplier <= 0 is treated as 1.
                long mul = Math.max(1L, in.getMultiplier());
                // Example: a first candidate of 2 with multiplier 3 gives 6. Multiplier 0 gives 2.
                long amount = c0.amount() * mul;

                inputs.add(new GenericStack(c0.what(), amount));

                // Remaining material (secondary output).
                try {
                    AEKey rem = in.getRemainingKey(c0.what());
                    if (rem != null) {
                        // The remainder is counted at the full consumed amount.
                        remainders.add(new GenericStack(rem, amount));
                    }
                } catch (Throwable ignored) {
                    // Pattern types that throw here yield no remainder.
                }
            }
        }

        for (GenericStack out : collectOutputs(details)) {
            if (out == null || out.what() == null || out.amount() <= 0) {
                continue;
            }
            // The same instance goes into both lists, so primary outputs are always a prefix of
            // cycleOutputs.
            GenericStack g = new GenericStack(out.what(), out.amount());
            // Each output counts both as recipe yield and in the cycle snapshot.
            primaryOutputs.add(g);
            cycleOutputs.add(g);
        }

        // Remainders come after all pattern outputs, which keeps cycleOutputs ordered as primary
        // outputs followed by remainders.
        for (GenericStack rem : remainders) {
            // Remainders go into the cycle snapshot only.
            cycleOutputs.add(rem);
        }

        // Nothing usable was decoded, so the result has isEmpty() true.
        if (inputs.isEmpty() && cycleOutputs.isEmpty()) {
            return new DecodedStep(List.of(), List.of(), List.of(), source == null ? ItemStack.EMPTY : source);
        }

        // The source is stored as a single-count copy, so it does not track the caller's stack
        // size.
        return new DecodedStep(inputs, primaryOutputs, cycleOutputs, source == null ? ItemStack.EMPTY : source.copyWithCount(1));
    }

    /**
     * Normalized inputs/outputs of a recursive step, detached from AE2 interfaces.
     *
     * @param inputs         normalized inputs (possibleInputs[0] * multiplier = consumed amount)
     * @param primaryOutputs the pattern's outputs, excluding remaining materials
     * @param cycleOutputs   cycle snapshot: the pattern's outputs <b>including remaining materials</b>;
     *                       this is what {@link #toStep()} hands to the cycle solver. Differs from
     *                       {@code primaryOutputs} only when remaining materials exist.
     * @param source         source pattern stack
     * @param catalystAmounts catalyst amounts by key; empty map = no catalysts.
     */
    public record DecodedStep(List<GenericStack> inputs, List<GenericStack> primaryOutputs,
                              List<GenericStack> cycleOutputs, ItemStack source, Map<String, Long> catalystAmounts) {
        /**
         * The four-argument form means no catalysts.
         */
        public DecodedStep(List<GenericStack> inputs, List<GenericStack> primaryOutputs,
                           List<GenericStack> cycleOutputs, ItemStack source) {
            this(inputs, primaryOutputs, cycleOutputs, source, Map.of());
        }

        /**
         * All collections become immutable copies and null becomes empty. Map.copyOf throws on
         * null keys or values in the catalyst map.
         */
        public DecodedStep {
            inputs = inputs == null ? List.of() : List.copyOf(inputs);
            primaryOutputs = primaryOutputs == null ? List.of() : List.copyOf(primaryOutputs);
            cycleOutputs = cycleOutputs == null ? List.of() : List.copyOf(cycleOutputs);
            source = source == null ? ItemStack.EMPTY : source;
            catalystAmounts = catalystAmounts == null ? Map.of() : Map.copyOf(catalystAmounts);
        }

        /** Copy with the given catalyst amounts. */
        public DecodedStep withCatalysts(Map<String, Long> catalysts) {
            // A null map here becomes an empty map through the compact constructor.
            return new DecodedStep(inputs, primaryOutputs, cycleOutputs, source, catalysts);
        }

        /** Converts this step into a {@link CycleSolver.CycleStep}. */
        public CycleSolver.CycleStep toStep() {
            // The solver gets the cycle snapshot, which includes remaining materials.
            return new CycleSolver.CycleStep(inputs, cycleOutputs, catalystAmounts);
        }

        /**
         * primaryOutputs is not checked because, when built by fromDetails, it is contained in
         * cycleOutputs.
         */
        public boolean isEmpty() {
            return inputs.isEmpty() && cycleOutputs.isEmpty();
        }
    }

    /**
     * Null entries are dropped. A null list or a throwing getOutputs yields whatever was collected
     * so far, possibly nothing.
     */
    private static List<GenericStack> collectOutputs(IPatternDetails details) {
        List<GenericStack> outs = new ArrayList<>();
        try {
            List<GenericStack> all = details.getOutputs();
            if (all == null) {
                return outs;
            }
            for (GenericStack g : all) {
                if (g != null) {
                    outs.add(g);
                }
            }
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][intake] getOutputs failed", t);
        }
        return outs;
    }
}
