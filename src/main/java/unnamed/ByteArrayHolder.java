/*
 * Wraps a public byte array as Bouncy Castle CipherParameters, exposed through getData.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public class ByteArrayHolder implements CipherParameters {
    public byte[] data;

    public byte[] getData() {
        return data;
    }
}
