/*
 * An immutable recipe holding an id and merged input and output lists. Both lists go through
 * mergeAmounts, which sums repeated ids, drops entries whose total is not positive, and sorts by
 * id. As a result, each id appears at most once and the lookup methods can stop at the first
 * match. withReturnedInputs adds the items given back for certain inputs to the outputs before
 * that merge.
 */
package app.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Recipe {
    private final String id;
    private final List<ItemAmount> inputs;
    private final List<ItemAmount> outputs;

    public Recipe(String id, List<ItemAmount> inputs, List<ItemAmount> outputs) {
        this.id = Objects.requireNonNull(id, "id");
        this.inputs = mergeAmounts(inputs, "inputs");
        this.outputs = mergeAmounts(outputs, "outputs");
    }

    /**
     * 在 {@code outputs} 之上追加返还物：{@code inputs} 中的物品若在 {@code returnedByInput}
     * 里有对应的返还物，则把该返还物计入产出。
     */
    public static Recipe withReturnedInputs(String id,
                                            List<ItemAmount> inputs,
                                            List<ItemAmount> outputs,
                                            Map<String, ItemAmount> returnedByInput) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inputs, "inputs");
        Objects.requireNonNull(outputs, "outputs");
        Objects.requireNonNull(returnedByInput, "returnedByInput");
        List<ItemAmount> combinedOutputs = new ArrayList<>(outputs);
        // The lookup runs over the raw input list, so an input id listed twice adds its returned
        // item twice, and the constructor then sums those copies. Even a zero-amount input, which
        // the merge later drops, still adds its return.
        for (ItemAmount input : inputs) {
            ItemAmount returned = returnedByInput.get(input.getItemId());
            if (returned != null) {
                combinedOutputs.add(returned);
            }
        }
        return new Recipe(id, inputs, combinedOutputs);
    }

    private static List<ItemAmount> mergeAmounts(List<ItemAmount> items, String name) {
        Objects.requireNonNull(items, name);
        Map<String, Long> amounts = new LinkedHashMap<>();
        for (ItemAmount item : items) {
            // Zero amounts are skipped, but negative ones are summed in, so a:3 and a:-3 cancel
            // and a drops out below. addExact throws ArithmeticException if a sum overflows a
            // long.
            if (item.getAmount() == 0) {
                continue;
            }
            amounts.merge(item.getItemId(), item.getAmount(), Math::addExact);
        }

        List<ItemAmount> merged = new ArrayList<>();
        for (Map.Entry<String, Long> entry : amounts.entrySet()) {
            if (entry.getValue() > 0) {
                merged.add(new ItemAmount(entry.getKey(), entry.getValue()));
            }
        }
        // Sorting by id makes the stored lists independent of the order the caller gave.
        merged.sort((x, y) -> x.getItemId().compareTo(y.getItemId()));
        // List.copyOf makes the stored lists unmodifiable, so the getters can hand them out
        // directly.
        return List.copyOf(merged);
    }

    public String getId() {
        return this.id;
    }

    public List<ItemAmount> getInputs() {
        return this.inputs;
    }

    public List<ItemAmount> getOutputs() {
        return this.outputs;
    }

    public long inputAmount(String itemId) {
        for (ItemAmount input : this.inputs) {
            if (input.getItemId().equals(itemId)) {
                return input.getAmount();
            }
        }
        return 0L;
    }

    public long outputAmount(String itemId) {
        for (ItemAmount output : this.outputs) {
            if (output.getItemId().equals(itemId)) {
                return output.getAmount();
            }
        }
        return 0L;
    }

    public boolean consumesAny(Set<String> itemIds) {
        for (ItemAmount input : this.inputs) {
            if (itemIds.contains(input.getItemId())) {
                return true;
            }
        }
        return false;
    }

    public boolean producesAny(Set<String> itemIds) {
        for (ItemAmount output : this.outputs) {
            if (itemIds.contains(output.getItemId())) {
                return true;
            }
        }
        return false;
    }

    public List<String> allItemIds() {
        // A map is used here as an ordered set: input ids come first, then any output ids not
        // already seen.
        Map<String, Boolean> ids = new LinkedHashMap<>();
        for (ItemAmount input : this.inputs) {
            ids.put(input.getItemId(), Boolean.TRUE);
        }
        for (ItemAmount output : this.outputs) {
            ids.put(output.getItemId(), Boolean.TRUE);
        }
        return new ArrayList<>(ids.keySet());
    }

    @Override
    public String toString() {
        return this.id + ": " + this.inputs + " -> " + this.outputs;
    }
}
