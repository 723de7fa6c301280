/*
 * Decides whether a recipe can cover a set of required amounts from a given stock. matches first
 * rebuilds every input map with normalized ids, dropping null and non-positive entries, and then
 * picks a mode. If consume or produce has any key not prefixed "item:", all keys take part;
 * otherwise each map is cut down to its item entries. satisfiesRecipe then works out how many runs
 * are needed to produce every required amount, checks the virtual-like keys by a count, and checks
 * each remaining consumed amount against stock, optionally through alias keys.
 */
package app.matching;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks whether a recipe's required amounts can be produced and its consumed amounts are in stock.
 */
public final class RecipeMatcher {
    private RecipeMatcher() {}

    public static boolean matches(Map<String, Long> availableStock,
                                  Map<String, Long> requiredAmounts,
                                  Map<String, Long> consumeAmounts,
                                  Map<String, Long> produceAmounts) {
        // Passes null for both aliases and suppression; each becomes empty after normalization.
        return matches(availableStock, requiredAmounts, consumeAmounts, produceAmounts, null, null);
    }

    public static boolean matches(Map<String, Long> availableStock,
                                  Map<String, Long> requiredAmounts,
                                  Map<String, Long> consumeAmounts,
                                  Map<String, Long> produceAmounts,
                                  Map<String, List<String>> aliases) {
        return matches(availableStock, requiredAmounts, consumeAmounts, produceAmounts, aliases, null);
    }

    /**
     * 完整重载：{@code aliases} 给出各键在库存不足时可替代的键。
     */
    public static boolean matches(Map<String, Long> availableStock,
                                  Map<String, Long> requiredAmounts,
                                  Map<String, Long> consumeAmounts,
                                  Map<String, Long> produceAmounts,
                                  Map<String, List<String>> aliases,
                                  Set<String> suppressedRequiredIds) {
        // A missing or empty required or produce map leaves nothing to match, so the answer is
        // false rather than true.
        if (requiredAmounts == null || requiredAmounts.isEmpty() || produceAmounts == null || produceAmounts.isEmpty()) {
            return false;
        }

        Map<String, Long> stock = normalizeAmounts(availableStock);
        Map<String, Long> required = normalizeAmounts(requiredAmounts);
        Map<String, Long> consume = normalizeAmounts(consumeAmounts);
        Map<String, Long> produce = normalizeAmounts(produceAmounts);
        Map<String, List<String>> normalizedAliases = normalizeAliases(aliases);
        Set<String> suppressed = normalizeSet(suppressedRequiredIds);

        if (hasNonItemKey(consume, produce)) {
            // 含非物品键时按全部键匹配。
            return satisfiesRecipe(stock, required, consume, produce, normalizedAliases, suppressed);
        }

        // 仅物品键：只按各表的物品部分判定。
        Map<String, Long> itemRequired = itemsOnly(required);
        // In item mode, non-item requirements are discarded, so a recipe whose requirements are
        // all non-item fails here.
        if (itemRequired.isEmpty()) {
            return false;
        }
        return satisfiesRecipe(itemsOnly(stock), itemRequired, itemsOnly(consume), itemsOnly(produce),
                normalizedAliases, suppressed);
    }

