/*
 * Small long helpers that clamp results at zero: minOrZero returns 0 unless both inputs are
 * positive, and subtractClamped floors a difference at 0.
 */
package app.math;

public final class LongMath {
    private LongMath() {}

    public static long minOrZero(long first, long second) {
        if (first <= 0 || second <= 0) {
            return 0L;
        }
        return Math.min(first, second);
    }

    public static long subtractClamped(long minuend, long subtrahend) {
        return Math.max(0L, minuend - subtrahend);
    }

    public static boolean isNonPositive(long value) {
        return value <= 0L;
    }
}
