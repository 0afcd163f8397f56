package unnamed;

import org.bouncycastle.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

/**
 * Extends IvParameterSpec with a tag length
 * and additional bytes, which are copied on the way in and out.
 */
public class AuthenticatedIvSpec extends IvParameterSpec {
    public final int tagLength;
    public final byte[] extraBytes;

    /**
     * The two-argument form passes null as the extra bytes.
     */
    public AuthenticatedIvSpec(byte[] iv, int tagLength) {
        this(iv, tagLength, null);
    }

    public AuthenticatedIvSpec(byte[] iv, int tagLength, byte[] extraBytes) {
        super(iv);
        // The tag length is stored as given, with no range check.
        this.tagLength = tagLength;
        this.extraBytes = Arrays.clone(extraBytes);
    }

    public byte[] getExtraBytes() {
        return Arrays.clone(this.extraBytes);
    }

    public int getTagLength() {
        return tagLength;
    }

    public byte[] getIvBytes() {
        return this.getIV();
    }
}
