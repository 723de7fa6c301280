// Stand-in for AE2's KeyCounter: amounts per key (zero amounts are dropped).
package appeng.api.stacks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyCounter implements Iterable<Map.Entry<AEKey, Long>> {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) {
        long v = get(key) + amount;
        // AE2 keeps zero entries until removeZeros is called.
        if (v == 0) amounts.remove(key);
        else amounts.put(key, v);
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public long get(AEKey key) {
        return amounts.getOrDefault(key, 0L);
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    @Override
    public Iterator<Map.Entry<AEKey, Long>> iterator() {
        return amounts.entrySet().iterator();
    }

    @Override
    public String toString() {
        return amounts.toString();
    }
}
