/*
 * Immutable holder for one loop: its id, the product key it is registered under, and two
 * item-to-count maps for categories and by-product counts. The constructor runs both maps through
 * the same filter, so each getter returns an unmodifiable, insertion-ordered map that holds only
 * non-null keys with positive counts.
 */
package app.loop.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class LoopDefinition {
    private final String loopId;
    private final String productKey;
    private final Map<String, Long> categories;
    private final Map<String, Long> byCounts;

    public LoopDefinition(String loopId, String productKey,
                          Map<String, Long> categories, Map<String, Long> byCounts) {
        // A null loopId or productKey throws NullPointerException here, so every instance has
        // both.
        this.loopId = Objects.requireNonNull(loopId, "id");
        this.productKey = Objects.requireNonNull(productKey, "productKey");
        this.categories = positiveCounts(categories);
        this.byCounts = positiveCounts(byCounts);
    }

    // keeps only entries with a key and a positive count
    private static Map<String, Long> positiveCounts(Map<String, Long> source) {
        // Null or empty input yields the shared empty Map.of(); for example {a=3, b=0, c=-1} comes
        // out as {a=3}.
        if (source == null || source.isEmpty()) return Map.of();
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : source.entrySet()) {
            // Null values are skipped before the > 0 test, which would otherwise unbox null and
            // throw.
            if (e.getKey() == null || e.getValue() == null) continue;
            if (e.getValue() > 0) out.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(out);
    }

    public String getLoopId() {
        return loopId;
    }

    public String getProductKey() {
        return productKey;
    }

    public Map<String, Long> getCategories() {
        return categories;
    }

    public Map<String, Long> getByCounts() {
        return byCounts;
    }

    public boolean hasCategory(String category) {
        return categories.containsKey(category);
    }

    @Override
    public String toString() {
        return "LoopDefinition{id=" + loopId + ", product=" + productKey +
                ", cat=" + categories + ", by=" + byCounts + '}';
    }
}
