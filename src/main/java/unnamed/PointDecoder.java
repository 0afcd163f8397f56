package unnamed;

import org.bouncycastle.crypto.KeyParser;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads a DH public key stored as an unsigned value sized to the domain's modulus.
 */
public class PointDecoder
        implements KeyParser
{
    public DHParameters domain;

    /**
     * Base constructor.
     *
     * @param domain the DH domain parameters for the Public key we are decoding.
     */
    public PointDecoder(DHParameters domain)
    {
        this.domain = domain;
    }

    @Override
    public AsymmetricKeyParameter readKey(InputStream dhSpecIn)
            throws IOException
    {
        // The modulus size in whole bytes: 2048 bits and 2047 bits both read 256 bytes.
        byte[]  encV = new byte[(domain.getP().bitLength() + 7) / 8];

        Streams.readFully(dhSpecIn, encV, 0, encV.length);

        // Signum 1 reads the bytes as unsigned, so a leading high bit does not make the key
        // negative.
        return new DhPublicKey(new BigInteger(1, encV), domain);
    }
}
