/*
 * Builds CycleSteps from strings like "1 x + 2 y" and checks the status CycleSolver.solve gives
 * for each. For READY it also checks the first pattern's net flag, net inputs and outputs, and the
 * seeds it requires. For any other status it checks that no patterns and no seeds are returned.
 * Amounts are compared as maps keyed by encoded key strings, so order does not matter.
 */
package com.vallaria.recursive;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import com.vallaria.keys.KeyStrings;
import com.vallaria.recursive.CycleSolver.CraftStatus;
import com.vallaria.recursive.CycleSolver.CycleStep;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class CycleSolverTest {
    /**
     * Registers the item in namespace "t" on first use and reuses it after that, so the same name
     * always yields the same key.
     */
    static AEItemKey key(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("t", name);
        if (!BuiltInRegistries.ITEM.containsKey(id)) BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
        return AEItemKey.of(BuiltInRegistries.ITEM.get(id));
    }

    static List<GenericStack> stacks(String s) {
        List<GenericStack> out = new ArrayList<>();
        // An empty string gives no stacks. Parts are split on " + " and each part reads as amount
        // then name.
        if (!s.isEmpty()) for (String part : s.split(" \\+ ")) {
            String[] p = part.split(" ");
            out.add(new GenericStack(key(p[1]), Long.parseLong(p[0])));
        }
        return out;
    }

    static CycleStep step(String in, String out) {
        // Builds a step with no catalyst amounts.
        return new CycleStep(stacks(in), stacks(out), Map.of());
    }

    static Map<String, Long> amounts(List<GenericStack> stacks) {
        // A TreeMap keyed by encoded string, so the comparison ignores order. A repeated key keeps
        // its last amount.
        Map<String, Long> out = new TreeMap<>();
        stacks.forEach(g -> out.put(KeyStrings.encodeKey(g.what()), g.amount()));
        return out;
    }

    /**
     * Each row gives a name, the steps, the expected status, the net inputs, the net outputs and
     * the seeds. In "d", x+a→y and y+b→x+p net to a+b→p and need one x and one y as seeds. In "e",
     * x+a→y and y→2x net to a→x. "b" loses x and "f" gains nothing, so both are NOT_PRODUCTIVE.
     * "c" holds two separate loops.
     */
    static Stream<Arguments> cases() {
        // m is listed as a catalyst of 1 even though the output does not return it. Row "i"
        // returns it in the output, and both rows expect the same result, a→x with seeds x and m.
        CycleStep catalyst = new CycleStep(stacks("1 x + 1 m + 1 a"), stacks("2 x"),
                Map.of(KeyStrings.encodeKey(key("m")), 1L));
        return Stream.of(
                Arguments.of("a", List.of(step("1 t + 7 diamond + 1 netherrack", "2 t")), CraftStatus.READY,
                        "7 diamond + 1 netherrack", "1 t", "1 t"),
                Arguments.of("b", List.of(step("2 x", "1 x + 1 y")), CraftStatus.NOT_PRODUCTIVE, "", "", ""),
                Arguments.of("c", List.of(step("1 x", "2 x"), step("1 y", "2 y")), CraftStatus.MULTIPLE_CYCLES, "", "", ""),
                Arguments.of("d", List.of(step("1 x + 1 a", "1 y"), step("1 y + 1 b", "1 x + 1 p")), CraftStatus.READY,
                        "1 a + 1 b", "1 p", "1 x + 1 y"),
                Arguments.of("e", List.of(step("1 x + 1 a", "1 y"), step("1 y", "2 x")), CraftStatus.READY,
                        "1 a", "1 x", "1 x + 1 y"),
                Arguments.of("f", List.of(step("1 x + 1 a", "1 x")), CraftStatus.NOT_PRODUCTIVE, "", "", ""),
                Arguments.of("g", List.of(step("1 c", "1 d")), CraftStatus.NO_CYCLE, "", "", ""),
                Arguments.of("empty", List.of(), CraftStatus.EMPTY, "", "", ""),
                Arguments.of("h", List.of(catalyst), CraftStatus.READY, "1 a", "1 x", "1 x + 1 m"),
                Arguments.of("i", List.of(new CycleStep(stacks("1 x + 1 m + 1 a"), stacks("2 x + 1 m"), catalyst.catalystAmounts())),
                        CraftStatus.READY, "1 a", "1 x", "1 x + 1 m"));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cases")
    void solve(String name, List<CycleStep> steps, CraftStatus status, String in, String out, String seeds) {
        CycleSolver.CycleSolution s = CycleSolver.solve(steps);
        assertEquals(status, s.status);
        if (status != CraftStatus.READY) {
            assertTrue(s.patterns.isEmpty() && s.requiredSeeds.isEmpty());
            return;
        }
        RecursivePatternData data = s.patterns.get(0).data();
        assertTrue(data.net());
        assertEquals(amounts(stacks(in)), amounts(data.inputs()));
        assertEquals(amounts(stacks(out)), amounts(data.outputs()));
        Map<String, Long> seedAmounts = new TreeMap<>();
        s.requiredSeeds.forEach((id, g) -> {
            // Each seed's map key must equal the encoded string of its own stack.
            assertEquals(id, KeyStrings.encodeKey(g.what()));
            seedAmounts.put(id, g.amount());
        });
        assertEquals(amounts(stacks(seeds)), seedAmounts);
    }
}
