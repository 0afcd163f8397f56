/*
 * Produces DSA-style signature nonces deterministically from a secret and a message hash, using an
 * HMAC chain over two working buffers, v and k. init(n, d, message) must run before nextK: it
 * resets both buffers and mixes the padded secret and reduced message into the HMAC key in two
 * rounds. nextK then hashes v repeatedly to fill a candidate as long as n in bytes, returns it if
 * it lies in [1, n-1], and otherwise rekeys and retries. The SecureRandom init throws, so only the
 * message-based path can be used.
 */
package unnamed;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Deterministic k generator whose candidates are derived from an HMAC chain.
 */
public class DeterministicKCalculator
    implements DSAKCalculator
{
    public static final BigInteger ZERO = BigInteger.valueOf(0);

    /**
     * v and k have the HMAC output length and are overwritten in place by init and nextK, so each
     * call continues from the state the previous one left.
     */
    public final HMac mac;
    public final byte[] v;
    public final byte[] k;

    /**
     * Set by init and read by nextK and bitsToInteger, so neither of those can run before init.
     */
    public BigInteger order;

    public DeterministicKCalculator(Digest digest)
    {
        this.mac = new HMac(digest);

        this.v = new byte[mac.getMacSize()];
        this.k = new byte[mac.getMacSize()];
    }



    @Override
    public boolean isDeterministic() {
        return true;
    }

    /**
     * Initialise the calculator.
     *
     * @param n the upper bound of the generated values.
     * @param d the secret value.
     * @param message the message bytes.
     */
    @Override
    public void init(BigInteger n, BigInteger d, byte[] message)
    {
        this.order = n;

        // The chain starts from v filled with 0x01 bytes and k filled with zero bytes.
        Arrays.fill(this.v, (byte)0x01);
        Arrays.fill(this.k, (byte)0x00);

        // Left-pads the secret with zeros to the byte length of n; for example, a 256-bit n gives
        // size 32, so a 31-byte d is copied at offset 1. A d longer than size makes the copy
        // throw.
        int size = BigIntegers.getUnsignedByteLength(order);
        byte[] x = new byte[size];

        byte[] dVal = BigIntegers.asUnsignedByteArray(d);
        System.arraycopy(dVal, 0, x, size - dVal.length, dVal.length);

        byte[] xVal  = new byte[size];
        // bitsToInteger leaves at most bitLength(n) bits, which is below 2n, so one subtraction
        // brings the value into [0, n).
        BigInteger tmpMessage = bitsToInteger(message);
        if (tmpMessage.compareTo(n) >= 0) {
            tmpMessage = tmpMessage.subtract(n);
        }

        byte[] hVal = BigIntegers.asUnsignedByteArray(tmpMessage);
        System.arraycopy(hVal, 0, xVal, size - hVal.length, hVal.length);

        // First round: k becomes HMAC keyed with the zero k over v, a 0x00 separator, the secret
        // and the message.
        this.mac.init(new KeyParameter(k));

        this.mac.update(v, 0, v.length);
        this.mac.update((byte)0x00);
        this.mac.update(x, 0, x.length);
        this.mac.update(xVal, 0, xVal.length);


        this.mac.doFinal(k, 0);

        // Rekeying is needed before v is refreshed, because doFinal resets the HMAC but leaves it
        // keyed with the old k.
        this.mac.init(new KeyParameter(k));

        this.mac.update(v, 0, v.length);
        this.mac.doFinal(v, 0);

        // Second round repeats the mix with a 0x01 separator under the new key.
        this.mac.update(v, 0, v.length);
        this.mac.update((byte)0x01);
        this.mac.update(x, 0, x.length);
        this.mac.update(xVal, 0, xVal.length);

        this.mac.doFinal(k, 0);

        // Leaves the HMAC keyed with the final k; nextK depends on this when it starts hashing v.
        this.mac.init(new KeyParameter(k));

        this.mac.update(v, 0, v.length);
        this.mac.doFinal(v, 0);

    }

    /**
     * Return the next value of k in the range [1, n - 1].
     */
    @Override
    public BigInteger nextK()
    {
        BigInteger candidate;

        final int baseLen = BigIntegers.getUnsignedByteLength(order);

        // The candidate buffer has the byte length of the order, not the HMAC size.
        byte[] t = new byte[baseLen];

        while (true)
        {
            int tOff = 0;
            // Fills t with successive v = HMAC(v) blocks; for example, 32-byte HMAC output and a
            // 66-byte order take three blocks, and the last one copies only 2 bytes.
            while (tOff < t.length)
            {
                this.mac.update(v, 0, v.length);
                this.mac.doFinal(v, 0);

                int len = Math.min(t.length - tOff, v.length);
                System.arraycopy(v, 0, t, tOff, len);

                tOff += len;
            }

            // Extra low bits are dropped; for a 521-bit order the 528-bit buffer is shifted right
            // by 7.
            candidate = bitsToInteger(t);

            // Zero and values at or above the order are rejected, so every returned k is in [1,
            // n-1].
            if (candidate.compareTo(ZERO) > 0 && candidate.compareTo(order) < 0)
            {
                return candidate;
            }

            // k is outside of range [1, n - 1]: reseed and try again.
            mac.update(v, 0, v.length);
            this.mac.update((byte)0x00);

            // Rejection step: k = HMAC(v with a 0x00 byte), then rekey and refresh v, so the next
            // pass produces a different candidate.
            this.mac.doFinal(k, 0);

            this.mac.init(new KeyParameter(k));

            this.mac.update(v, 0, v.length);
            this.mac.doFinal(v, 0);
        }
    }

    /**
     * Reads the bytes as an unsigned big-endian number and keeps only the leftmost
     * bitLength(order) bits when the input is longer. For example, a 32-byte hash with a 160-bit
     * order is shifted right by 96; shorter input is returned unchanged.
     */
    public final BigInteger bitsToInteger(byte[] t) {
        BigInteger bigInteger = new BigInteger(1, t);

        int tLengthMin8 = t.length * 8;
        if(tLengthMin8 > order.bitLength()) {
            bigInteger = bigInteger.shiftRight(tLengthMin8 - order.bitLength());
        }

        return bigInteger;
    }

    /**
     * Random seeding is rejected; isDeterministic returning true tells signers to call the
     * message-based init instead.
     */
    @Override
    public void init(BigInteger n, SecureRandom random) {
        throw new IllegalStateException("Operation not supported");
    }

}
