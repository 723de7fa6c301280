/*
 * Checks that minIfBothEnabled returns the smaller amount only when both flags are set and both
 * amounts are positive, and 0 otherwise, including for a zero or negative amount.
 */
package app.torlanor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GatedMathTest {
    @Test
    void minIfBothEnabled() {
        assertEquals(3, GatedMath.minIfBothEnabled(true, true, 3, 8));
        assertEquals(8, GatedMath.minIfBothEnabled(true, true, 9, 8));
        assertEquals(0, GatedMath.minIfBothEnabled(false, true, 3, 8));
        assertEquals(0, GatedMath.minIfBothEnabled(true, false, 3, 8));
        assertEquals(0, GatedMath.minIfBothEnabled(true, true, 0, 8));
        assertEquals(0, GatedMath.minIfBothEnabled(true, true, 3, -1));
    }
}
