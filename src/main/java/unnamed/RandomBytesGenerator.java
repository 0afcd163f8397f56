/*
 * Generator set up by init with derivation parameters, then filling length bytes of output from
 * outOffset.
 */
package unnamed;

import org.bouncycastle.crypto.DataLengthException;

import org.bouncycastle.crypto.DerivationParameters;

public interface RandomBytesGenerator
{
    void init(DerivationParameters params);
    int generateBytes(byte[] output, int outOffset, int length)
        throws DataLengthException, IllegalArgumentException;
}
