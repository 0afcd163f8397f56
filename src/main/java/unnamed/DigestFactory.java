/*
 * Hands out digest objects from the Bouncy Castle library, with one method per algorithm and
 * output size, so each call gives the caller a new instance that no other caller holds.
 */
package unnamed;

import org.bouncycastle.crypto.digests.SHA3Digest;
import org.bouncycastle.crypto.digests.SHA512tDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.Digest;

public final class DigestFactory {
    public static Digest newMd5Digest() {
        return new MD5Digest();
    }

    public static Digest newSha1Digest() {
        return new SHA1Digest();
    }

    public static Digest newSha224Digest() {
        return new SHA224Digest();
    }

    public static Digest newSha256Digest() {
        return new SHA256Digest();
    }

    public static Digest newSha384Digest() {
        return new SHA384Digest();
    }

    /**
     * SHA3Digest takes its output length in bits, so 224 gives a 28-byte hash; the three methods
     * below do the same for 256, 384 and 512 bits.
     */
    public static Digest newSha3Digest224() {
        return new SHA3Digest(224);
    }

    public static Digest newSha3Digest256() {
        return new SHA3Digest(256);
    }

    public static Digest newSha3Digest384() {
        return new SHA3Digest(384);
    }

    public static Digest newSha3Digest512() {
        return new SHA3Digest(512);
    }

    /**
     * SHA512tDigest runs SHA-512 internally and truncates the result to the given bit length, here
     * 224 bits, or 28 bytes.
     */
    public static Digest newSha512tDigest224() {
        return new SHA512tDigest(224);
    }

    public static Digest newSha512tDigest256() {
        return new SHA512tDigest(256);
    }

    public static Digest newSha512Digest() {
        return new SHA512Digest();
    }
}