    private static Set<String> normalizeSet(Set<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return Set.of();
        }
        Set<String> out = new LinkedHashSet<>();
        for (String id : ids) {
            String normalizedId = normalizeId(id);
            if (normalizedId != null) {
                out.add(normalizedId);
            }
        }
        return out;
    }

    /**
     * Ids already prefixed "item:", "fluid:" or "chem:" stay as they are. An id starting "type:"
     * that contains "chemical:" is rewritten to "chem:" plus the text after it, so
     * "type:gas_chemical:water" becomes "chem:water". An empty suffix leaves the id unchanged, and
     * null is returned only for null.
     */
    public static String normalizeId(String id) {
        if (id == null) {
            return null;
        }
        if (id.startsWith("item:") || id.startsWith("fluid:")) {
            return id;
        }
        if (id.startsWith("chem:")) {
            return id;
        }
        int chemicalIndex = id.indexOf("chemical:");
        if (id.startsWith("type:") && chemicalIndex > 0) {
            String suffix = id.substring(chemicalIndex + "chemical:".length());
            return suffix.isEmpty() ? id : "chem:" + suffix;
        }
        return id;
    }

    private static Map<String, Long> normalizeAmounts(Map<String, Long> amounts) {
        if (amounts == null || amounts.isEmpty()) {
            return Map.of();
        }
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : amounts.entrySet()) {
            // Null keys, null values and amounts of zero or less are dropped entirely.
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            // Keys that normalize to the same id are summed, so "type:x_chemical:w"=2 and
            // "chem:w"=3 give "chem:w"=5.
            out.merge(normalizeId(entry.getKey()), entry.getValue(), Long::sum);
        }
        return out;
    }

    private static Map<String, List<String>> normalizeAliases(Map<String, List<String>> aliases) {
        if (aliases == null || aliases.isEmpty()) {
            return Map.of();
        }
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : aliases.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            String key = normalizeId(entry.getKey());
            List<String> normalizedValues = new ArrayList<>(entry.getValue().size());
            for (String value : entry.getValue()) {
                String normalizedValue = normalizeId(value);
                // Self-references and repeats are skipped, so a key never lists itself as its own
                // substitute.
                if (normalizedValue == null || normalizedValue.equals(key) || normalizedValues.contains(normalizedValue)) {
                    continue;
                }
                normalizedValues.add(normalizedValue);
            }
            if (!normalizedValues.isEmpty()) {
                // When two raw keys normalize to one id, their lists are joined in order without
                // repeats.
                out.merge(key, normalizedValues, (left, right) -> {
                    List<String> merged = new ArrayList<>(left);
                    for (String value : right) {
                        if (!merged.contains(value)) {
                            merged.add(value);
                        }
                    }
                    return merged;
                });
            }
        }
        return out;
    }

    /**
     * Returns true as soon as one consumed or produced id lacks the "item:" prefix. A fluid or
     * chemical key therefore switches matching to all keys.
     */
    private static boolean hasNonItemKey(Map<String, Long> consume, Map<String, Long> produce) {
        for (String id : consume.keySet()) {
            if (!isItem(id)) {
                return true;
            }
        }
        for (String id : produce.keySet()) {
            if (!isItem(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isItem(String id) {
        return id != null && id.startsWith("item:");
    }

    private static boolean isFluid(String id) {
        return id != null && id.startsWith("fluid:");
    }

    /** 虚拟 provider 键。 */
    private static boolean isVirtual(String key) {
        return key != null && (key.contains("virtual_item_provider") || key.contains("gtmthings:virtual"));
    }

    private static boolean isVirtualLike(String key) {
        // This is wider than isVirtual: it also matches any key containing "nanites" or
        // ":virtual". These keys are checked by a count rather than by amount in satisfiesRecipe.
        return isVirtual(key) || key != null && (key.contains("nanites") || key.contains(":virtual"));
    }

    private static Map<String, Long> itemsOnly(Map<String, Long> amounts) {
        if (amounts == null || amounts.isEmpty()) {
            return Map.of();
        }
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : amounts.entrySet()) {
            if (isItem(entry.getKey()) && entry.getValue() != null && entry.getValue() > 0) {
                out.put(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }

    private static boolean satisfiesRecipe(Map<String, Long> stock,
                                           Map<String, Long> required,
                                           Map<String, Long> consume,
                                           Map<String, Long> produce,
                                           Map<String, List<String>> aliases,
                                           Set<String> suppressed) {
        if (required.isEmpty() || produce.isEmpty()) {
            return false;
        }

        // 所需的合成次数：各 required 项按产出量向上取整后的最大值。
        long needed = 1;
        // The run count is the largest ceiling of required over produced per key. Requiring 5 of a
        // key produced 2 per run gives (5+2-1)/2 = 3 runs. Suppressed keys are ignored, and an
        // unsuppressed required key the recipe does not produce fails at once.
        for (Map.Entry<String, Long> requirement : required.entrySet()) {
            if (suppressed.contains(requirement.getKey())) {
                continue;
            }
            Long outputAmount = produce.get(requirement.getKey());
            if (outputAmount == null || outputAmount <= 0) {
                return false;
            }
            long needForThis = requirement.getValue() <= 0 ? 0
                    : (requirement.getValue() + outputAmount - 1) / outputAmount;
            needed = Math.max(needed, needForThis);
        }

        if (needed < 1) {
            needed = 1;
        }

        // Re-checks each unsuppressed requirement against the run count: with 3 runs of 2, the 6
        // produced covers the 5 required.
        for (Map.Entry<String, Long> requirement : required.entrySet()) {
            if (suppressed.contains(requirement.getKey())) {
                continue;
            }
            Long outputAmount = produce.get(requirement.getKey());
            if (outputAmount == null || outputAmount * needed < requirement.getValue()) {
                return false;
            }
        }

        // 虚拟类键：库存中虚拟类的总量须不少于消耗表里虚拟类键的种类数。
        long virtualNeedCount = 0;
        // Counts distinct virtual-like consumed keys, not their amounts, while the stock side
        // below sums amounts. Two such consume keys therefore need at least 2 units in total
        // across all virtual-like stock keys.
        for (String key : consume.keySet()) {
            if (isVirtualLike(key)) {
                virtualNeedCount++;
            }
        }
        long virtualAvailable = 0;
        for (String key : stock.keySet()) {
            if (isVirtualLike(key)) {
                virtualAvailable += stock.get(key);
            }
        }
        if (virtualNeedCount > 0 && virtualAvailable < virtualNeedCount) {
            return false;
        }

        for (Map.Entry<String, Long> consumeEntry : consume.entrySet()) {
            // Consumed amounts scale with the run count, so 4 per run over 3 runs needs 12.
            // Virtual-like keys were already settled by the count check above and are skipped
            // here.
            long expected = consumeEntry.getValue() <= 0 ? 0 : consumeEntry.getValue() * needed;
            String key = consumeEntry.getKey();
            if (isVirtualLike(key)) {
                continue;
            }
            if (!hasEnough(stock, key, expected, aliases)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Direct stock is tried first; failing that, each alias is tried on its own in list order.
     * Stock is never summed across a key and its aliases, so needing 10 with 6 on the key and 7 on
     * one alias returns false.
     */
    private static boolean hasEnough(Map<String, Long> stock, String key, long amount, Map<String, List<String>> aliases) {
        if (stock.getOrDefault(key, 0L) >= amount) {
            return true;
        }
        if (aliases == null) {
            return false;
        }
        List<String> values = aliases.get(key);
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (stock.getOrDefault(value, 0L) >= amount) {
                return true;
            }
        }
        return false;
    }
}
