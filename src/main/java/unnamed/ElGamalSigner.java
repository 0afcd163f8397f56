/*
 * Signs and verifies messages with the DSA equations over the key's group parameters: r is g
 * raised to a per-signature k modulo p, then reduced modulo q, and s is k's inverse times (message
 * + x·r) modulo q. init must run before anything else, because it stores the key that signing,
 * verifying and getOrder all read, and it chooses the random source. Signing needs a private key
 * and verifying needs a public one. truncateMessage turns the message into a number, and signing
 * hides k in the exponent through randomBlinding.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.crypto.DSAExt;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.signers.RandomDSAKCalculator;

public class ElGamalSigner implements DSAExt {
    public final DSAKCalculator kCalculator;
    public DSAKeyParameters keyParameters;
    public SecureRandom random;

    public ElGamalSigner() {
        kCalculator = new RandomDSAKCalculator();
    }

    public ElGamalSigner(DSAKCalculator kCalculator) {
        this.kCalculator = kCalculator;
    }

    @Override
    public BigInteger[] generateSignature(byte[] message) {
        DSAParameters parameters = keyParameters.getParameters();

        BigInteger n = parameters.getQ();
        BigInteger mInt = truncateMessage(n, message);
        BigInteger x = ((DSAPrivateKeyParameters) keyParameters).getX();

        // A deterministic calculator derives k from the private key and the message, so the same
        // key and message give the same k. Otherwise k is drawn from the random source that init
        // set.
        if (kCalculator.isDeterministic()) {
            kCalculator.init(n, x, message);
        } else {
            kCalculator.init(n, random);
        }

        BigInteger k = kCalculator.nextK();

        // g to the blinded exponent is taken modulo p and then reduced modulo n (q). This gives r
        // in 0..n-1, the same value verifySignature recomputes from the public key.
        BigInteger r = parameters.getG().modPow(k.add(randomBlinding(n, random)), parameters.getP()).mod(n);

        // s = k⁻¹·(m + x·r) mod n. modInverse needs k coprime to n, which holds for k in 1..n-1
        // when q is prime, as DSA parameters require.
        BigInteger s = k.modInverse(n).multiply(mInt.add(x.multiply(r))).mod(n);

        return new BigInteger[]{r, s};
    }

    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        DSAParameters parameters = keyParameters.getParameters();

        BigInteger n = parameters.getQ();
        BigInteger mInt = truncateMessage(n, message);

        BigInteger zValue = BigInteger.valueOf(0L);

        // r and s must each lie strictly between 0 and n. Any other value, including 0 or n
        // itself, is rejected without further computation.
        if (zValue.compareTo(r) < 0 && n.compareTo(r) > 0 && zValue.compareTo(s) < 0 && n.compareTo(s) > 0) {

            // With w = s⁻¹, the check computes g^(m·w)·y^(r·w) mod p mod n. This equals r when s
            // was produced by the matching private key over the same message.
            s = s.modInverse(n);

            BigInteger a = mInt.multiply(s).mod(n);
            BigInteger b = r.multiply(s).mod(n);
            BigInteger p = parameters.getP();
            BigInteger v = parameters.getG().modPow(a, p).multiply(((DSAPublicKeyParameters) keyParameters).getY().modPow(b, p)).mod(p).mod(n);

            return v.equals(r);
        }

        return false;
    }

    public final BigInteger truncateMessage(BigInteger n, byte[] message) {
        // Messages no wider than n in bits are used whole, and longer ones keep only their leading
        // n.bitLength()/8 bytes. Example: a 160-bit n with a 32-byte digest keeps the first 20
        // bytes, and a 161-bit n also keeps 20 bytes, since the division rounds down.
        if (n.bitLength() >= message.length * 8) {
            return new BigInteger(1, message);
        }

        int len = n.bitLength() / 8;
        byte[] truncatedMessage = new byte[len];
        System.arraycopy(message, 0, truncatedMessage, 0, len);

        return new BigInteger(1, truncatedMessage);
    }

    // Random multiple of n added to k so the exponent differs from k while giving the same result.
    public final BigInteger randomBlinding(BigInteger n, SecureRandom random) {
        // createRandomBigInteger(7, ...) yields 0 to 127, so after adding 128 the multiplier of n
        // lies in 128..255. A null random, which is what init leaves for a deterministic
        // calculator, falls back to the registrar's default source.
        return BigIntegers.createRandomBigInteger(7, random == null ? CryptoServicesRegistrar.getSecureRandom() : random).add(BigInteger.valueOf(128L)).multiply(n);
    }

    public SecureRandom initRandom(boolean forSigning, SecureRandom param) {
        // Only signing gets a source: the supplied one, or the registrar's default when none was
        // given. In every other case this returns null.
        SecureRandom rand = forSigning ? (param != null) ? param : CryptoServicesRegistrar.getSecureRandom() : null;

        return rand;
    }

    @Override
    public BigInteger getOrder() {
        DSAParameters parameters = keyParameters.getParameters();

        return parameters.getQ();
    }

    @Override
    public void init(boolean forSigning, CipherParameters param) {
        SecureRandom rParam = null;

        // Signing takes a private key, optionally wrapped together with a random source, and
        // verifying takes a public key. Any other parameter type fails its cast with
        // ClassCastException.
        if (forSigning) {
            if (param instanceof ParametersWithRandom) {
                ParametersWithRandom rParams = (ParametersWithRandom) param;

                keyParameters = (DSAPrivateKeyParameters) rParams.getParameters();
                rParam = rParams.getRandom();
            } else {
                keyParameters = (DSAPrivateKeyParameters) param;
            }
        } else {
            keyParameters = (DSAPublicKeyParameters) param;
        }

        // random is kept only when signing with a non-deterministic calculator. For verification
        // or deterministic k it is null.
        this.random = initRandom(forSigning && !kCalculator.isDeterministic(), rParam);
    }
}
