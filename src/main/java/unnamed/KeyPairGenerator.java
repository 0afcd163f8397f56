/*
 * Builds Diffie-Hellman parameters from configured bit sizes. init stores the sizes and the random
 * source, and must run before generateKeyPair, which reads them.
 */
package unnamed;

import org.bouncycastle.crypto.params.DHParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

public class KeyPairGenerator {
    public int bitSizeP;
    public int bitSizeQ;
    public SecureRandom random;

    public void init(int bitSizeP, int bitSizeQ, SecureRandom random) {
        this.bitSizeP = bitSizeP;
        this.bitSizeQ = bitSizeQ;
        this.random = random;
    }

    public DHParameters generateKeyPair() {
        BigInteger[] primes = KeyGenUtils.generatePrimes(bitSizeP, bitSizeQ, random);
        BigInteger p = primes[0];
        // DHParameters takes the generator as its second argument, so the q from nextPrime fills
        // that role.
        BigInteger q = KeyGenUtils.nextPrime(p, primes[1], random);
        return new DHParameters(p, q);
    }
}
