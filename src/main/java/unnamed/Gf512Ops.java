/*
 * Works on 512-bit values stored as eight longs, with word 0 least significant. add is word-wise
 * XOR, and copy and isEqual go word by word. mulX and mulX8 shift the whole value left by 1 and 8
 * bits and fold the bits leaving word 7 back into word 0. Every array must have at least eight
 * elements.
 */
package unnamed;

public class Gf512Ops {
    public static void add(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
        z[5] = x[5] ^ y[5];
        z[6] = x[6] ^ y[6];
        z[7] = x[7] ^ y[7];
    }

    public static void copy(long[] x, long[] z) {
        z[0] = x[0];
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
        z[4] = x[4];
        z[5] = x[5];
        z[6] = x[6];
        z[7] = x[7];
    }

    public static boolean isEqual(long[] x, long[] y) {
        // Differences are ORed together across all eight words with no early exit, so the result
        // is true only when every word matches.
        long r = 0;
        r |= (x[0] ^ y[0]);
        r |= (x[1] ^ y[1]);
        r |= (x[2] ^ y[2]);
        r |= (x[3] ^ y[3]);
        r |= (x[4] ^ y[4]);
        r |= (x[5] ^ y[5]);
        r |= (x[6] ^ y[6]);
        r |= (x[7] ^ y[7]);
        return r == 0L;
    }

    public static void mulX(long[] x, long[] z) {
        // All words are read into locals before any write, so z may be the same array as x; the
        // same holds in mulX8.
        long x0 = x[0];
        long x1 = x[1];
        long x2 = x[2];
        long x3 = x[3];
        long x4 = x[4];
        long x5 = x[5];
        long x6 = x[6];
        long x7 = x[7];

        // x7 >> 63 is an arithmetic shift that yields all ones when the top bit is set and zero
        // otherwise, so 0x125 enters word 0 only when a bit carries out.
        z[0] = (x0 << 1) ^ ((x7 >> 63) & 0x125L);
        z[1] = (x1 << 1) | (x0 >>> 63);
        z[2] = (x2 << 1) | (x1 >>> 63);
        z[3] = (x3 << 1) | (x2 >>> 63);
        z[4] = (x4 << 1) | (x3 >>> 63);
        z[5] = (x5 << 1) | (x4 >>> 63);
        z[6] = (x6 << 1) | (x5 >>> 63);
        z[7] = (x7 << 1) | (x6 >>> 63);
    }

    public static void mulX8(long[] x, long[] z) {
        long x0 = x[0];
        long x1 = x[1];
        long x2 = x[2];
        long x3 = x[3];
        long x4 = x[4];
        long x5 = x[5];
        long x6 = x[6];
        long x7 = x[7];

        // highBits is the top byte of x7. For example, if it is 0x01, word 0 gets 0x01 ^ 0x04 ^
        // 0x20 ^ 0x100 = 0x125, the same value mulX folds in.
        long highBits = x7 >>> (64-8);

        z[0] = (x0 << 8) ^ highBits ^ (highBits << 2) ^ (highBits << 5) ^ (highBits << 8);
        z[1] = (x1 << 8) | (x0 >>> (64-8));
        z[2] = (x2 << 8) | (x1 >>> (64-8));
        z[3] = (x3 << 8) | (x2 >>> (64-8));
        z[4] = (x4 << 8) | (x3 >>> (64-8));
        z[5] = (x5 << 8) | (x4 >>> (64-8));
        z[6] = (x6 << 8) | (x5 >>> (64-8));
        z[7] = (x7 << 8) | (x6 >>> (64-8));
    }
}
