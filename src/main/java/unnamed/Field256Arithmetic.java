/*
 * Modular arithmetic on 256-bit values held as eight 32-bit words, least significant first, using
 * Bouncy Castle's Nat and Nat256 with hand-written carry chains for this prime. Add, increment and
 * doubleValue compute the plain result and call addSmall once on a carry out or a result not below
 * prime. Subtract calls subOne on a borrow. Multiply, square and squareN build a 16-word product;
 * reduce folds its upper half into the lower half and hands the leftover carry to reduceCarry.
 * Inputs are assumed already reduced.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

public class Field256Arithmetic {
    /**
     * The top word read unsigned is 0xFFFFFFFE, so any value whose top word is smaller is
     * certainly below prime.
     */
    public static final int[] prime = new int[]{-1, -1, 0, -1, -1, -1, -1, -2};
    public static final int[] doublePrime = new int[]{1, 0, -2, 1, 1, -2, 0, 2, -2, -3, 3, -2, -1, -1, 0, -2};

    public static void add(int[] x, int[] y, int[] z) {
        int carry = Nat256.add(x, y, z);
        // z[7] >>> 1 >= Integer.MAX_VALUE holds only for top words 0xFFFFFFFE and 0xFFFFFFFF, the
        // only cases where the full comparison with prime is needed.
        if (carry != 0 || z[7] >>> 1 >= Integer.MAX_VALUE && Nat256.gte(z, prime)) {
            addSmall(z);
        }

    }

    public static void increment(int[] x, int[] z) {
        int carry = Nat.inc(8, x, z);
        if (carry != 0 || z[7] >>> 1 >= Integer.MAX_VALUE && Nat256.gte(z, prime)) {
            addSmall(z);
        }

    }

    // Adds 2^256 - prime, which subtracts the prime modulo 2^256.
    public static void addSmall(int[] z) {
        long cc = (long)z[0] & 4294967295L;
        cc += 1L;
        z[0] = (int)cc;
        cc >>= 32;
        // Words 1 and 4 to 6 take no constant, so they change only while a carry or borrow is
        // pending. The carry out of word 7 is dropped, which is the wrap modulo 2^256.
        if (cc != 0L) {
            cc += (long)z[1] & 4294967295L;
            z[1] = (int)cc;
            cc >>= 32;
        }

        cc += ((long)z[2] & 4294967295L) - 1L;
        z[2] = (int)cc;
        cc >>= 32;
        cc += ((long)z[3] & 4294967295L) + 1L;
        z[3] = (int)cc;
        cc >>= 32;
        if (cc != 0L) {
            cc += (long)z[4] & 4294967295L;
            z[4] = (int)cc;
            cc >>= 32;
            cc += (long)z[5] & 4294967295L;
            z[5] = (int)cc;
            cc >>= 32;
            cc += (long)z[6] & 4294967295L;
            z[6] = (int)cc;
            cc >>= 32;
        }

        cc += (4294967295L & (long)z[7]) + 1L;
        z[7] = (int)cc;
    }

    public static int[] fromBigInteger(BigInteger x)  {
        int[] z = Nat256.fromBigInteger(x);
        if (z[7] >>> 1 >= Integer.MAX_VALUE && Nat256.gte(z, prime)) {
            // prime exceeds 2^255, so any eight-word value is below twice prime and one
            // subtraction brings it into range.
            Nat256.subFrom(prime, z);
        }

        return z;
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        int[] product = Nat256.createExt();
        Nat256.mul(x, y, product);
        reduce(product, z);
    }

    public static void addWide(int[] x, int[] y, int[] zz) {
        int carry = Nat256.mulAddTo(x, y, zz);
        // The product is accumulated into the 16-word zz. On a carry out, or when zz is not below
        // doublePrime, doublePrime is subtracted once.
        if (carry != 0 || zz[15] >>> 1 >= Integer.MAX_VALUE && Nat.gte(16, zz, doublePrime)) {
            Nat.subFrom(16, doublePrime, zz);
        }
    }

    public static void negate(int[] x, int[] z) {
        // Zero negates to zero, not to prime, keeping the result below prime.
        if (Nat256.isZero(x)) {
            Nat256.zero(z);
        } else {
            Nat256.sub(prime, x, z);
        }
    }

    // Reduces a 16-word value modulo the prime.
    public static void reduce(int[] xx, int[] z) {
        // The upper words x8 to x15 are read as unsigned. Each output word then adds a fixed
        // signed combination of them to its own low word, with the shared partial sums computed
        // once below.
        long x8 = (long)xx[8] & 4294967295L;
        long x9 = (long)xx[9] & 4294967295L;
        long x10 = (long)xx[10] & 4294967295L;
        long x11 = (long)xx[11] & 4294967295L;
        long x12 = (long)xx[12] & 4294967295L;
        long x13 = (long)xx[13] & 4294967295L;
        long x14 = (long)xx[14] & 4294967295L;
        long x15 = (long)xx[15] & 4294967295L;
        long sum10And11 = x10 + x11;
        long sum13And14 = x13 + x14;
        long sum13To15 = sum13And14 + (x15 << 1);
        long sum8To14 = x8 + x9 + sum13And14;
        long total = sum10And11 + (x12 + x15) + sum8To14;
        long cc = ((long)xx[0] & 4294967295L) + total + x13 + x14 + x15 + 0L;
        z[0] = (int)cc;
        // cc is signed and shifted arithmetically, so a negative partial sum carries a borrow into
        // the next word instead of a huge positive value.
        cc >>= 32;
        cc += ((long)xx[1] & 4294967295L) + total - x8 + x14 + x15;
        z[1] = (int)cc;
        cc >>= 32;
        cc += ((long)xx[2] & 4294967295L) - sum8To14;
        z[2] = (int)cc;
        cc >>= 32;
        cc += ((long)xx[3] & 4294967295L) + total - x9 - x10 + x13;
        z[3] = (int)cc;
        cc >>= 32;
        cc += ((long)xx[4] & 4294967295L) + total - sum10And11 - x8 + x14;
        z[4] = (int)cc;
        cc >>= 32;
        cc += ((long)xx[5] & 4294967295L) + sum13To15 + x10;
        z[5] = (int)cc;
        cc >>= 32;
        cc += ((long)xx[6] & 4294967295L) + x11 + x14 + x15;
        z[6] = (int)cc;
        cc >>= 32;
        cc += (4294967295L & (long)xx[7]) + total + sum13To15 + x12;
        z[7] = (int)cc;
        // What is left above word 7 becomes the carry that reduceCarry folds back in.
        int carry = (int)(cc >> 32);
        reduceCarry(carry, z);
    }

    public static void reduceCarry(int x, int[] z) {
        long cc;
        // Adds x copies of the addSmall pattern: x at word 0, minus x at word 2, and plus x at
        // words 3 and 7. Words 1 and 4 to 6 are updated only when a carry is pending.
        if (x != 0) {
            long xWord = x & 4294967295L;
            cc = ((long)z[0] & 4294967295L) + xWord + 0L;
            z[0] = (int)cc;
            cc >>= 32;
            if (cc != 0L) {
                cc += (long)z[1] & 4294967295L;
                z[1] = (int)cc;
                cc >>= 32;
            }

            cc += ((long)z[2] & 4294967295L) - xWord;
            z[2] = (int)cc;
            cc >>= 32;
            cc += ((long)z[3] & 4294967295L) + xWord;
            z[3] = (int)cc;
            cc >>= 32;
            if (cc != 0L) {
                cc += (long)z[4] & 4294967295L;
                z[4] = (int)cc;
                cc >>= 32;
                cc += (long)z[5] & 4294967295L;
                z[5] = (int)cc;
                cc >>= 32;
                cc += (long)z[6] & 4294967295L;
                z[6] = (int)cc;
                cc >>= 32;
            }

            cc += (4294967295L & (long)z[7]) + xWord;
            z[7] = (int)cc;
            cc >>= 32;
        } else {
            cc = 0L;
        }

        // A carry still out of word 7, or a result not below prime, gets one more addSmall. With x
        // of zero only this range check runs.
        if (cc != 0L || z[7] >>> 1 >= Integer.MAX_VALUE && Nat256.gte(z, prime)) {
            addSmall(z);
        }

    }

    public static void square(int[] x, int[] z) {
        int[] product = Nat256.createExt();
        Nat256.square(x, product);
        reduce(product, z);
    }

    public static void squareN(int[] x, int n, int[] z) {
        int[] product = Nat256.createExt();
        Nat256.square(x, product);

        while(true) {
            // Reduces after every squaring. For n = 2 the result is x to the 4th; n below 1 still
            // squares once.
            reduce(product, z);
            --n;
            if (n <= 0) {
                return;
            }

            Nat256.square(z, product);
        }
    }

    // Subtracts 2^256 - prime, which adds the prime modulo 2^256.
    public static void subOne(int[] z) {
        long cc = (long)z[0] & 4294967295L;
        cc += -1L;
        z[0] = (int)cc;
        cc >>= 32;
        if (cc != 0L) {
            cc += (long)z[1] & 4294967295L;
            z[1] = (int)cc;
            cc >>= 32;
        }

        cc += ((long)z[2] & 4294967295L) + 1L;
        z[2] = (int)cc;
        cc >>= 32;
        cc += ((long)z[3] & 4294967295L) - 1L;
        z[3] = (int)cc;
        cc >>= 32;
        if (cc != 0L) {
            cc += (long)z[4] & 4294967295L;
            z[4] = (int)cc;
            cc >>= 32;
            cc += (long)z[5] & 4294967295L;
            z[5] = (int)cc;
            cc >>= 32;
            cc += (long)z[6] & 4294967295L;
            z[6] = (int)cc;
            cc >>= 32;
        }

        cc += (4294967295L & (long)z[7]) - 1L;
        z[7] = (int)cc;
    }

    public static void subtract(int[] x, int[] y, int[] z) {
        int borrow = Nat256.sub(x, y, z);
        // A borrow means x was below y, so the wrapped result is corrected by adding prime through
        // subOne.
        if (borrow != 0) {
            subOne(z);
        }

    }

    public static void doubleValue(int[] x, int[] z) {
        // shiftUpBit doubles x and returns the bit shifted out of word 7 as the carry.
        int carry = Nat.shiftUpBit(8, x, 0, z);
        if (carry != 0 || z[7] >>> 1 >= Integer.MAX_VALUE && Nat256.gte(z, prime)) {
            addSmall(z);
        }

    }
}
