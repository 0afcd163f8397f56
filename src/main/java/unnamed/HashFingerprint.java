/*
 * Turns key bytes into a fixed-length SHAKE256 digest, 160 bits by default, that compares, hashes
 * and prints by its bytes.
 */
package unnamed;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.crypto.digests.SHAKEDigest;

public class HashFingerprint
{
    public static char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public final byte[] digest;


    public HashFingerprint(byte[] publicKey)
    {
        this(publicKey, 160);
    }

    public HashFingerprint(byte[] publicKey, int bitLength)
    {
        digest = digest(publicKey, bitLength);
    }

    // Returns bitLength / 8 bytes of digest output for the input
    public static byte[] digest(byte[] input, int bitLength)
    {
        if (bitLength % 8 != 0)
        {
            throw new IllegalArgumentException("bitLength must be a multiple of 8");
        }
        // SHAKE256 yields output of any requested length, so bitLength only sets how many bytes
        // are read; 160 gives 20 bytes.
        SHAKEDigest hash = new SHAKEDigest(256);
        hash.update(input, 0, input.length);
        byte[] output = new byte[bitLength / 8];
        hash.doFinal(output, 0, output.length);
        return output;
    }

    @Override
    public boolean equals(
            Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof HashFingerprint)
        {
            HashFingerprint hf = (HashFingerprint)o;
            // Equal when the digest bytes match, which keeps equals consistent with hashCode.
            return Arrays.areEqual(hf.digest, digest);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(digest);
    }

    // Colon-separated lowercase hex of the digest bytes
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i != digest.length; i++)
        {
            if (i > 0)
            {
                buf.append(":");
            }
            // Bytes are signed, so the shift sign-extends and the mask is needed: byte 0xFF shifts
            // to 0x0FFFFFFF and masks to 15, giving "f". Twenty bytes print as 59 characters.
            buf.append(HEX_DIGITS[(digest[i] >>> 4) & 0xf]);
            buf.append(HEX_DIGITS[digest[i] & 0xf]);
        }

        return buf.toString();
    }
}
