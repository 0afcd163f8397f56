/*
 * Converts encoded key specs into NewHope key objects and back, serving both as a JCA
 * KeyFactorySpi and as a Bouncy Castle AsymmetricKeyInfoConverter. The engineGenerate methods
 * parse the spec's bytes into ASN.1 key-info structures and pass them to generatePrivate or
 * generatePublic, which build the keys. engineGetKeySpec goes the other way by wrapping the key's
 * getEncoded bytes in a spec. No state is kept between calls.
 */
package unnamed;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pqc.jcajce.provider.newhope.BCNHPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.newhope.BCNHPublicKey;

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
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Accepts only PKCS#8 private and X.509 public encodings. Results are wrapped as BCNHPrivateKey or
 * BCNHPublicKey.
 */
public class KeyInfoKeyFactory
    extends KeyFactorySpi
    implements AsymmetricKeyInfoConverter
{
    @Override
    public PrivateKey engineGeneratePrivate(
        KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof PKCS8EncodedKeySpec)
        {
            byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
            try
            {
                // The bytes are first parsed as a generic ASN.1 primitive and then read as
                // PrivateKeyInfo, so malformed input fails here before any key is built.
                return generatePrivate(PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(encoded)));
            }
            catch (Exception e)
            {
                // Any failure, whether from parsing or an IOException from generatePrivate,
                // becomes InvalidKeySpecException with only the original's toString text as its
                // message, and no cause is attached.
                throw new InvalidKeySpecException(e.toString());
            }
        }
        else
        {
            throw new InvalidKeySpecException("Unsupported key specification: " + keySpec.getClass() + ".");
        }
    }

    @Override
    public PublicKey engineGeneratePublic(
        KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof X509EncodedKeySpec)
        {
            byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
            try
            {
                // Unlike the private path, the raw bytes go straight to SubjectPublicKeyInfo.getInstance.
                return generatePublic(SubjectPublicKeyInfo.getInstance(encoded));
            }
            catch (Exception e)
            {
                throw new InvalidKeySpecException(e.toString());
            }
        }

        // Reached for any spec that is not an X509EncodedKeySpec; the message uses the spec's
        // toString, not its class.
        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec)
        throws InvalidKeySpecException
    {
        // A private key yields only a PKCS8 spec and a public key only an X.509 spec. The
        // requested class must be that spec class or a subclass of it, so asking a private key for
        // X509EncodedKeySpec reaches the final throw.
        if (key instanceof BCNHPrivateKey)
        {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        }
        else if (key instanceof BCNHPublicKey)
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        else
        {
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        // Only keys that are already NewHope key objects are accepted, and they are returned as
        // they are, without re-encoding.
        if (key instanceof BCNHPrivateKey)
        {
            return key;
        }
        else if (key instanceof BCNHPublicKey)
        {
            return key;
        }
        else
        {
            throw new InvalidKeyException("Unsupported key type");
        }
    }

    @Override
    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
        throws IOException
    {
        // Building the key is left to the key class; an IOException from it passes through here
        // and is wrapped by engineGeneratePrivate.
        return new BCNHPrivateKey(keyInfo);
    }

    @Override
    public PublicKey generatePublic(SubjectPublicKeyInfo publicKeyInfo)
        throws IOException
    {
        return new BCNHPublicKey(publicKeyInfo);
    }
}
