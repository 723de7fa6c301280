/*
 * Checks RecipeMatcher.matches, which decides from a stock table, a required-output table, a
 * per-craft consume table and a per-craft produce table whether the stock covers enough crafts. It
 * also covers the overloads that take an alias map and a suppressed-key set, and normalizeId. The
 * shared tables ask for 5 of item:x from a recipe making 2 per craft, so the matcher must plan
 * ceil(5 / 2) = 3 crafts.
 */
package app.matching;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class RecipeMatcherTest {
    static final Map<String, Long> REQ = Map.of("item:x", 5L);
    static final Map<String, Long> PROD = Map.of("item:x", 2L);

    @Test
    void rejectsMissingTables() {
        // Each call gives false, even with nothing to consume: a null required table, an empty
        // produce table, a produce table without the required key, and a required amount of 0.
        assertFalse(RecipeMatcher.matches(Map.of(), null, Map.of(), PROD));
        assertFalse(RecipeMatcher.matches(Map.of(), REQ, Map.of(), Map.of()));
        assertFalse(RecipeMatcher.matches(Map.of(), REQ, Map.of(), Map.of("item:y", 9L)));
        assertFalse(RecipeMatcher.matches(Map.of(), Map.of("item:x", 0L), Map.of(), PROD));
    }

    @Test
    void consumeScaledByCeilOfNeededCrafts() {
        Map<String, Long> consume = Map.of("item:a", 2L);
        // Three crafts at 2 of item:a each need 6, so a stock of 6 passes and a stock of 5 fails.
        assertTrue(RecipeMatcher.matches(Map.of("item:a", 6L), REQ, consume, PROD));
        assertFalse(RecipeMatcher.matches(Map.of("item:a", 5L), REQ, consume, PROD));
    }

    @Test
    void suppressedRequirementsNotEnforced() {
        Map<String, Long> required = Map.of("item:x", 5L, "item:y", 1L);
        assertFalse(RecipeMatcher.matches(Map.of(), required, Map.of(), PROD));
        // item:y is never produced, so the call without suppression fails. The sixth argument
        // lifts that requirement, with the alias map left null.
        assertTrue(RecipeMatcher.matches(Map.of(), required, Map.of(), PROD, null, Set.of("item:y")));
    }

    @Test
    void aliases() {
        Map<String, Long> consume = Map.of("item:a", 1L);
        Map<String, Long> stock = Map.of("item:b", 3L);
        assertFalse(RecipeMatcher.matches(stock, REQ, consume, PROD));
        // Listing item:b as an alias of item:a lets its 3 units cover the 3 crafts. An alias list
        // holding only item:c fails.
        assertTrue(RecipeMatcher.matches(stock, REQ, consume, PROD, Map.of("item:a", List.of("item:a", "item:b"))));
        assertFalse(RecipeMatcher.matches(stock, REQ, consume, PROD, Map.of("item:a", List.of("item:c"))));
    }

    @Test
    void itemOnlyTablesIgnoreOtherRequirements() {
        Map<String, Long> consume = Map.of("item:a", 1L);
        Map<String, Long> stock = Map.of("item:a", 3L);
        // A fluid requirement the recipe never produces is not enforced while an item requirement
        // is met. When the fluid requirement is the only one left, the call fails.
        assertTrue(RecipeMatcher.matches(stock, Map.of("item:x", 1L, "fluid:w", 9L), consume, PROD));
        assertFalse(RecipeMatcher.matches(stock, Map.of("fluid:w", 9L), consume, Map.of("item:x", 1L)));
    }

    @Test
    void nonItemKeysCheckedWhenPresent() {
        Map<String, Long> consume = Map.of("item:a", 1L, "fluid:w", 1000L);
        assertFalse(RecipeMatcher.matches(Map.of("item:a", 3L), REQ, consume, PROD));
        // Consumed fluid scales with crafts too, so 3 crafts need 3000 of fluid:w. The last call
        // matches because type:m:chemical:o normalizes to the stocked chem:o.
        assertTrue(RecipeMatcher.matches(Map.of("item:a", 3L, "fluid:w", 3000L), REQ, consume, PROD));
        assertTrue(RecipeMatcher.matches(Map.of("chem:o", 1L), Map.of("fluid:w", 1L), Map.of("type:m:chemical:o", 1L),
                Map.of("fluid:w", 1L)));
    }

    @Test
    void virtualKeysNeedOneUnitPerKind() {
        Map<String, Long> consume = Map.of("item:gtmthings:virtual_item_provider", 5L, "item:a:nanites", 5L);
        // Each of the two virtual consume keys takes one item:m:virtual, whatever its amount or
        // the craft count, so 2 are needed rather than 10 or 30.
        assertFalse(RecipeMatcher.matches(Map.of("item:m:virtual", 1L), REQ, consume, PROD));
        assertTrue(RecipeMatcher.matches(Map.of("item:m:virtual", 2L), REQ, consume, PROD));
    }

    @Test
    void normalizeId() {
        assertNull(RecipeMatcher.normalizeId(null));
        // A type:<ns>:chemical: prefix becomes chem:. An empty remainder, a non-type prefix and an
        // id without colons come back unchanged.
        assertEquals("chem:mek:oxygen", RecipeMatcher.normalizeId("type:mek:chemical:mek:oxygen"));
        assertEquals("type:mek:chemical:", RecipeMatcher.normalizeId("type:mek:chemical:"));
        assertEquals("item:chemical:x", RecipeMatcher.normalizeId("item:chemical:x"));
        assertEquals("plain", RecipeMatcher.normalizeId("plain"));
    }
}
