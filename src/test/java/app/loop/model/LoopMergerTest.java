/*
 * Covers LoopDefinition, the static LoopDefinitions registry and LoopMerger. The registry is
 * shared static state, so clear runs after each test to keep the tests independent of their order.
 */
package app.loop.model;

import static org.junit.jupiter.api.Assertions.*;

import app.recipe.ItemAmount;
import app.recipe.LoopGroup;
import app.recipe.Recipe;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopMergerTest {
    @AfterEach
    void clear() {
        LoopDefinitions.clearAll();
    }

    @Test
    void definitionKeepsPositiveCounts() {
        // Zero, null-keyed and null-valued counts are all dropped, leaving only ore=2; a null
        // by-count map becomes empty.
        Map<String, Long> cat = new LinkedHashMap<>();
        cat.put("ore", 2L);
        cat.put("zero", 0L);
        cat.put(null, 1L);
        cat.put("nul", null);
        LoopDefinition d = new LoopDefinition("l", "p", cat, null);
        assertEquals(Map.of("ore", 2L), d.getCategories());
        assertTrue(d.getByCounts().isEmpty());
        assertTrue(d.hasCategory("ore"));
        assertFalse(d.hasCategory("zero"));
    }

    @Test
    void registry() {
        LoopDefinition d = new LoopDefinition("l", "p", Map.of("ore", 1L), Map.of());
        LoopDefinitions.register(d);
        // Registered with an empty product, this definition can't be found by id, and all() counts
        // only one entry.
        LoopDefinitions.register(new LoopDefinition("e", "", Map.of(), Map.of()));
        assertSame(d, LoopDefinitions.findById("l"));
        assertSame(d, LoopDefinitions.findByProduct("p"));
        assertNull(LoopDefinitions.findById("e"));
        assertNull(LoopDefinitions.findByProduct(null));
        assertTrue(LoopDefinitions.containsCategory("ore"));
        assertFalse(LoopDefinitions.containsCategory(null));
        assertEquals(Map.of("ore", 1L), LoopDefinitions.categoriesOf("p"));
        assertEquals(Map.of(), LoopDefinitions.categoriesOf("q"));
        assertEquals(1, LoopDefinitions.all().size());
        // Unregistering by id removes both the id and the product lookup.
        LoopDefinitions.unregister("l");
        assertNull(LoopDefinitions.findByProduct("p"));
        assertNull(LoopDefinitions.findById("l"));
    }

    @Test
    void mergeAddsByProducts() {
        // Recipe a outputs p, the definition's product, so its by-products are added: p rises from
        // x1 to x2 and s x2 appears, while b, without p, comes back as the same object.
        LoopDefinitions.register(new LoopDefinition("l", "p", Map.of(), Map.of("s", 2L, "p", 1L)));
        Recipe withP = new Recipe("a", List.of(new ItemAmount("x", 1)), List.of(new ItemAmount("p", 1)));
        Recipe plain = new Recipe("b", List.of(new ItemAmount("x", 1)), List.of(new ItemAmount("q", 1)));
        LoopGroup out = LoopMerger.mergeLoops(new LoopGroup(List.of(withP, plain)));
        assertEquals("a: [x x1] -> [p x2, s x2]", out.getRecipes().get(0).toString());
        assertSame(plain, out.getRecipes().get(1));
    }

    @Test
    void mergeUnchangedReturnsInput() {
        // A null group gives null, and a group with nothing to add, here a definition with
        // categories but no by-products, comes back as the same instance.
        assertNull(LoopMerger.mergeLoops(null));
        LoopDefinitions.register(new LoopDefinition("l", "p", Map.of("c", 1L), Map.of()));
        LoopGroup g = new LoopGroup(List.of(new Recipe("a", List.of(), List.of(new ItemAmount("p", 1)))));
        assertSame(g, LoopMerger.mergeLoops(g));
    }
}
