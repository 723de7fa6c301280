/*
 * Checks Fraction as an exact rational: reduction to lowest terms with the sign on the numerator,
 * the four operations, sign and integer predicates, ordering, and toLong and ceil with their
 * failure cases.
 */
package app.fraction;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import org.junit.jupiter.api.Test;

class FractionTest {
    @Test
    void normalizes() {
        // 4/-6 reduces by gcd 2 and moves the sign up, giving -2/3.
        Fraction f = Fraction.of(4, -6);
        assertEquals(BigInteger.valueOf(-2), f.getNumerator());
        assertEquals(BigInteger.valueOf(3), f.getDenominator());
        assertEquals(Fraction.ZERO, Fraction.of(0, -5));
        assertEquals("-2/3", f.toString());
        assertEquals("5", Fraction.of(10, 2).toString());
        assertEquals(Fraction.of(1, 2).hashCode(), Fraction.of(2, 4).hashCode());
        // A zero denominator throws instead of building a value.
        assertThrows(ArithmeticException.class, () -> Fraction.of(1, 0));
    }

    @Test
    void arithmetic() {
        Fraction h = Fraction.of(1, 2), t = Fraction.of(1, 3);
        assertEquals(Fraction.of(5, 6), h.add(t));
        assertEquals(Fraction.of(1, 6), h.subtract(t));
        assertEquals(Fraction.of(1, 6), h.multiply(t));
        assertEquals(Fraction.of(3, 2), h.divide(t));
        assertEquals(Fraction.of(-1, 2), h.negate());
        assertThrows(ArithmeticException.class, () -> h.divide(Fraction.ZERO));
    }

    @Test
    void predicatesAndOrder() {
        assertTrue(Fraction.ZERO.isZero());
        assertEquals(-1, Fraction.of(-1, 3).signum());
        assertTrue(Fraction.of(4, 2).isInteger());
        assertFalse(Fraction.of(1, 2).isInteger());
        assertTrue(Fraction.of(3).isNonNegativeInteger());
        assertFalse(Fraction.of(-3).isNonNegativeInteger());
        // 7/9 reports 4, the bit length of its denominator 9 (binary 1001).
        assertEquals(4, Fraction.of(7, 9).bitLength());
        assertTrue(Fraction.of(1, 3).compareTo(Fraction.of(1, 2)) < 0);
        assertEquals(0, Fraction.of(2, 4).compare(Fraction.of(1, 2)));
    }

    @Test
    void toLongAndCeil() {
        // toLong throws for non-integers and for values beyond long, such as 2^70.
        assertEquals(-7, Fraction.of(14, -2).toLong());
        assertThrows(ArithmeticException.class, () -> Fraction.of(1, 2).toLong());
        assertThrows(ArithmeticException.class,
                () -> Fraction.of(BigInteger.TWO.pow(70), BigInteger.ONE).toLong());
        assertEquals(BigInteger.valueOf(3), Fraction.of(5, 2).ceil());
        assertEquals(BigInteger.valueOf(2), Fraction.of(2).ceil());
        // ceil rounds toward positive infinity, so -3/2 gives -1, not -2.
        assertEquals(BigInteger.valueOf(-1), Fraction.of(-3, 2).ceil());
    }
}
