/*
 * Renders amounts as "×n" for item keys and as buckets with a "B" suffix for every other key type,
 * at 1000 units per bucket.
 */
package com.vallaria.util;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.Locale;

/**
 * Formats AE key amounts.
 */
public final class AmountFormat {
    private AmountFormat() {}

    /** 1 bucket = 1000 units. */
    public static final long BUCKET = 1000L;

    /**
     * A null key or null type counts as items.
     */
    public static boolean usesBucketUnits(AEKey what) {
        if (what == null) {
            return false;
        }
        AEKeyType type = what.getType();
        return type != null && !type.equals(AEKeyType.items());
    }

    public static String format(AEKey what, long amount) {
        return format(usesBucketUnits(what), amount);
    }

    public static String format(GenericStack stack, long amount) {
        // A null stack is formatted as items.
        boolean bucketUnits = stack != null && usesBucketUnits(stack.what());
        return format(bucketUnits, amount);
    }

    public static String format(boolean bucketUnits, long amount) {
        if (!bucketUnits) {
            return "×" + amount;
        }
        // Exact multiples skip decimals, so 3000 gives "3B".
        if (amount % BUCKET == 0L) {
            return (amount / BUCKET) + "B";
        }
        // Three decimals and then trailing zeros trimmed, so 1250 gives "1.250" and then "1.25B",
        // and 1 gives "0.001B".
        String value = String.format(Locale.ROOT, "%.3f", amount / (double) BUCKET);
        if (value.indexOf('.') >= 0) {
            value = value.replaceAll("0+$", "");
            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value + "B";
    }
}
