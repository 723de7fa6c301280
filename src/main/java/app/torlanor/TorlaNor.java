/*
 * Two bounded stores keyed by kind, a per-kind reservation ledger, and a per-kind peak record.
 * insertInto and extractFrom carry out every change to a store, and simulate=true returns the same
 * figure without changing anything. Real inserts refresh the peak from the combined amount in both
 * stores, while extracts only lower the stores. The draw methods tie stores and ledger together:
 * they cap the extract at the reserved amount and lower the reservation by what was taken.
 */
package app.torlanor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 种子池的纯逻辑模型：主池与副池各自限制种类数与单种容量，另记录每种的预留量与峰值存量。
 *
 * <p>峰值 {@code peak} 在入池入账时按 (主+副) 存货刷新，或由 {@link #setPeak} 抬高；任何取出只动存货、不收缩峰值。</p>
 */
public final class TorlaNor {

    private final int primaryMaxKinds;
    private final long primaryCapacity;
    private final int secondaryMaxKinds;
    private final long secondaryCapacity;

    private final Map<String, Long> primaryStored = new LinkedHashMap<>();
    private final Map<String, Long> secondaryStored = new LinkedHashMap<>();
    private final Map<String, Long> reserved = new LinkedHashMap<>();
    /** 每种的峰值存量（只增不减）。 */
    private final Map<String, Long> peaks = new LinkedHashMap<>();

    public TorlaNor(int primaryMaxKinds, long primaryCapacity, int secondaryMaxKinds, long secondaryCapacity) {
        // Zero limits are allowed, but a zero kind limit makes that store reject every insert.
        if (primaryMaxKinds < 0 || primaryCapacity < 0 || secondaryMaxKinds < 0 || secondaryCapacity < 0) {
            throw new IllegalArgumentException("TorlaNor 容量不能为负");
        }
        this.primaryMaxKinds = primaryMaxKinds;
        this.primaryCapacity = primaryCapacity;
        this.secondaryMaxKinds = secondaryMaxKinds;
        this.secondaryCapacity = secondaryCapacity;
    }

    public int getPrimaryMaxKinds() {
        return this.primaryMaxKinds;
    }

    public long getPrimaryCapacity() {
        return this.primaryCapacity;
    }

    public int getSecondaryMaxKinds() {
        return this.secondaryMaxKinds;
    }

    public long getSecondaryCapacity() {
        return this.secondaryCapacity;
    }

    public Map<String, Long> getPrimaryStored() {
        // Returns a snapshot copy that cannot be modified and does not follow later changes.
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.primaryStored));
    }

    public Map<String, Long> getSecondaryStored() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.secondaryStored));
    }

    /** 向主池插入 key x amount；受种类上限与单种容量限制。返回实际插入量。 */
    public long insertPrimary(String key, long amount, boolean simulate) {
        long inserted = insertInto(this.primaryStored, this.primaryMaxKinds, this.primaryCapacity, key, amount, simulate);
        // The peak is refreshed only after a real insert that moved at least one unit.
        if (inserted > 0 && !simulate) {
            recordPeak(key);
        }
        return inserted;
    }

    /** 从主池取出 key x amount（不动预留）。返回实际取出量。 */
    public long extractPrimary(String key, long amount, boolean simulate) {
        return extractFrom(this.primaryStored, key, amount, simulate);
    }

    public long insertSecondary(String key, long amount, boolean simulate) {
        long inserted = insertInto(this.secondaryStored, this.secondaryMaxKinds, this.secondaryCapacity, key, amount, simulate);
        if (inserted > 0 && !simulate) {
            recordPeak(key);
        }
        return inserted;
    }

    public long extractSecondary(String key, long amount, boolean simulate) {
        return extractFrom(this.secondaryStored, key, amount, simulate);
    }

    /**
     * 入池入账后刷新峰值 = max(峰值, 当前该种总存货 = 主+副)。
     */
    private void recordPeak(String key) {
        // Uses the total across both stores, so 30 in the primary plus 50 in the secondary records
        // a peak of at least 80.
        long total = this.primaryStored.getOrDefault(key, 0L) + this.secondaryStored.getOrDefault(key, 0L);
        this.peaks.merge(key, total, Math::max);
    }

    /** 从主池取出 key x amount，至多取该种的预留量，并相应扣减预留。 */
    public long drawPrimary(String key, long amount, boolean simulate) {
        return drawFromReserve(this.primaryStored, key, amount, simulate);
    }

    /** 从副池取出 key x amount，至多取该种的预留量，并相应扣减预留。 */
    public long drawSecondary(String key, long amount, boolean simulate) {
        return drawFromReserve(this.secondaryStored, key, amount, simulate);
    }

    private long drawFromReserve(Map<String, Long> stored, String key, long amount, boolean simulate) {
        if (key == null || amount <= 0) {
            return 0L;
        }
        // The reservation is per kind and shared by both stores, so a draw from either store
        // lowers the same figure.
        long reservedAmount = this.reserved.getOrDefault(key, 0L);
        if (reservedAmount <= 0) {
            // 无预留则不可取。
            return 0L;
        }
        // Example: with 10 reserved and 6 stored, asking for 20 caps the request at 10, extracts
        // 6, and leaves 4 reserved.
        long excess = Math.min(amount, reservedAmount);
        long drawn = extractFrom(stored, key, excess, simulate);
        if (drawn > 0 && !simulate) {
            long remaining = Math.max(0, reservedAmount - drawn);
            if (remaining == 0) {
                this.reserved.remove(key);
            } else {
                this.reserved.put(key, remaining);
            }
        }
        return drawn;
    }

    public void reserve(String key, long amount) {
        if (key == null || amount <= 0) {
            return;
        }
        // Reservations add up and are not checked against the stored amounts.
        this.reserved.merge(key, amount, Long::sum);
    }

    public void unreserve(String key, long amount) {
        if (key == null || amount <= 0) {
            return;
        }
        // Floors at zero and removes the entry once it empties, so unreserving more than is
        // reserved simply clears it.
        long remaining = Math.max(0, this.reserved.getOrDefault(key, 0L) - amount);
        if (remaining == 0) {
            this.reserved.remove(key);
        } else {
            this.reserved.put(key, remaining);
        }
    }

    public long getReserved(String key) {
        return (key == null) ? 0L : this.reserved.getOrDefault(key, 0L);
    }

    /** 该种的峰值（无则 0）。 */
    public long getPeak(String key) {
        return (key == null) ? 0L : this.peaks.getOrDefault(key, 0L);
    }

    public Map<String, Long> getPeaks() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(this.peaks));
    }

    /**
     * 把某种峰值设为 {@code max(已有峰值, value)}。
     */
    public void setPeak(String key, long value) {
        // Ignores null keys and non-positive values, and a lower value never reduces an existing
        // peak.
        if (key == null || value <= 0) {
            return;
        }
        this.peaks.merge(key, value, Math::max);
    }

    /**
     * 返回 {@code min(capacity, max(0, used - requested))}；任一参数非正时返回 0。
     */
    public static long minRemaining(long capacity, long used, long requested) {
        // Example: capacity 5, used 10 and requested 3 leave 7, which is capped to 5. Used 2 with
        // requested 3 gives 0.
        if (capacity <= 0 || used <= 0 || requested <= 0) {
            return 0L;
        }
        long remaining = Math.max(0, used - requested);
        return Math.min(capacity, remaining);
    }

    private static long insertInto(Map<String, Long> stored, int maxKinds, long capacity,
                                   String key, long amount, boolean simulate) {
        if (key == null || amount <= 0) {
            return 0L;
        }
        long current = stored.getOrDefault(key, 0L);
        boolean isNewKind = !stored.containsKey(key);
        // The kind limit counts only entries present, so an existing kind can always grow, and a
        // kind emptied by an extract frees its slot.
        if (isNewKind && stored.size() >= maxKinds) {
            // 种类已满，拒绝新种类。
            return 0L;
        }
        // Room is per kind: with capacity 100 and 70 already stored, a request for 50 inserts 30.
        long room = Math.max(0, capacity - current);
        long inserted = Math.min(room, amount);
        if (inserted > 0 && !simulate) {
            stored.put(key, current + inserted);
        }
        return inserted;
    }

    private static long extractFrom(Map<String, Long> stored, String key, long amount, boolean simulate) {
        if (key == null || amount <= 0) {
            return 0L;
        }
        long current = stored.getOrDefault(key, 0L);
        long extracted = Math.min(current, amount);
        if (extracted > 0 && !simulate) {
            long left = current - extracted;
            // Removing emptied kinds keeps the map size equal to the number of kinds held, which
            // the kind limit in insertInto relies on.
            if (left == 0) {
                stored.remove(key);
            } else {
                stored.put(key, left);
            }
        }
        return extracted;
    }
}
