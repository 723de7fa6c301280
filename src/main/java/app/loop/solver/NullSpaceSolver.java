/*
 * Exact rational linear algebra on Fraction matrices. nullSpaceBasis reduces a copy to reduced row
 * echelon form and builds one kernel vector per free column. integerKernelVectors looks for
 * non-negative integer vectors v whose product with every matrix row is non-negative. It tries
 * every choice of k−1 equalities drawn from the bounds v_i = 0 and the rows, solves each system
 * with nullSpaceBasis, and lifts one-dimensional solutions to integers with scaleToIntegers. It
 * keeps the valid ones, without duplicates.
 */
package app.loop.solver;

import app.fraction.Fraction;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NullSpaceSolver {
    public static final int MAX_COMBINATIONS = 100_000;

    private NullSpaceSolver() {
    }

    public static List<Fraction[]> nullSpaceBasis(Fraction[][] matrix) {
        final int m = matrix.length;
        // Rows are assumed to share row 0's width. A matrix with no rows or no columns gives an
        // empty basis.
        final int k = m == 0 ? 0 : matrix[0].length;
        if (k == 0) return List.of();

        // reduce a copy to reduced row echelon form
        final Fraction[][] a = copyMatrix(matrix);
        final int[] pivotCol = new int[m];
        int rank = 0;
        // Pivots are sought column by column until rank reaches the row count or the columns run
        // out.
        for (int col = 0; rank < m && col < k; col++) {

            int pivot = -1;
            for (int r = rank; r < m; r++) {
                if (!a[r][col].isZero()) {
                    pivot = r;
                    break;
                }
            }
            if (pivot == -1) continue;

            Fraction[] tmp = a[rank];
            a[rank] = a[pivot];
            a[pivot] = tmp;

            Fraction inv = a[rank][col];
            // Entries left of col in the pivot row are already zero, so scaling starts at col.
            for (int c = col; c < k; c++) a[rank][c] = a[rank][c].divide(inv);

            // Rows above and below are both cleared, which gives reduced form.
            for (int r = 0; r < m; r++) {
                if (r != rank && !a[r][col].isZero()) {
                    Fraction factor = a[r][col];
                    for (int c = col; c < k; c++) {
                        a[r][c] = a[r][c].subtract(factor.multiply(a[rank][c]));
                    }
                }
            }
            pivotCol[rank] = col;
            rank++;
        }

        final boolean[] isPivotCol = new boolean[k];
        final int[] pivotRowOf = new int[k];
        Arrays.fill(pivotRowOf, -1);
        for (int r = 0; r < rank; r++) {
            isPivotCol[pivotCol[r]] = true;
            pivotRowOf[pivotCol[r]] = r;
        }

        // one basis vector per free column
        List<Fraction[]> basis = new ArrayList<>();
        for (int f = 0; f < k; f++) {
            if (isPivotCol[f]) continue;
            Fraction[] v = new Fraction[k];
            Arrays.fill(v, Fraction.ZERO);
            v[f] = Fraction.ONE;
            for (int r = 0; r < rank; r++) {
                // Free variable f is set to 1 and each pivot variable to the negated entry in
                // column f. For example, the row [1, 2, −3] gives [−2, 1, 0] and [3, 0, 1].
                v[pivotCol[r]] = a[r][f].negate();
            }
            basis.add(v);
        }
        return basis;
    }

    public static List<long[]> integerKernelVectors(Fraction[][] matrix, int maxSolutions) {
        final int m = matrix.length;
        final int k = m == 0 ? 0 : matrix[0].length;
        if (k == 0) return List.of();
        if (k == 1) {

            // With one column the only candidate is [1], valid only if no row entry is negative.
            for (int r = 0; r < m; r++) {
                if (matrix[r][0].signum() < 0) return List.of();
            }
            return List.of(new long[]{1});
        }

        // choose k-1 tight constraints among the k coordinate bounds and m matrix rows
        final int n = m + k;
        final int p = k - 1;
        // For example, m = 3 and k = 4 give C(7, 3) = 35 systems. Exceeding the limit returns null
        // instead of enumerating.
        if (binomial(n, p) > maxSolutions) {
            return null;
        }

        List<long[]> found = new ArrayList<>();
        forEachCombination(n, p, combo -> {

            Fraction[][] sub = new Fraction[p][k];
            for (int j = 0; j < p; j++) {
                int col = combo[j];
                Fraction[] row = new Fraction[k];
                Arrays.fill(row, Fraction.ZERO);
                if (col < k) {

                    row[col] = Fraction.ONE;
                } else {

                    System.arraycopy(matrix[col - k], 0, row, 0, k);
                }
                sub[j] = row;
            }
            List<Fraction[]> basis = nullSpaceBasis(sub);
            // Dependent equations leave a kernel of two or more dimensions, or a
            // consistent-only-at-zero system leaves none, so the choice is skipped.
            if (basis.size() != 1) {

                return;
            }
            // Null means the zero vector. An ArithmeticException from an oversized lift propagates
            // to the caller.
            long[] v = scaleToIntegers(basis.get(0));
            if (v == null) return;

            // scaleToIntegers only makes the first non-zero entry positive, so vectors with other
            // negative entries are rejected here.
            if (isValidSolution(v, matrix)) {
                addUnique(found, v);
            }
        });
        return found;
    }

    private static boolean isValidSolution(long[] v, Fraction[][] matrix) {
        final int k = v.length;
        for (int i = 0; i < k; i++) if (v[i] < 0) return false;
        for (Fraction[] row : matrix) {
            Fraction net = Fraction.ZERO;
            for (int i = 0; i < k; i++) {
                net = net.add(row[i].multiply(Fraction.of(v[i])));
            }
            if (net.signum() < 0) return false;
        }
        return true;
    }

    /**
     * Clears denominators, divides by the gcd, and flips the sign so the first non-zero entry is
     * positive. For example, [−1/2, 1/4] becomes [−2, 1] and then [2, −1].
     */
    public static long[] scaleToIntegers(Fraction[] v) {
        final int k = v.length;

        BigInteger lcm = BigInteger.ONE;
        for (Fraction f : v) {
            if (f.isZero()) continue;
            BigInteger d = f.getDenominator();
            lcm = lcm.multiply(d).divide(lcm.gcd(d));
        }

        BigInteger[] ints = new BigInteger[k];
        for (int i = 0; i < k; i++) {
            ints[i] = v[i].getNumerator().multiply(lcm).divide(v[i].getDenominator());
        }

        BigInteger g = BigInteger.ZERO;
        for (BigInteger x : ints) g = g.gcd(x.abs());
        // An all-zero vector has gcd 0 and returns null instead of dividing by zero.
        if (g.signum() == 0) return null;
        if (!g.equals(BigInteger.ONE)) {
            for (int i = 0; i < k; i++) ints[i] = ints[i].divide(g);
        }

        // make the first non-zero coordinate positive
        boolean negate = false;
        for (BigInteger x : ints) {
            if (x.signum() < 0) {
                negate = true;
                break;
            }
            if (x.signum() > 0) break;
        }
        if (negate) for (int i = 0; i < k; i++) ints[i] = ints[i].negate();

        long[] res = new long[k];
        for (int i = 0; i < k; i++) {
            try {
                res[i] = ints[i].longValueExact();
            } catch (ArithmeticException e) {
                // Rethrown with the coordinate index and value so the caller sees which entry did
                // not fit in a long.
                throw new ArithmeticException("integer lift overflow for coordinate " + i + ": " + ints[i]);
            }
        }
        return res;
    }

    private static Fraction[][] copyMatrix(Fraction[][] m) {
        Fraction[][] c = new Fraction[m.length][];
        for (int i = 0; i < m.length; i++) c[i] = m[i].clone();
        return c;
    }

    private static void addUnique(List<long[]> list, long[] v) {
        for (long[] existing : list) {
            if (Arrays.equals(existing, v)) return;
        }
        list.add(v);
    }

    private static long binomial(int n, int r) {
        if (r < 0 || r > n) return 0;
        r = Math.min(r, n - r);
        long result = 1;
        for (int i = 0; i < r; i++) {
            // Multiplying before dividing keeps each step exact, since the running product of i+1
            // consecutive terms is divisible by (i+1)!. A negative intermediate is reported as
            // Long.MAX_VALUE.
            result = result * (n - i) / (i + 1);
            if (result < 0) return Long.MAX_VALUE;
        }
        return result;
    }

    /**
     * Visits the p-element subsets of 0..n−1 in lexicographic order. For example, n = 4 and p = 2
     * give [0,1], [0,2], [0,3], [1,2], [1,3], [2,3]. Each visit receives its own copy.
     */
    private static void forEachCombination(int n, int p, IndexVisitor visitor) {
        if (p == 0) {
            visitor.accept(new int[0]);
            return;
        }
        int[] combo = new int[p];
        for (int i = 0; i < p; i++) combo[i] = i;
        while (true) {
            visitor.accept(combo.clone());
            int i = p - 1;
            while (i >= 0 && combo[i] == n - p + i) i--;
            if (i < 0) return;
            combo[i]++;
            // Later slots restart just above the incremented one, so the indices stay strictly
            // increasing.
            for (int j = i + 1; j < p; j++) combo[j] = combo[j - 1] + 1;
        }
    }

    /**
     * Callback for each combination, used by integerKernelVectors' lambda to add to its result
     * list.
     */
    private interface IndexVisitor {
        void accept(int[] combo);
    }
}
