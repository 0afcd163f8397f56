/*
 * Static helpers move values between BigInteger and the nine-word form, compare and test values
 * word by word, and allocate arrays of nine or eighteen words. Every method that takes an array
 * reads or writes nine words at fixed indexes, so shorter arrays throw
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

import org.bouncycastle.util.Pack;

import java.math.BigInteger;

// Helpers for 576-bit unsigned numbers held as nine 64-bit words, least significant word first
public abstract class UInt576 {
    /**
     * Copies nine words; dest needs room up to destOffset + 8.
     */
    public static void copy(long[] source, int sourceOffset, long[] dest, int destOffset) {
        dest[destOffset + 0] = source[sourceOffset + 0];
        dest[destOffset + 1] = source[sourceOffset + 1];
        dest[destOffset + 2] = source[sourceOffset + 2];
        dest[destOffset + 3] = source[sourceOffset + 3];
        dest[destOffset + 4] = source[sourceOffset + 4];
        dest[destOffset + 5] = source[sourceOffset + 5];
        dest[destOffset + 6] = source[sourceOffset + 6];
        dest[destOffset + 7] = source[sourceOffset + 7];
        dest[destOffset + 8] = source[sourceOffset + 8];
    }

    public static long[] createFieldElement() {
        return new long[9];
    }

    /**
     * Eighteen words hold 1152 bits, enough for the full product of two nine-word values.
     */
    public static long[] createWideElement() {
        return new long[18];
    }

    public static boolean isEqual(long[] first, long[] second) {
        // Scans from the most significant word down and returns at the first difference.
        for (int i = 8; i >= 0; i--) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    public static long[] fromBigInteger(BigInteger value) {
        // Rejects negatives and values over 576 bits: 2^576 has bitLength 577 and throws, while
        // 2^576 - 1 fits.
        if (value.signum() < 0 || value.bitLength() > 576) {
            throw new IllegalArgumentException();
        }
        long[] words = createFieldElement();
        int i = 0;
        // Each pass stores the low 64 bits, so 2^64 + 5 gives words[0] = 5 and words[1] = 1; zero
        // skips the loop and leaves every word 0.
        while (value.signum() != 0) {
            words[i] = value.longValue();
            value = value.shiftRight(64);
            i++;
        }
        return words;
    }

    public static boolean isOne(long[] words) {
        if (words[0] != 1) {
            return false;
        }
        for (int i = 1; i < 9; i++) {
            if (words[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(long[] words) {
        for (int i = 0; i < 9; i++) {
            if (words[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static BigInteger toBigInteger(long[] words) {
        // 72 bytes are 9 × 8; word i lands at byte offset (8 - i) * 8, so word 0 fills bytes 64 to
        // 71. Zero words are skipped because the array starts zeroed, and signum 1 keeps a set top
        // bit from being read as negative.
        byte[] bytes = new byte[72];
        for (int i = 0; i < 9; i++) {
            long word = words[i];
            if (word != 0) {
                // Highest word goes first in the big-endian byte array
                Pack.longToBigEndian(word, bytes, (8 - i) << 3);
            }
        }
        return new BigInteger(1, bytes);
    }
}
