/*
 * Exercises TorlaNor, a store with a primary and a secondary side, each limited in kinds and
 * amount. It also keeps a reservation count that gates drawing and a per-key peak of the combined
 * stored total.
 */
package app.torlanor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class TorlaNorTest {
    /**
     * JUnit creates a new test instance for each method, so every test starts from an empty pool.
     * That pool allows one primary kind of up to 10 and two secondary kinds of up to 5 each.
     */
    final TorlaNor pool = new TorlaNor(1, 10, 2, 5);

    @Test
    void rejectsNegativeLimits() {
        assertThrows(IllegalArgumentException.class, () -> new TorlaNor(0, -1, 0, 0));
    }

    @Test
    void kindsLimitAndCapacity() {
        assertEquals(10, pool.insertPrimary("a", 15, true));
        assertTrue(pool.getPrimaryStored().isEmpty());
        assertEquals(0, pool.insertPrimary("a", 0, false));
        assertEquals(10, pool.insertPrimary("a", 15, false));
        assertEquals(0, pool.insertPrimary("a", 1, false));
        // A second primary kind is refused while a is stored. Once all 10 of a are extracted, b
        // fits.
        assertEquals(0, pool.insertPrimary("b", 1, false));
        assertEquals(4, pool.extractPrimary("a", 4, false));
        assertEquals(6, pool.extractPrimary("a", 9, false));
        assertEquals(1, pool.insertPrimary("b", 1, false));
        assertEquals(Map.of("b", 1L), pool.getPrimaryStored());
        assertEquals(5, pool.insertSecondary("a", 7, false));
        // The secondary cap holds per kind: a holds 5 and c still takes 3, while a third kind is
        // refused.
        assertEquals(3, pool.insertSecondary("c", 3, false));
        assertEquals(0, pool.insertSecondary("d", 3, false));
        assertEquals(2, pool.extractSecondary("c", 2, true));
        assertEquals(Map.of("a", 5L, "c", 3L), pool.getSecondaryStored());
    }

    @Test
    void drawLimitedByReserve() {
        pool.insertPrimary("a", 10, false);
        pool.insertSecondary("a", 5, false);
        // Drawing needs a reservation, so with none it gives 0. Reservations add up to 4, and a
        // simulated draw stops at 4 without using them. Real draws of 3 and then 1 use the
        // reservation up.
        assertEquals(0, pool.drawPrimary("a", 3, false));
        pool.reserve("a", 2);
        pool.reserve("a", 2);
        assertEquals(4, pool.drawPrimary("a", 9, true));
        assertEquals(4, pool.getReserved("a"));
        assertEquals(3, pool.drawPrimary("a", 3, false));
        assertEquals(1, pool.getReserved("a"));
        assertEquals(1, pool.drawSecondary("a", 9, false));
        assertEquals(0, pool.getReserved("a"));
        assertEquals(Map.of("a", 7L), pool.getPrimaryStored());
        assertEquals(Map.of("a", 4L), pool.getSecondaryStored());
        pool.reserve("b", 5);
        pool.unreserve("b", 2);
        assertEquals(3, pool.getReserved("b"));
        pool.unreserve("b", 9);
        assertEquals(0, pool.getReserved("b"));
    }

    @Test
    void peakIsTotalAndNeverShrinks() {
        pool.insertPrimary("a", 4, false);
        // The simulated secondary insert is not counted, so the peak is 4, and it rises to 7 once
        // 3 more is really added.
        pool.insertSecondary("a", 3, true);
        assertEquals(4, pool.getPeak("a"));
        pool.insertSecondary("a", 3, false);
        assertEquals(7, pool.getPeak("a"));
        pool.extractPrimary("a", 4, false);
        pool.insertPrimary("a", 1, false);
        // The stored total drops to 4 yet the peak stays 7. setPeak only raises a peak, and a zero
        // peak adds no entry.
        assertEquals(7, pool.getPeak("a"));
        pool.setPeak("a", 5);
        assertEquals(7, pool.getPeak("a"));
        pool.setPeak("a", 9);
        pool.setPeak("b", 0);
        assertEquals(Map.of("a", 9L), pool.getPeaks());
    }

    @Test
    void minRemaining() {
        // Takes the smaller of the first value and the second minus the third: min(5, 7 - 4) = 3
        // and min(5, 20 - 4) = 5. A negative difference, or a zero first or third value, gives 0.
        assertEquals(3, TorlaNor.minRemaining(5, 7, 4));
        assertEquals(5, TorlaNor.minRemaining(5, 20, 4));
        assertEquals(0, TorlaNor.minRemaining(5, 3, 4));
        assertEquals(0, TorlaNor.minRemaining(0, 7, 4));
        assertEquals(0, TorlaNor.minRemaining(5, 7, 0));
    }
}
