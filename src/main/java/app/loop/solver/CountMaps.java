/*
 * Adds several item-count maps into one TreeMap sorted by key. Null maps, null counts and
 * non-positive counts are skipped. For example, {a=2, b=-1} plus {a=3, c=null} gives {a=5}.
 */
package app.loop.solver;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class CountMaps {
    private CountMaps() {
    }

    @SafeVarargs
    public static Map<String, Long> sumAll(Map<String, Long>... parts) {
        Objects.requireNonNull(parts, "maps");
        Map<String, Long> out = new TreeMap<>();
        for (Map<String, Long> part : parts) {
            addPositive(out, part);
        }
        return out;
    }

    public static Map<String, Long> sumAllFrom(Iterable<Map<String, Long>> parts) {
        Objects.requireNonNull(parts, "maps");
        Map<String, Long> out = new TreeMap<>();
        for (Map<String, Long> part : parts) {
            addPositive(out, part);
        }
        return out;
    }

    // adds up the positive counts per key
    private static void addPositive(Map<String, Long> target, Map<String, Long> part) {
        if (part == null) return;
        for (Map.Entry<String, Long> e : part.entrySet()) {
            // A null count is read as 0 so the next check drops it instead of unboxing null.
            long amount = e.getValue() == null ? 0 : e.getValue();
            if (amount <= 0) continue;
            // TreeMap with natural ordering throws NullPointerException on a null key.
            target.merge(e.getKey(), amount, Long::sum);
        }
    }
}
