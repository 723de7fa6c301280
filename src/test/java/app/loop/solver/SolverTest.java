/*
 * Tests the solver parts CycleSolver builds on: InvariantSolver for single steps and rings,
 * NullSpaceSolver's rational basis, its integer vector search and scaling, and CountMaps summing.
 * r builds a recipe with one input and one output; m builds a Fraction matrix from long rows.
 */
package app.loop.solver;

import static org.junit.jupiter.api.Assertions.*;

import app.fraction.Fraction;
import app.recipe.ItemAmount;
import app.recipe.Recipe;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class SolverTest {
    static Recipe r(String in, long a, String out, long b) {
        return new Recipe("r", List.of(new ItemAmount(in, a)), List.of(new ItemAmount(out, b)));
    }

    static Fraction[][] m(long[]... rows) {
        Fraction[][] out = new Fraction[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = new Fraction[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) out[i][j] = Fraction.of(rows[i][j]);
        }
        return out;
    }

    @Test
    void invariantSingle() {
        // No recipes gives null; x1->x2 grows x and runs once; x2->x1 loses x, so no vector is
        // found.
        assertNull(InvariantSolver.solveInvariants(List.of(), Set.of("x")));
        assertArrayEquals(new long[]{1}, InvariantSolver.solveInvariants(List.of(r("x", 1, "x", 2)), Set.of("x")).get(0));
        assertTrue(InvariantSolver.solveInvariants(List.of(r("x", 2, "x", 1)), Set.of("x")).isEmpty());
    }

    @Test
    void invariantRing() {
        // The ring x1->y2 and y4->x2 balances at (2,1): two runs give 4 y, and one run takes those
        // 4 y and returns 2 x.
        List<long[]> v = InvariantSolver.solveInvariants(List.of(r("x", 1, "y", 2), r("y", 4, "x", 2)), Set.of("x", "y"));
        assertArrayEquals(new long[]{2, 1}, v.get(0));
        // Both a ring without a positive balance and a step with two inputs return null.
        assertNull(InvariantSolver.solveInvariants(List.of(r("x", 1, "y", 2), r("y", 1, "x", 1)), Set.of("x", "y")));
        Recipe two = new Recipe("r", List.of(new ItemAmount("x", 1), new ItemAmount("y", 1)), List.of(new ItemAmount("y", 1)));
        assertNull(InvariantSolver.solveInvariants(List.of(two, r("y", 1, "x", 1)), Set.of("x", "y")));
    }

    @Test
    void nullSpaceBasis() {
        assertTrue(NullSpaceSolver.nullSpaceBasis(new Fraction[0][0]).isEmpty());
        // Row [2, -1] means 2a = b, so the basis vector is (1/2, 1), with the free variable set to
        // 1.
        List<Fraction[]> b = NullSpaceSolver.nullSpaceBasis(m(new long[]{2, -1}));
        assertEquals(1, b.size());
        assertArrayEquals(new Fraction[]{Fraction.of(1, 2), Fraction.ONE}, b.get(0));
        // One row in three unknowns leaves two basis vectors.
        assertEquals(2, NullSpaceSolver.nullSpaceBasis(m(new long[]{1, 2, 3})).size());
    }

    @Test
    void integerKernelVectors() {
        // [0] allows any count and gives (1); [-1] allows only zero and gives no vector.
        assertArrayEquals(new long[]{1}, NullSpaceSolver.integerKernelVectors(m(new long[]{0}), 10).get(0));
        assertTrue(NullSpaceSolver.integerKernelVectors(m(new long[]{-1}), 10).isEmpty());
        List<long[]> v = NullSpaceSolver.integerKernelVectors(m(new long[]{-1, 2}, new long[]{1, -1}), 10);
        assertEquals(2, v.size());
        assertArrayEquals(new long[]{1, 1}, v.get(1));
        assertArrayEquals(new long[]{2, 1}, v.get(0));
        // A one-row matrix in four unknowns with limit 3 returns null.
        assertNull(NullSpaceSolver.integerKernelVectors(m(new long[]{1, 1, 1, 1}), 3));
    }

    @Test
    void scaleToIntegers() {
        // (-1/2, 1/3) times the common denominator 6 is (-3, 2), and it comes back negated as (3,
        // -2).
        assertArrayEquals(new long[]{3, -2}, NullSpaceSolver.scaleToIntegers(new Fraction[]{Fraction.of(-1, 2), Fraction.of(1, 3)}));
        // (0, 4) reduces to (0, 1); an all-zero vector gives null.
        assertArrayEquals(new long[]{0, 1}, NullSpaceSolver.scaleToIntegers(new Fraction[]{Fraction.ZERO, Fraction.of(4)}));
        assertNull(NullSpaceSolver.scaleToIntegers(new Fraction[]{Fraction.ZERO}));
        // A result past the range of long throws ArithmeticException.
        assertThrows(ArithmeticException.class, () -> NullSpaceSolver.scaleToIntegers(
                new Fraction[]{Fraction.of(Long.MAX_VALUE).multiply(Fraction.of(4)), Fraction.ONE}));
    }

    @Test
    void countMapsSumsPositive() {
        // sumAll skips the null map and the negative count and prints in key order: a is 2+3, b
        // stays 1, c is dropped; sumAllFrom drops the zero total.
        assertEquals("{a=5, b=1}", CountMaps.sumAll(Map.of("b", 1L, "a", 2L, "c", -1L), null, Map.of("a", 3L)).toString());
        assertEquals("{a=2}", CountMaps.sumAllFrom(List.of(Map.of("a", 2L), Map.of("a", 0L))).toString());
    }
}
