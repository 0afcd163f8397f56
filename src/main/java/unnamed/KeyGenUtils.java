package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.DHParametersGenerator;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * The safe-prime and generator steps KeyPairGenerator calls; BouncyCastle keeps them package-private
 * (DHParametersHelper), so they go through the public DHParametersGenerator here.
 */
public class KeyGenUtils {
    static final BigInteger ONE = BigInteger.valueOf(1);
    static final BigInteger TWO = BigInteger.valueOf(2);

    /** A safe prime p = 2q + 1 of size bits, tested with the given certainty: {p, q}. */
    public static BigInteger[] generatePrimes(int size, int certainty, SecureRandom random) {
        DHParametersGenerator generator = new DHParametersGenerator();
        generator.init(size, certainty, random);
        DHParameters params = generator.generateParameters();
        return new BigInteger[]{params.getP(), params.getQ()};
    }

    /** A generator of the order-q subgroup of Z*p: a random square other than 1. */
    public static BigInteger nextPrime(BigInteger p, BigInteger q, SecureRandom random) {
        BigInteger g;
        do {
            g = BigIntegers.createRandomInRange(TWO, p.subtract(TWO), random).modPow(TWO, p);
        } while (g.equals(ONE));
        return g;
    }
}
