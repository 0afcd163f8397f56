/*
 * A Bouncy Castle public key parameter holding a fixed 57-byte encoding that is copied in at
 * construction. copyTo writes it out, and getBytes returns a clone, so changes to the result leave
 * the held bytes unchanged.
 */
package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.util.Arrays;

public final class X448Key extends AsymmetricKeyParameter {
    public final byte[] bytes = new byte[57];

    public X448Key(byte[] data, int dataOff) {
        // Passing false marks the key as public.
        super(false);

        // Throws IndexOutOfBoundsException when data holds fewer than 57 bytes from dataOff. The
        // bytes are copied, so later changes to data do not affect the key.
        System.arraycopy(data, dataOff, bytes, 0, 57);
    }

    public void copyTo(byte[] output, int outputOffset) {
        System.arraycopy(bytes, 0, output, outputOffset, 57);
    }

    public byte[] getBytes() {
        return Arrays.clone(this.bytes);
    }
}
