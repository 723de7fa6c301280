/*
 * Finds positive integer run multipliers for recipes that form one closed chain over the target
 * items, so that each target's net change is zero. A lone recipe gets [1] if it does not
 * net-consume any target, or an empty list if it does. For several recipes, ratios are propagated
 * around the cycle with exact fractions, cleared to integers, reduced by their gcd and checked.
 * The result is null whenever the structure does not fit or numbers grow past MAX_BIT_LENGTH.
 */
package app.loop.solver;

import app.fraction.Fraction;
import app.recipe.ItemAmount;
import app.recipe.Recipe;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InvariantSolver {
    public static final int MAX_BIT_LENGTH = 128;

    private InvariantSolver() {
    }

    public static List<long[]> solveInvariants(List<Recipe> group, Set<String> targets) {
        // The three outcomes are: null means unsolvable or unsupported, an empty list means no
        // solution, and one vector means the multipliers.
        if (group.isEmpty()) return null;

        if (group.size() == 1) {
            return singleLoopSolution(group.get(0), targets);
        }
        return multiLoopSolution(group, targets);
    }

    private static List<long[]> singleLoopSolution(Recipe r, Set<String> targets) {

        for (String t : targets) {
            // For example, a recipe consuming 2 X and producing 3 X nets +1 and passes, while
            // producing 1 X nets -1 and yields an empty list.
            if (r.outputAmount(t) - r.inputAmount(t) < 0) {
                return List.of();
            }
        }
        return List.of(new long[]{1});
    }

    private static List<long[]> multiLoopSolution(List<Recipe> group, Set<String> targets) {
        int n = group.size();
        ItemAmount[] keyIn = new ItemAmount[n];
        ItemAmount[] keyOut = new ItemAmount[n];
        String[] keyI = new String[n];

        Map<String, Integer> outToRecipe = new HashMap<>();
        Map<String, Integer> inToRecipe = new HashMap<>();

        // each recipe must consume exactly one target and produce exactly one target
        for (int i = 0; i < n; i++) {
            Recipe r = group.get(i);
            ItemAmount ki = null, ko = null;
            for (ItemAmount x : r.getInputs()) {
                if (targets.contains(x.getItemId())) {
                    if (ki != null) return null;
                    ki = x;
                }
            }
            for (ItemAmount x : r.getOutputs()) {
                if (targets.contains(x.getItemId())) {
                    if (ko != null) return null;
                    ko = x;
                }
            }

            if (ki == null || ko == null) return null;
            keyIn[i] = ki;
            keyOut[i] = ko;
            keyI[i] = ko.getItemId();
            // A second recipe producing or consuming the same target breaks the one-to-one chain
            // and returns null.
            if (outToRecipe.put(ko.getItemId(), i) != null) return null;
            if (inToRecipe.put(ki.getItemId(), i) != null) return null;
        }

        // Both maps' keys are drawn from targets, so equal sizes mean every target is produced
        // once and consumed once.
        if (outToRecipe.size() != targets.size() || inToRecipe.size() != targets.size()) {
            return null;
        }

        // walk the cycle from recipe 0, propagating rate ratios; it must close back on 0 consistently
        Fraction[] x = new Fraction[n];
        x[0] = Fraction.ONE;
        int cur = 0;

        boolean closed = false;
        for (int step = 0; step < n; step++) {
            // The next recipe is the one consuming the target that the current recipe produces.
            Integer nxt = inToRecipe.get(keyI[cur]);
            if (nxt == null) return null;
            // Rate of the next recipe = current rate × amount produced / amount consumed. For
            // example, R0 (B:3 → A:2) and R1 (A:4 → B:6) give x1 = 1 × 2/4 = 1/2, and returning to
            // R0 gives 1/2 × 6/3 = 1.
            Fraction factor = combineRatio(x[cur], keyOut[cur].getAmount(), keyIn[nxt].getAmount());
            if (factor == null) return null;
            if (x[nxt] == null) {
                x[nxt] = factor;
                cur = nxt;
            } else {
                // A revisit is accepted only when it returns to recipe 0 on the last step with the
                // same rate. A shorter sub-cycle or a mismatched rate returns null.
                if (nxt != 0 || step != n - 1 || !factor.equals(x[nxt])) return null;
                closed = true;
                break;
            }
        }
        if (!closed) {
            return null;
        }

        BigInteger lcm = BigInteger.ONE;
        for (Fraction f : x) {
            BigInteger den = f.getDenominator();

            // lcm(a, d) = a / gcd(a, d) × d. In the example, the denominators 1 and 2 give 2.
            lcm = lcm.divide(lcm.gcd(den)).multiply(den);
            if (lcm.bitLength() > MAX_BIT_LENGTH) return null;
        }

        BigInteger[] coeffs = new BigInteger[n];
        BigInteger gcd = BigInteger.ZERO;
        for (int i = 0; i < n; i++) {
            // Division is exact because each denominator divides lcm. The example yields [2, 1],
            // and gcd reduction keeps it [2, 1].
            coeffs[i] = x[i].getNumerator().multiply(lcm).divide(x[i].getDenominator());
            if (coeffs[i].signum() <= 0) return null;
            gcd = gcd.gcd(coeffs[i]);
        }
        long[] multipliers = new long[n];

        for (int i = 0; i < n; i++) {
            try {
                multipliers[i] = coeffs[i].divide(gcd).longValueExact();
            } catch (ArithmeticException e) {
                return null;
            }
        }

        // the net change of every target must be exactly zero
        for (String item : targets) {
            BigInteger sum = BigInteger.ZERO;
            for (int i = 0; i < n; i++) {
                long delta = group.get(i).outputAmount(item) - group.get(i).inputAmount(item);
                if (delta != 0) {
                    sum = sum.add(BigInteger.valueOf(delta).multiply(BigInteger.valueOf(multipliers[i])));
                }
            }
            if (sum.signum() != 0) return null;
        }
        return List.of(multipliers);
    }

    private static Fraction combineRatio(Fraction accum, long producedItems, long consumedItems) {
        Fraction r = accum.multiply(Fraction.of(producedItems, consumedItems));

        // Null signals that the ratio grew past MAX_BIT_LENGTH, which the caller turns into a null
        // result.
        return (r.bitLength() > MAX_BIT_LENGTH) ? null : r;
    }
}
