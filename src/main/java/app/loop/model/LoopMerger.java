/*
 * Appends declared by-products to recipe outputs. For each recipe it looks up its outputs in
 * LoopDefinitions until one has a definition with by-product counts. It then rebuilds that
 * recipe's outputs as summed totals per item. Recipes with no such definition pass through
 * unchanged. The original group is returned when nothing was rewritten.
 */
package app.loop.model;

import app.recipe.ItemAmount;
import app.recipe.LoopGroup;
import app.recipe.Recipe;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LoopMerger {
    private LoopMerger() {
    }

    public static LoopGroup mergeLoops(LoopGroup input) {
        // A null or empty group is handed back as is.
        if (input == null || input.getRecipes().isEmpty()) return input;
        List<Recipe> out = new ArrayList<>(input.getRecipes().size());
        boolean changed = false;

        for (Recipe r : input.getRecipes()) {
            LoopDefinition def = null;

            // first output with a definition that declares by-products
            for (ItemAmount o : r.getOutputs()) {
                LoopDefinition d = LoopDefinitions.findByProduct(o.getItemId());

                if (d != null && !d.getByCounts().isEmpty()) {
                    def = d;
                    break;
                }
            }
            if (def == null) {
                out.add(r);
                continue;
            }

            // Duplicate outputs are merged in first-seen order. For example, outputs [A:2, B:1,
            // A:1] with by-counts {C:3, B:1} become [A:3, B:2, C:3].
            Map<String, Long> merged = new LinkedHashMap<>();
            for (ItemAmount o : r.getOutputs()) {
                merged.merge(o.getItemId(), o.getAmount(), Long::sum);
            }
            for (Map.Entry<String, Long> e : def.getByCounts().entrySet()) {
                long before = merged.getOrDefault(e.getKey(), 0L);

                merged.merge(e.getKey(), e.getValue(), Long::sum);
                // The Long from get is unboxed for a numeric comparison. Because by-counts are
                // positive, every added entry raises the total, so any recipe that has a
                // definition marks the group changed.
                if (merged.get(e.getKey()) != before) changed = true;
            }

            // The recipe keeps its id and inputs; only the outputs are replaced.
            out.add(new Recipe(r.getId(), r.getInputs(), toResourceList(merged)));
        }

        return changed ? new LoopGroup(out) : input;
    }

    private static List<ItemAmount> toResourceList(Map<String, Long> counts) {
        List<ItemAmount> list = new ArrayList<>(counts.size());
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            list.add(new ItemAmount(e.getKey(), e.getValue()));
        }
        return list;
    }
}
