/*
 * Tests LoopRule matching, keying and application, and the OverrideRegistry singleton's name set
 * and modifier list. The singleton's state lasts across tests, so clear empties it after each one.
 */
package app.loop.model;

import static org.junit.jupiter.api.Assertions.*;

import app.recipe.ItemAmount;
import app.recipe.LoopGroup;
import app.recipe.Recipe;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OverrideRegistryTest {
    static final Recipe BASE = new Recipe("r", List.of(new ItemAmount("a", 2), new ItemAmount("c", 1)),
            List.of(new ItemAmount("b", 1)));
    final OverrideRegistry reg = OverrideRegistry.getInstance();

    @AfterEach
    void clear() {
        reg.clearAll();
    }

    @Test
    void ruleMatchesAndKey() {
        // A rule matches on the recipe id or on the key; with both null it matches nothing.
        LoopRule rule = new LoopRule("r", "k", null, null, null);
        assertTrue(rule.matches("r", "z"));
        assertTrue(rule.matches("z", "k"));
        assertFalse(rule.matches("z", "z"));
        assertFalse(new LoopRule(null, null, null, null, null).matches(null, null));
        assertEquals("Ia:2;Ic:1;Ob:1;", LoopRule.keyOf(BASE));
    }

    @Test
    void ruleApply() {
        // Inputs stay as they are; the outputs gain c x1, the recipe's own c amount rather than
        // the rule's 5, while z, absent from the inputs, adds nothing, and p plus ret for input a
        // are added.
        LoopRule rule = new LoopRule("r", null, List.of(new ItemAmount("c", 5), new ItemAmount("z", 3)),
                List.of(new ItemAmount("p", 1)), Map.of("a", new ItemAmount("ret", 1)));
        Recipe out = rule.applyTo(BASE);
        assertEquals(BASE.getInputs().toString(), out.getInputs().toString());
        assertEquals("[b x1, c x1, p x1, ret x1]", out.getOutputs().toString());
    }

    @Test
    void names() {
        // Blank and null names are ignored.
        reg.addName(" ");
        reg.addName(null);
        reg.addName("loop");
        assertEquals(java.util.Set.of("loop"), reg.getNames());
        // A listed name is enabled whatever the default; an unlisted one returns the default
        // given.
        assertTrue(reg.isEnabled("loop", false));
        assertTrue(reg.isEnabled("other", true));
        assertFalse(reg.isEnabled("other", false));
        reg.removeName("loop");
        assertFalse(reg.containsName("loop"));
    }

    @Test
    void applyModifiers() {
        LoopGroup g = new LoopGroup(List.of(BASE, new Recipe("o", List.of(), List.of(new ItemAmount("q", 1)))));
        // With no modifiers the same group comes back; the null modifier is not stored, so two
        // remain.
        assertSame(g, reg.applyModifiers(g));
        reg.addModifier(null);
        reg.addModifier(new LoopRule(null, "Ia:2;Ic:1;Ob:1;", null, List.of(new ItemAmount("p", 1)), null));
        reg.addModifier(new LoopRule("r", null, null, List.of(new ItemAmount("s", 1)), null));
        assertEquals(2, reg.getModifiers().size());
        List<Recipe> out = reg.applyModifiers(g).getRecipes();
        // Both rules match r, yet only the key-matched rule's p is added and s is absent.
        assertEquals("[b x1, p x1]", out.get(0).getOutputs().toString());
        // Recipe o matches neither rule and is returned as the same object.
        assertSame(g.getRecipes().get(1), out.get(1));
        reg.clearModifiers();
        assertSame(g, reg.applyModifiers(g));
    }
}
