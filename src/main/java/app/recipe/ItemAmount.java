/*
 * Immutable pair of an item id and a count, whose toString reads, for example, "stone x3".
 */
package app.recipe;

import java.util.Objects;

public final class ItemAmount {
    private final String itemId;
    private final long amount;

    public ItemAmount(String itemId, long amount) {
        this.itemId = Objects.requireNonNull(itemId, "itemId");
        // Only itemId is null-checked; amount is stored as given, so zero or negative counts are
        // accepted.
        this.amount = amount;
    }

    public String getItemId() {
        return this.itemId;
    }

    public long getAmount() {
        return this.amount;
    }

    @Override
    public String toString() {
        return this.itemId + " x" + this.amount;
    }
}
