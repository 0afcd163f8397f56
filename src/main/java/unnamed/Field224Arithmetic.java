/*
 * Modular arithmetic on 224-bit values stored as seven 32-bit words, least significant first,
 * built on Bouncy Castle's Nat and Nat224 routines. Each operation first computes a plain word
 * result. On a carry out, or on a result not below modulus, it folds the result back with
 * Nat.add33To(7, 6803, z), the word-level counterpart of subtracting modulus; subtract undoes a
 * borrow with sub33From. Multiply, square and squareN form a 14-word product and narrow it through
 * reduce. Inputs are assumed already reduced, so one correction step is enough.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat224;

public class Field224Arithmetic {
    /**
     * Its top word is all ones, which is why every range check first tests z[6] == -1 before the
     * full comparison.
     */
    public static final int[] modulus = new int[]{-6803, -2, -1, -1, -1, -1, -1};
    public static final int[] doubleModulus = new int[]{46280809, 13606, 1, 0, 0, 0, 0, -13606, -3, -1, -1, -1, -1, -1};
    public static final int[] order = new int[]{-46280809, -13607, -2, -1, -1, -1, -1, 13605, 2};

    public static void add(int[] x, int[] y, int[] z) {
        int carry = Nat224.add(x, y, z);
        if (carry != 0 || z[6] == -1 && Nat224.gte(z, modulus)) {
            Nat.add33To(7, 6803, z);
        }

    }

    public static void increment(int[] x, int[] z) {
        int carry = Nat.inc(7, x, z);
        if (carry != 0 || z[6] == -1 && Nat224.gte(z, modulus)) {
            Nat.add33To(7, 6803, z);
        }

    }

    public static  int[] fromBigInteger( BigInteger x)  {
        int[] z = Nat224.fromBigInteger(x);
        if (z[6] == -1 && Nat224.gte(z, modulus)) {
            Nat.add33To(7, 6803, z);
        }

        return z;
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        int[] product = Nat224.createExt();
        Nat224.mul(x, y, product);
        reduce(product, z);
    }

    public static void multiplyWide(int[] x, int[] y, int[] zz) {
        int carry = Nat224.mulAddTo(x, y, zz);
        // Accumulates x times y into the 14-word zz. On a carry out, or when zz is not below
        // doubleModulus, it adds the nine-word order constant and ripples any carry from word 9
        // upward.
        if (carry != 0 || zz[13] == -1 && Nat.gte(14, zz, doubleModulus)) {
            carry = Nat.addTo(order.length, order, zz);
            if (carry != 0) {
                Nat.incAt(14, zz, order.length);
            }
        }

    }

    public static void negate(int[] x, int[] z) {
        // Zero negates to zero, not to modulus, so the result stays below modulus.
        if (Nat224.isZero(x)) {
            Nat224.zero(z);
        } else {
            Nat224.sub(modulus, x, z);
        }

    }

    // Reduces a 14-word value modulo the field modulus.
    public static void reduce(int[] xx, int[] z) {
        // Folds the high seven words into the low seven with the 33-bit multiply-add, leaving the
        // overflow in cc. mul33DWordAdd then folds cc in again before the final range check.
        long cc = Nat224.mul33Add(6803, xx, 7, xx, 0, z, 0);
        if (Nat224.mul33DWordAdd(6803, cc, z, 0) != 0 || z[6] == -1 && Nat224.gte(z, modulus)) {
            Nat.add33To(7, 6803, z);
        }

    }

    public static void reduceCarry( int x, int[] z) {
        if (x != 0 && Nat224.mul33WordAdd(6803, x, z, 0) != 0 || z[6] == -1 && Nat224.gte(z, modulus)) {
            Nat.add33To(7, 6803, z);
        }

    }

    public static void square(int[] x, int[] z) {
        int[] product = Nat224.createExt();
        Nat224.square(x, product);
        reduce(product, z);
    }

    public static void squareN(int[] x, int n, int[] z) {
        int[] product = Nat224.createExt();
        Nat224.square(x, product);

        // Squares n times in total and reduces after each step. For n = 3 the result is x to the
        // 8th; n of 0 or less still squares once.
        while(true) {
            reduce(product, z);
            --n;
            if (n <= 0) {
                return;
            }

            Nat224.square(z, product);
        }
    }

    public static void subtract(int[] x, int[] y, int[] z) {
        int borrow = Nat224.sub(x, y, z);
        // A borrow means x was below y, so the wrapped result is pulled back into range.
        if (borrow != 0) {
            Nat.sub33From(7, 6803, z);
        }

    }

    public static void doubleValue(int[] x, int[] z) {
        int carry = Nat.shiftUpBit(7, x, 0, z);
        if (carry != 0 || z[6] == -1 && Nat224.gte(z, modulus)) {
            Nat.add33To(7, 6803, z);
        }

    }
}
