/*
 * Fixed-width arithmetic on five-word int arrays, with ten-word arrays for double-length products,
 * built on BouncyCastle's Nat and Nat160 helpers. Most operations compute a raw result, then apply
 * one correction when a carry came out or when the top word is -1 and Nat160.gte finds the value
 * at least reductionConstant. Products and squares go through a fresh ten-word buffer from
 * Nat160.createExt() and are folded back to five words by reduce.
 */
package unnamed;

import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat160;

import java.math.BigInteger;

public class FieldOps {

    /**
     * Bound that every five-word correction test compares against with gte, and the value that
     * fromBigInteger subtracts from and invert subtracts x from.
     */
    protected static final int[] reductionConstant = {-21389, -2, -1, -1, -1};

    /**
     * Ten-word bound for multiply's double-length accumulator; when it is reached, the seven-word
     * negatedPrime is added to the low words.
     */
    final static int[] fieldPrime = {457489321, 42778, 1, 0, 0, -42778, -3, -1, -1, -1};

    final static int[] negatedPrime = {-457489321, -42779, -2, -1, -1, 42777, 2};

    public static void add(int[] x, int[] y, int[] z)
    {
        int c = Nat160.add(x, y, z);
        // A carry out, or a top word of -1 that passes Nat160.gte against reductionConstant, triggers
        // the Nat.add33To correction with 0x538D, the same 21389 that reduce uses.
        if (c != 0 || (z[4] == -1 && Nat160.gte(z, reductionConstant)))
        {
            Nat.add33To(5, 0x538D, z);
        }
    }

    public static void subtract(int[] x, int[] y)
    {
        // Nat.inc writes x plus one into y, so y is both the output and the value tested below.
        int c = Nat.inc(5, x, y);
        if (c != 0 || (y[4] == -1 && Nat160.gte(y, reductionConstant)))
        {
            Nat.add33To(5, 0x538D, y);
        }
    }

    public static int[] fromBigInteger(BigInteger x)
    {
        // A value that converts out of range is brought back by one Nat160.subFrom with reductionConstant.
        int[] z = Nat160.fromBigInteger(x);
        if (z[4] == -1 && Nat160.gte(z, reductionConstant))
        {
            Nat160.subFrom(reductionConstant, z);
        }
        return z;
    }

    public static void multiplyAndReduce(int[] x, int[] y, int[] z)
    {
        // A new buffer per call means z may be the same array as x or y, because both inputs are
        // fully read before reduce writes z.
        int[] tt = Nat160.createExt();
        Nat160.mul(x, y, tt);
        reduce(tt, z);
    }

    public static void multiply(int[] x, int[] y, int[] z)
    {
        int c = Nat160.mulAddTo(x, y, z);
        // After a carry or once the sum reaches fieldPrime, negatedPrime is added, and any carry
        // out of its seven words is passed into the words from index 7 upward by Nat.incAt.
        if (c != 0 || (z[9] == -1 && Nat.gte(10, z, fieldPrime)))
        {
            if (Nat.addTo(negatedPrime.length, negatedPrime, z) != 0)
            {
                Nat.incAt(10, z, negatedPrime.length);
            }
        }
    }

    public static void invert(int[] x, int[] z)
    {
        // Zero maps to zero; any other x becomes reductionConstant minus x.
        if (Nat160.isZero(x))
        {
            Nat160.zero(z);
        }
        else
        {
            Nat160.sub(reductionConstant, x, z);
        }
    }

    public static void reduce(int[] xx, int[] z)
    {
        // mul33Add folds the upper words xx[5..9], scaled by 21389, into the lower five and writes
        // them to z; its carry word is folded in again by mul33DWordAdd, and a last carry or a
        // value at or above the bound gets one more correction.
        int c = Nat160.mul33DWordAdd(21389, Nat160.mul33Add(21389, xx, 5, xx, 0, z, 0), z, 0);
        if (c != 0 || (z[4] == -1 && Nat160.gte(z, reductionConstant)))
        {
            Nat.add33To(5, 0x538D, z);
        }
    }

    public static void multiplyByWord(int b, int[] z)
    {
        // With b zero no multiply runs and c stays 0, so only the top-word test can change z.
        int c = 0;
        if (b != 0)
        {
            c = Nat160.mul33WordAdd(21389, b, z, 0);
        }
        if (c != 0 || (z[4] == -1 && Nat160.gte(z, reductionConstant)))
        {
            Nat.add33To(5, 0x538D, z);
        }
    }

    public static void square(int[] x, int[] z)
    {
        int[] tt = Nat160.createExt();
        Nat160.square(x, tt);
        reduce(tt, z);
    }

    public static void squareN(int[] x, int n, int[] z)
    {
        int[] tt = Nat160.createExt();

        // The first square happens before the loop and each pass reduces, then squares z again;
        // for n = 3 that is three squarings, and any n <= 1 gives exactly one.
        Nat160.square(x, tt);
        for (;;)
        {
            reduce(tt, z);
            if (--n <= 0)
                break;

            Nat160.square(z, tt);
        }
    }

    public static void addRaw(int[] x, int[] y, int[] z)
    {
        // Only the carry is checked here, with no top-word test, and the correction goes through
        // Nat.sub33From.
        if (Nat160.sub(x, y, z) != 0)
        {
            Nat.sub33From(5, 0x538D, z);
        }
    }

    public static void negate(int[] x, int[] z)
    {
        // shiftUpBit doubles x into z with a zero carry-in, and the bit shifted out of the top
        // word serves as the carry.
        if (Nat.shiftUpBit(5, x, 0, z) != 0 || (z[4] == -1 && Nat160.gte(z, reductionConstant)))
        {
            Nat.add33To(5, 0x538D, z);
        }
    }
}
