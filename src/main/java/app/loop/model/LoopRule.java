/*
 * Rule that rewrites a matching recipe. It is selected either by exact recipe id or by comparing
 * its product key to a string passed by the caller. When applied, it adds its own inputs and
 * outputs to the base recipe and builds a per-item map from overrides plus its inputs. keyOf
 * produces the signature string that OverrideRegistry passes as that second argument.
 */
package app.loop.model;

import app.recipe.ItemAmount;
import app.recipe.Recipe;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class LoopRule {
    private final String ruleId;
    private final String productKey;
    private final List<ItemAmount> inputs;
    private final List<ItemAmount> outputs;
    private final Map<String, ItemAmount> overrides;

    public LoopRule(String ruleId, String productKey,
                    List<ItemAmount> inputs, List<ItemAmount> outputs,
                    Map<String, ItemAmount> overrides) {
        // ruleId and productKey may be null; matches treats a null field as never matching.
        this.ruleId = ruleId;
        this.productKey = productKey;
        // Inputs and outputs are copied with List.copyOf, which rejects null elements. Overrides
        // are copied into a LinkedHashMap so their order is kept.
        this.inputs = inputs == null ? List.of() : List.copyOf(inputs);
        this.outputs = outputs == null ? List.of() : List.copyOf(outputs);
        this.overrides = overrides == null ? Map.of()
                : Collections.unmodifiableMap(new LinkedHashMap<>(overrides));
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getProductKey() {
        return productKey;
    }

    public List<ItemAmount> getInputs() {
        return inputs;
    }

    public List<ItemAmount> getOutputs() {
        return outputs;
    }

    public Map<String, ItemAmount> getOverrides() {
        return overrides;
    }

    public boolean matches(String recipeId, String productKey) {
        // A recipe-id match is checked first. Otherwise the rule's product key must equal the
        // given string exactly.
        if (this.ruleId != null && ruleId.equals(recipeId)) return true;
        return this.productKey != null && this.productKey.equals(productKey);
    }

    public Recipe applyTo(Recipe base) {
        Objects.requireNonNull(base, "base");

        // Rule inputs overwrite override entries for the same item, because they are put after the
        // copy.
        Map<String, ItemAmount> effective = new LinkedHashMap<>(overrides);

        // the base recipe's input amount wins when it is positive
        for (ItemAmount in : inputs) {
            // For example, if the base consumes iron:4 and the rule lists iron:1, the entry
            // becomes iron:4. A rule input the base reports as 0 keeps the rule's amount.
            long baseAmt = base.inputAmount(in.getItemId());
            long amount = baseAmt > 0 ? baseAmt : in.getAmount();
            effective.put(in.getItemId(), new ItemAmount(in.getItemId(), amount));
        }

        // Base outputs come first and rule outputs are appended without merging duplicates.
        List<ItemAmount> allOutputs = new ArrayList<>(base.getOutputs());
        allOutputs.addAll(outputs);

        return Recipe.withReturnedInputs(base.getId(), base.getInputs(), allOutputs, effective);
    }

    public static String keyOf(Recipe recipe) {
        // Signature is built from inputs then outputs, in list order. For example, inputs [ore:2]
        // and outputs [bar:1] give "Iore:2;Obar:1;". The same items listed in another order give a
        // different key.
        StringBuilder sb = new StringBuilder();
        for (ItemAmount in : recipe.getInputs()) {
            sb.append('I').append(in.getItemId()).append(':').append(in.getAmount()).append(';');
        }
        for (ItemAmount out : recipe.getOutputs()) {
            sb.append('O').append(out.getItemId()).append(':').append(out.getAmount()).append(';');
        }
        return sb.toString();
    }
}
