/*
 * Key factory for SPHINCS-256 keys: encoded specs are parsed into ASN.1 key info structures and
 * passed to the key classes' constructors, while existing keys are turned back into encoded specs
 * from their getEncoded bytes. The engine methods serve the JCA KeyFactory path, and the
 * generatePrivate and generatePublic pair serves callers that already hold parsed key info.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.pqc.jcajce.provider.sphincs.BCSphincs256PrivateKey;
import org.bouncycastle.pqc.jcajce.provider.sphincs.BCSphincs256PublicKey;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Converts between encoded key specs and the BCSphincs256PrivateKey private and BCSphincs256PublicKey public key types; no other key
 * classes are accepted.
 */
public class PkcsKeyFactorySpi extends KeyFactorySpi
        implements AsymmetricKeyInfoConverter
{
    public PkcsKeyFactorySpi()
    {
    }

    @Override
    public final KeySpec engineGetKeySpec(
            Key key,
            Class spec)
            throws InvalidKeySpecException
    {
        // A private key only yields a PKCS#8 spec; asking for any other spec class falls through
        // to the unknown-specification exception at the end.
        if (key instanceof BCSphincs256PrivateKey)
        {
            // True when the requested class is PKCS8EncodedKeySpec or a subclass of it.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(spec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        }
        else if (key instanceof BCSphincs256PublicKey)
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(spec))
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        else
        {
            // Keys of any other class are refused before the requested spec is looked at.
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        throw new InvalidKeySpecException("Unknown key specification: " + spec + ".");
    }

    @Override
    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
        throws IOException
    {
        return new BCSphincs256PrivateKey(keyInfo);
    }

    @Override
    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
        throws IOException
    {
        return new BCSphincs256PublicKey(keyInfo);
    }

    @Override
    public PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException
    {
        if (keySpec instanceof PKCS8EncodedKeySpec)
        {
            try
            {
                byte[] enc = ((PKCS8EncodedKeySpec)keySpec).getEncoded();

                // The PKCS#8 bytes are first read as a generic ASN.1 object, then viewed as
                // PrivateKeyInfo; malformed bytes throw inside the try.
                return generatePrivate(PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(enc)));
            }
            catch (Exception e)
            {
                // Any parse or construction failure is rewrapped as InvalidKeySpecException
                // carrying only the cause's text, so callers see a single exception type.
                throw new InvalidKeySpecException(e.toString());
            }
        }

        throw new InvalidKeySpecException("Unsupported key specification: "
                + keySpec.getClass() + ".");
    }

    @Override
    public PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException
    {
        if (keySpec instanceof X509EncodedKeySpec)
        {
            try
            {
                byte[] enc = ((X509EncodedKeySpec)keySpec).getEncoded();

                // Unlike the private path, the X.509 bytes go straight to
                // SubjectPublicKeyInfo.getInstance.
                return generatePublic(SubjectPublicKeyInfo.getInstance(enc));
            }
            catch (Exception e)
            {
                throw new InvalidKeySpecException(e.toString());
            }
        }

        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        if ((key instanceof BCSphincs256PrivateKey) || (key instanceof BCSphincs256PublicKey))
        {
            // The key is returned unchanged; no copy or re-encoding takes place.
            return key;
        }

        throw new InvalidKeyException("Unsupported key type");
    }
}
