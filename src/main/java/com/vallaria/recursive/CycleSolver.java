/*
 * Turns a set of patterns into one net pattern for a production loop. solve sums each step's
 * inputs and outputs by KeyStrings id and moves catalyst amounts out of them into a seed tally. It
 * then finds the ids that some step both produces and consumes, and looks for per-step run counts
 * that balance them, first through InvariantSolver and otherwise through integer vectors of the
 * produced-minus-consumed matrix. The vector that runs every step with the smallest total wins,
 * and yields the net inputs and outputs, the seeds one round needs and a single merged
 * RecursivePatternDetails. Each failure returns only a status and message.
 */
package com.vallaria.recursive;

import app.fraction.Fraction;
import app.loop.solver.CountMaps;
import app.loop.solver.InvariantSolver;
import app.loop.solver.LoopKind;
import app.loop.solver.NullSpaceSolver;
import app.recipe.ItemAmount;
import app.recipe.Recipe;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.vallaria.keys.KeyStrings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 循环求解：把全部样板当作一个黑盒, 求出每轮各样板的倍数、所需种子与合并后的净范式。
 */
public final class CycleSolver {
    private CycleSolver() {
    }

    /**
     * solve itself never returns SOLVING.
     */
    public enum CraftStatus {
        EMPTY, SOLVING, NO_CYCLE, MULTIPLE_CYCLES, NOT_PRODUCTIVE, READY
    }

    /** 单个样板: 输入、输出(含返还物)与催化剂数量(按 KeyStrings id)。 */
    public record CycleStep(List<GenericStack> inputs, List<GenericStack> outputs, Map<String, Long> catalystAmounts) {
    }

    public static final class CycleSolution {
        public final CraftStatus status;
        public final String message;
        /** seedId(KeyStrings.encodeKey) -> 每轮所需种子。 */
        public final Map<String, GenericStack> requiredSeeds;
        public final List<RecursivePatternDetails> patterns;

        private CycleSolution(CraftStatus status, String message,
                              Map<String, GenericStack> requiredSeeds, List<RecursivePatternDetails> patterns) {
            this.status = status;
            this.message = message;
            this.requiredSeeds = requiredSeeds;
            this.patterns = patterns;
        }

        /**
         * Failure result: no seeds and no patterns.
         */
        public static CycleSolution of(CraftStatus status, String message) {
            return new CycleSolution(status, message, Map.of(), List.of());
        }
    }

