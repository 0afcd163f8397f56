package unnamed;

import java.math.BigInteger;

public class FieldOps {

    /**
     * Values are five 32-bit words; products before reduction take ten.
     */
    protected static final int[] reductionConstant = {-21389, -2, -1, -1, -1};

    final static int[] fieldPrime = {457489321, 42778, 1, 0, 0, -42778, -3, -1, -1, -1};

    final static int[] negatedPrime = {-457489321, -42779, -2, -1, -1, 42777, 2};

    public static void add(int[] x, int[] y, int[] z)
    {
        int c = v03.a(x, y, z);
        // A carry out, or a top word of -1 that passes v03.i against reductionConstant, triggers
        // the e13.b correction with 0x5391, the same 21389 that reduce uses.
        if (c != 0 || (z[4] == -1 && v03.i(z, reductionConstant)))
        {
            e13.b(5, 0x5391, z);
        }
    }

    public static void subtract(int[] x, int[] y)
    {
        int c = e13.u(5, x, y);
        if (c != 0 || (y[4] == -1 && v03.i(y, reductionConstant)))
        {
            e13.b(5, 0x5391, y);
        }
    }

    public static int[] fromBigInteger(BigInteger x)
    {
        // A value that converts out of range is brought back by one v03.t with reductionConstant.
        int[] z = v03.g(x);
        if (z[4] == -1 && v03.i(z, reductionConstant))
        {
            v03.t(reductionConstant, z);
        }
        return z;
    }

    /**
     * tt holds the ten-word product, which reduce folds down into five words in z.
     */
    public static void multiplyAndReduce(int[] x, int[] y, int[] z)
    {
        int[] tt = v03.e();
        v03.l(x, y, tt);
        reduce(tt, z);
    }

    public static void multiply(int[] x, int[] y, int[] z)
    {
        int c = v03.p(x, y, z);
        // This multiply keeps the full ten words, so its range check uses the ten-word fieldPrime
        // and its correction uses negatedPrime.
        if (c != 0 || (z[9] == -1 && e13.s(10, z, fieldPrime)))
        {
            if (e13.e(negatedPrime.length, negatedPrime, z) != 0)
            {
                e13.v(10, z, negatedPrime.length);
            }
        }
    }

    public static void invert(int[] x, int[] z)
    {
        if (v03.k(x))
        {
            v03.v(z);
        }
        else
        {
            v03.s(reductionConstant, x, z);
        }
    }

    public static void reduce(int[] xx, int[] z)
    {
        // The high five words of xx are folded onto the low five with 21389, then the carry word
        // that remains is folded once more.
        int c = v03.n(21389, v03.m(21389, xx, 5, xx, 0, z, 0), z, 0);
        if (c != 0 || (z[4] == -1 && v03.i(z, reductionConstant)))
        {
            e13.b(5, 0x5391, z);
        }
    }

    public static void multiplyByWord(int b, int[] z)
    {
        int c = 0;
        // A zero b skips the multiply and leaves only the range check.
        if (b != 0)
        {
            c = v03.o(21389, b, z, 0);
        }
        if (c != 0 || (z[4] == -1 && v03.i(z, reductionConstant)))
        {
            e13.b(5, 0x5391, z);
        }
    }

    public static void square(int[] x, int[] z)
    {
        int[] tt = v03.e();
        v03.r(x, tt);
        reduce(tt, z);
    }

    /**
     * n counts squarings: n = 3 squares and reduces three times, and n of 0 or less still squares
     * once, because the check comes after the first pass.
     */
    public static void squareN(int[] x, int n, int[] z)
    {
        int[] tt = v03.e();

        v03.r(x, tt);
        for (;;)
        {
            reduce(tt, z);
            if (--n <= 0)
                break;

            v03.r(z, tt);
        }
    }

    public static void addRaw(int[] x, int[] y, int[] z)
    {
        // Only the carry is checked here, with no top-word test, and the correction goes through
        // e13.O.
        if (v03.s(x, y, z) != 0)
        {
            e13.O(5, 0x5391, z);
        }
    }

    public static void negate(int[] x, int[] z)
    {
        if (e13.H(5, x, 0, z) != 0 || (z[4] == -1 && v03.i(z, reductionConstant)))
        {
            e13.b(5, 0x5391, z);
        }
    }
}
