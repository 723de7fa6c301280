/*
 * Pins LongMath's clamping helpers: minOrZero gives 0 unless both values are positive,
 * subtractClamped floors the difference at 0, and isNonPositive counts 0 as non-positive.
 */
package app.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LongMathTest {
    @Test
    void minOrZero() {
        assertEquals(2, LongMath.minOrZero(5, 2));
        assertEquals(0, LongMath.minOrZero(0, 2));
        assertEquals(0, LongMath.minOrZero(5, -1));
    }

    @Test
    void subtractClampedAndSign() {
        assertEquals(3, LongMath.subtractClamped(5, 2));
        assertEquals(0, LongMath.subtractClamped(2, 5));
        assertTrue(LongMath.isNonPositive(0));
        assertFalse(LongMath.isNonPositive(1));
    }
}
