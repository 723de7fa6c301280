/*
 * Exact rational arithmetic on arbitrary-size integers. Every value, including the results of add,
 * subtract, multiply, divide and negate, passes through the private constructor, which moves the
 * sign to the numerator and divides out the gcd. Because the stored form is canonical, equals and
 * hashCode compare the fields directly, and compare can cross-multiply because both denominators
 * are positive.
 */
package app.fraction;

import java.math.BigInteger;

/**
 * 不可变的精确有理数，基于 {@link BigInteger} 的分子/分母。
 *
 * <p>始终保持最简形式：分母为正，{@code gcd(|num|, den) == 1}，分数零为 {@code 0/1}。</p>
 */
public final class Fraction implements Comparable<Fraction> {

    public static final Fraction ZERO = new Fraction(BigInteger.ZERO, BigInteger.ONE);
    public static final Fraction ONE = new Fraction(BigInteger.ONE, BigInteger.ONE);

    private final BigInteger numerator;
    private final BigInteger denominator;

    /**
     * A zero denominator throws ArithmeticException before anything else happens. Worked example:
     * (6, -4) flips to (-6, 4), and dividing by gcd 2 gives -3/2, while (0, 5) ends as 0/1.
     */
    private Fraction(BigInteger num, BigInteger den) {
        if (den.signum() == 0) {
            throw new ArithmeticException("denominator is zero");
        }
        if (den.signum() < 0) {
            num = num.negate();
            den = den.negate();
        }
        // BigInteger.gcd is never negative, so dividing by it keeps the denominator positive.
        BigInteger g = num.gcd(den);
        if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
            num = num.divide(g);
            den = den.divide(g);
        }
        if (num.signum() == 0) {
            den = BigInteger.ONE;
        }
        this.numerator = num;
        this.denominator = den;
    }

    public static Fraction of(BigInteger numerator, BigInteger denominator) {
        return new Fraction(numerator, denominator);
    }

    public static Fraction of(long numerator, long denominator) {
        return new Fraction(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator));
    }

    public static Fraction of(long whole) {
        return new Fraction(BigInteger.valueOf(whole), BigInteger.ONE);
    }

    public BigInteger getNumerator() {
        return this.numerator;
    }

    public BigInteger getDenominator() {
        return this.denominator;
    }

    public Fraction add(Fraction other) {
        // The sum is cross-multiplied before reduction: 1/6 + 1/3 becomes 9/18, which the
        // constructor reduces to 1/2.
        return new Fraction(
                this.numerator.multiply(other.denominator).add(other.numerator.multiply(this.denominator)),
                this.denominator.multiply(other.denominator));
    }

    public Fraction subtract(Fraction other) {
        return new Fraction(
                this.numerator.multiply(other.denominator).subtract(other.numerator.multiply(this.denominator)),
                this.denominator.multiply(other.denominator));
    }

    public Fraction multiply(Fraction other) {
        return new Fraction(this.numerator.multiply(other.numerator), this.denominator.multiply(other.denominator));
    }

    public Fraction divide(Fraction other) {
        // This is checked here because the divisor's numerator becomes the new denominator, and
        // the constructor would otherwise report it as a zero denominator.
        if (other.numerator.signum() == 0) {
            throw new ArithmeticException("division by zero");
        }
        return new Fraction(this.numerator.multiply(other.denominator), this.denominator.multiply(other.numerator));
    }

    public Fraction negate() {
        return new Fraction(this.numerator.negate(), this.denominator);
    }

    public int signum() {
        return this.numerator.signum();
    }

    public boolean isZero() {
        return this.numerator.signum() == 0;
    }

    public boolean isInteger() {
        return this.denominator.equals(BigInteger.ONE);
    }

    public int bitLength() {
        return Math.max(this.numerator.bitLength(), this.denominator.bitLength());
    }

    public boolean isNonNegativeInteger() {
        return this.signum() >= 0 && this.isInteger();
    }

    /**
     * Throws when the value has a fractional part. It throws again, with this value in the
     * message, when the whole number does not fit in a long.
     */
    public long toLong() {
        BigInteger[] quotientRemainder = this.numerator.divideAndRemainder(this.denominator);
        if (quotientRemainder[1].signum() != 0) {
            throw new ArithmeticException("not an exact integer: " + this);
        }
        try {
            return quotientRemainder[0].longValueExact();
        } catch (ArithmeticException exception) {
            throw new ArithmeticException("value out of long range: " + this);
        }
    }

    /**
     * divideAndRemainder truncates toward zero, and the remainder takes the numerator's sign, so
     * only a positive remainder needs rounding up. For example, 7/2 gives 3 rem 1 and returns 4,
     * while -7/2 gives -3 rem -1 and returns -3.
     */
    public BigInteger ceil() {
        BigInteger[] quotientRemainder = this.numerator.divideAndRemainder(this.denominator);
        BigInteger quotient = quotientRemainder[0];
        return quotientRemainder[1].signum() <= 0 ? quotient : quotient.add(BigInteger.ONE);
    }

    public int compare(Fraction other) {
        // This is valid only because denominators are kept positive. Comparing 1/3 with 2/5
        // compares 5 with 6.
        return this.numerator.multiply(other.denominator).compareTo(other.numerator.multiply(this.denominator));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Fraction other)) {
            return false;
        }
        // Field-wise equality is enough because reduction makes each value's form unique, so 2/4
        // and 1/2 are stored identically.
        return this.numerator.equals(other.numerator) && this.denominator.equals(other.denominator);
    }

    @Override
    public int hashCode() {
        return 31 * this.numerator.hashCode() + this.denominator.hashCode();
    }

    @Override
    public String toString() {
        // Integers print without a denominator, such as "3"; all other values print as, for
        // example, "-3/2".
        return this.denominator.equals(BigInteger.ONE) ? this.numerator.toString() : this.numerator + "/" + this.denominator;
    }

    @Override
    public int compareTo(Fraction o) {
        return this.compare(o);
    }
}