    public static CycleSolution solve(List<CycleStep> steps) {
        if (steps == null || steps.isEmpty()) {
            return CycleSolution.of(CraftStatus.EMPTY, "无样板");
        }
        // 1. step -> Recipe; 催化剂从输入与返还的输出中扣除, 改记为种子
        Map<String, AEKey> keys = new LinkedHashMap<>();
        List<Recipe> recipes = new ArrayList<>(steps.size());
        List<Map<String, Long>> catalysts = new ArrayList<>(steps.size());
        for (int i = 0; i < steps.size(); i++) {
            CycleStep step = steps.get(i);
            Map<String, Long> ins = sumById(step.inputs(), keys);
            Map<String, Long> outs = sumById(step.outputs(), keys);
            Map<String, Long> cat = new LinkedHashMap<>();
            // Catalyst amounts are capped at what the step consumes: catalyst 3 against input 2
            // takes 2, removes 2 from the inputs and at most 2 from that id's output, and records
            // 2 as seed; a catalyst that is not an input is skipped.
            for (var e : step.catalystAmounts().entrySet()) {
                long have = ins.getOrDefault(e.getKey(), 0L);
                long taken = Math.min(have, e.getValue());
                if (taken <= 0) continue;
                ins.put(e.getKey(), have - taken);
                outs.computeIfPresent(e.getKey(), (id, out) -> out - Math.min(out, taken));
                cat.put(e.getKey(), taken);
            }
            catalysts.add(cat);
            // Recipe ids run step0, step1, and so on; matrix columns and multipliers follow this
            // step order.
            recipes.add(new Recipe("step" + i, toAmounts(ins), toAmounts(outs)));
        }

        // 2. 循环物品: 既被某样板产出又被某样板消耗
        Set<String> loopItems = new LinkedHashSet<>();
        // A step that both consumes and produces an id, such as x 1 -> x 2, makes that id a loop
        // item on its own.
        for (Recipe r : recipes) {
            for (ItemAmount in : r.getInputs()) {
                for (Recipe p : recipes) {
                    if (p.outputAmount(in.getItemId()) > 0) loopItems.add(in.getItemId());
                }
            }
        }
        if (loopItems.isEmpty()) {
            return CycleSolution.of(CraftStatus.NO_CYCLE, "无循环");
        }

        // 3. 每轮倍数: 先走单环不变量, 否则在零空间中枚举非负整数解
        List<long[]> vectors = InvariantSolver.solveInvariants(recipes, loopItems);
        // On null the balance is sought instead in the matrix built below.
        if (vectors == null) {
            // One row per loop id and one column per step, holding output minus input; steps
            // x1->y2 and y4->x2 give rows x [-1, 2] and y [2, -4], which m = (2, 1) brings to
            // zero.
            Fraction[][] matrix = new Fraction[loopItems.size()][recipes.size()];
            int row = 0;
            for (String id : loopItems) {
                for (int col = 0; col < recipes.size(); col++) {
                    Recipe r = recipes.get(col);
                    matrix[row][col] = Fraction.of(r.outputAmount(id) - r.inputAmount(id));
                }
                row++;
            }
            vectors = NullSpaceSolver.integerKernelVectors(matrix, NullSpaceSolver.MAX_COMBINATIONS);
            // A null enumeration is reported as MULTIPLE_CYCLES.
            if (vectors == null) {
                return CycleSolution.of(CraftStatus.MULTIPLE_CYCLES, "组合过多");
            }
        }
        long[] multipliers = null;
        long best = Long.MAX_VALUE;
        // Keeps the vector with all entries positive and the smallest sum, the first on ties: from
        // (2,1) and (4,2) it picks (2,1), and (1,0) is skipped because step 1 would never run.
        for (long[] v : vectors) {
            long total = 0;
            boolean allRun = v.length == recipes.size();
            for (long m : v) {
                if (m <= 0) allRun = false;
                total += m;
            }
            if (allRun && total < best) {
                best = total;
                multipliers = v;
            }
        }
        if (multipliers == null) {
            // Two or more vectors with none running every step give MULTIPLE_CYCLES; zero or one
            // gives NOT_PRODUCTIVE.
            return vectors.size() >= 2
                    ? CycleSolution.of(CraftStatus.MULTIPLE_CYCLES, "多个独立循环")
                    : CycleSolution.of(CraftStatus.NOT_PRODUCTIVE, LoopKind.SELF_DESTRUCTIVE.name());
        }

        // 4. 净输入/输出与种子
        Map<String, Long> net = new LinkedHashMap<>();
        Map<String, Long> seedAmounts = new LinkedHashMap<>();
        for (int i = 0; i < recipes.size(); i++) {
            Recipe r = recipes.get(i);
            for (ItemAmount in : r.getInputs()) {
                // Seeds take the whole per-round input of each loop id, not just a shortfall; with
                // m = (2,1) on x1->y2 and y4->x2, x nets -2+2=0 with seed 2 and y nets 4-4=0 with
                // seed 4, so nothing is output and the result is ZERO_NET.
                net.merge(in.getItemId(), -multipliers[i] * in.getAmount(), Long::sum);
                if (loopItems.contains(in.getItemId())) {
                    seedAmounts.merge(in.getItemId(), multipliers[i] * in.getAmount(), Long::sum);
                }
            }
            for (ItemAmount out : r.getOutputs()) {
                net.merge(out.getItemId(), multipliers[i] * out.getAmount(), Long::sum);
            }
        }
        List<GenericStack> netInputs = new ArrayList<>();
        List<GenericStack> netOutputs = new ArrayList<>();
        // Ids that net to zero land in neither list.
        for (var e : net.entrySet()) {
            if (e.getValue() < 0) netInputs.add(new GenericStack(keys.get(e.getKey()), -e.getValue()));
            if (e.getValue() > 0) netOutputs.add(new GenericStack(keys.get(e.getKey()), e.getValue()));
        }
        if (netOutputs.isEmpty()) {
            return CycleSolution.of(CraftStatus.NOT_PRODUCTIVE, LoopKind.ZERO_NET.name());
        }
        // Catalyst seeds add to loop-input seeds of the same id.
        CountMaps.sumAllFrom(catalysts).forEach((id, amount) -> seedAmounts.merge(id, amount, Long::sum));
        Map<String, GenericStack> seeds = new LinkedHashMap<>();
        seedAmounts.forEach((id, amount) -> seeds.put(id, new GenericStack(keys.get(id), amount)));
        // A READY solution holds exactly this one merged pattern.
        RecursivePatternDetails merged = RecursivePatternDetails.of(RecursivePatternData.netOf(netInputs, netOutputs));
        return new CycleSolution(CraftStatus.READY, LoopKind.PRODUCTIVE.name(), seeds, List.of(merged));
    }

    private static Map<String, Long> sumById(List<GenericStack> stacks, Map<String, AEKey> keys) {
        Map<String, Long> out = new LinkedHashMap<>();
        for (GenericStack s : stacks) {
            String id = KeyStrings.encodeKey(s.what());
            // The first AEKey met for an id is kept to rebuild stacks later; stacks with the same
            // id add their amounts.
            keys.putIfAbsent(id, s.what());
            out.merge(id, s.amount(), Long::sum);
        }
        return out;
    }

    private static List<ItemAmount> toAmounts(Map<String, Long> amounts) {
        List<ItemAmount> out = new ArrayList<>(amounts.size());
        amounts.forEach((id, amount) -> out.add(new ItemAmount(id, amount)));
        return out;
    }
}
