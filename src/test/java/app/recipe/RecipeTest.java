/*
 * Checks how Recipe builds its input and output lists and answers queries, with amounts made
 * through the local a helper.
 */
package app.recipe;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class RecipeTest {
    static ItemAmount a(String id, long n) {
        return new ItemAmount(id, n);
    }

    @Test
    void mergesDropsAndSorts() {
        // Duplicates merge before anything is dropped: b 2 + 3 gives 5, and n 2 + -2 gives 0. That
        // 0 is dropped along with z 0 and output m -1, and the ids come out sorted.
        Recipe r = new Recipe("r", List.of(a("b", 2), a("a", 1), a("b", 3), a("z", 0), a("n", 2), a("n", -2)),
                List.of(a("o", 1), a("m", -1)));
        assertEquals("r: [a x1, b x5] -> [o x1]", r.toString());
        assertEquals(5, r.inputAmount("b"));
        assertEquals(0, r.inputAmount("o"));
        assertEquals(1, r.outputAmount("o"));
        assertEquals(0, r.outputAmount("a"));
        // A merge whose sum overflows long throws instead of wrapping.
        assertThrows(ArithmeticException.class, () -> new Recipe("r", List.of(a("x", Long.MAX_VALUE), a("x", 1)), List.of()));
    }

    @Test
    void queries() {
        Recipe r = new Recipe("r", List.of(a("b", 1), a("a", 1)), List.of(a("a", 2), a("c", 1)));
        assertTrue(r.consumesAny(Set.of("a", "q")));
        assertFalse(r.consumesAny(Set.of("c")));
        assertTrue(r.producesAny(Set.of("c")));
        assertFalse(r.producesAny(Set.of("b")));
        // Input and output ids are combined without repeats and sorted.
        assertEquals(List.of("a", "b", "c"), r.allItemIds());
    }

    @Test
    void returnedInputs() {
        // Only the returned entry whose id is also an input, t, is appended to the outputs; q is
        // ignored.
        Recipe r = Recipe.withReturnedInputs("r", List.of(a("t", 1), a("x", 1)), List.of(a("o", 1)),
                Map.of("t", a("t", 1), "q", a("q", 9)));
        assertEquals("r: [t x1, x x1] -> [o x1, t x1]", r.toString());
    }
}
