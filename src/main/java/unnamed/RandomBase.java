package unnamed;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;
import kotlin.random.RandomKt;

/**
 * Base class for random number generators. Every value is derived from {@link #nextBits(int)}.
 */
public abstract class RandomBase {
    /**
     * Returns an int value whose lowest {@code bitCount} bits are random.
     *
     * @param bitCount in range `0 <= bitCount <= 32`
     */
    public abstract int nextBits(int bitCount);

    /**
     * Returns a random Int value.
     */
    public int nextInt() {
        return nextBits(32);
    }

    /**
     * Returns a random Int number between 0 (inclusive) and [until] (exclusive).
     */
    public int nextIntBounded(int until) {
        return nextIntRange(0, until);
    }



    /**
     * Returns a random Int number between [from] (inclusive) and [until] (exclusive).
     */
    public int nextIntRange(int from, int until) {
        RandomKt.checkRangeBounds(from, until);

        // This can overflow. With from = Integer.MIN_VALUE and until = 0, n is 2^31 and reads as
        // MIN_VALUE; wider ranges come out negative and take the last branch.
        int n = until - from;

        if (n > 0 || n == Integer.MIN_VALUE) {
            // -n & n isolates the lowest set bit, so it equals n only for a single bit. For n = 8,
            // -8 & 8 = 8.
            if ((-n & n) == n) // n is a power of 2
            {
                int bitCount = RandomKt.fastLog2(n);
                // For a power of two, the low bits alone are uniform. For n = 8, 3 bits give 0..7.
                int v = nextBits(bitCount);
                return from + v;
            } else {

                while (true) {
                    int bits = this.nextInt();

                    // The shift drops the sign bit, leaving a non-negative 31-bit value.
                    int v = bits >>> 1;
                    int r = v % n;
                    // The sum overflows to negative only when v lies in the last, incomplete block
                    // of n values. Those draws would favour small r, so they are retried.
                    if ((v - r + (n - 1)) >= 0) {
                        return from + r;
                    }
                }
            }
        } else {
            // Possible range larger than Int

            while (true) {
                int rn = this.nextInt();
                if (from <= rn && rn < until) {
                    return rn;
                }
            }
        }
    }

    /**
     * Returns a random Long value built from two Int values.
     */
    public long nextLong() {
        long left = (long) nextInt();

        left = left << 32;

        // Adding the signed low int may borrow 1 from the high half. The mapping stays one-to-one
        // mod 2^64, so each long is equally likely.
        return left + nextInt();
    }

    /**
     * Returns a random Long number between [minValueInclusive] (inclusive) and
     * [maxValueExclusive] (exclusive).
     */
    public long nextLongRange(long minValueInclusive, long maxValueExclusive) {
        RandomKt.checkRangeBounds(minValueInclusive, maxValueExclusive);

        long res;

        long n = maxValueExclusive - minValueInclusive;

        if (n > 0) {
            if ((-n & n) == n) // n is a power of 2
            {
                {
                    int n32 = (int) n;

                    int nHigh = (int) (n >>> 32);

                    if (n32 != 0) {
                        res = (long) nextBits(RandomKt.fastLog2(n32)) & 0xFFFFFFFFL;
                    } else if (nHigh == 1) {
                        // Here n is exactly 2^32; the mask turns a full int into 0..2^32-1.
                        res = (long) nextInt() & 0xFFFFFFFFL;
                    } else {
                        long r = ((long) nextBits(RandomKt.fastLog2(nHigh))) << 32;

                        res = r + ((long) nextInt() & 0xFFFFFFFFL);
                    }
                }
            } else {
                {
                    do {


                        long bits = this.nextLong();

                        // Same rejection as in nextIntRange, using 63 bits.
                        long v = bits >>> 1;
                        long r = v % n;
                        res = r;
                        // keep v - r + (n - 1) >= 0
                        if ((v - r + (n - 1)) >= 0) {
                            break;
                        }

                    } while (true);
                }
            }

            return minValueInclusive + res;

        } else {
            // Possible range larger than Long.MAX_VALUE
            {
                while (true) {

                    long rn = this.nextLong();
                    if (minValueInclusive <= rn && rn < maxValueExclusive) {
                        return rn;
                    }
                }
            }

        }

    }

    /**
     * Created once, at class initialisation, from the platform.
     */
    public static final Random defaultInstance = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

    public static final Random getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Default implementation that delegates to the platform's default instance.
     */
    public static final RandomBase.Default Companion = new RandomBase.Default(null);

    /**
     * Every call goes to defaultInstance, so Companion shares its state.
     */
    public static final class Default extends RandomBase {

        @Override
        public int nextBits(int bitCount) {
            return RandomBase.defaultInstance.nextBits(bitCount);
        }

        @Override
        public int nextInt() {
            return RandomBase.defaultInstance.nextInt();
        }

        @Override
        public int nextIntBounded(int until) {
            return RandomBase.defaultInstance.nextInt(until);
        }

        @Override
        public int nextIntRange(int from, int until) {
            return RandomBase.defaultInstance.nextInt(from, until);
        }

        @Override
        public long nextLong() {
            return RandomBase.defaultInstance.nextLong();
        }

        @Override
        public long nextLongRange(long from, long until) {
            return RandomBase.defaultInstance.nextLong(from, until);
        }

        public Default() {
        }

        public Default(DefaultConstructorMarker marker) {
            this();
        }

    }
}
