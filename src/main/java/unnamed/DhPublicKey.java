/*
 * A Diffie-Hellman public key that checks y in its constructor, so an instance exists only for a y
 * that passed the range check. It must also pass the group check when the parameters carry Q.
 * Equality and hashing cover both y and the inherited parameters.
 */
package unnamed;

import org.bouncycastle.crypto.params.DHKeyParameters;

import java.math.BigInteger;
import org.bouncycastle.crypto.params.DHParameters;

public class DhPublicKey extends DHKeyParameters {

    public static final BigInteger ONE = BigInteger.valueOf(1);

    public static final BigInteger TWO = BigInteger.valueOf(2);

    public BigInteger y;

    public BigInteger getY() {
        return this.y;
    }

    public DhPublicKey(BigInteger y, DHParameters params) {
        // Passing false marks the key as public to the Bouncy Castle parent.
        super(false, params);
        BigInteger y2 = this.validatePublicValue(y, params);
        this.y = y2;
    }

    public final BigInteger validatePublicValue(BigInteger y, DHParameters params) {
        if (y == null) {
            throw new NullPointerException("y value cannot be null");
        }

        // Accepts only 2 ≤ y ≤ p−2, which rules out 0, 1 and p−1. With p = 23 the allowed range is
        // 2 to 21. Null params throw NullPointerException here.
        if (y.compareTo(TWO) < 0 || y.compareTo(params.getP().subtract(TWO)) > 0) {
            throw new IllegalArgumentException("invalid DH public key");
        }

        // The group check runs only when the parameters carry Q. Without Q, the range check is the
        // only test.
        if (params.getQ() != null) {
            // With p = 23 and q = 11, y = 2 gives 2^11 mod 23 = 1 and passes, while y = 5 gives 22
            // and is rejected.
            BigInteger check = y.modPow(params.getQ(), params.getP());

            if (!ONE.equals(check)) {
                throw new IllegalArgumentException("Y value does not appear to be in correct group");
            }
        }

        return y;
    }

    @Override
    public boolean equals(Object y) {
        if (!(y instanceof DhPublicKey)) {
            return false;
        } else {
            BigInteger otherY = ((DhPublicKey) y).getY();
            // Both y and the inherited parameters must match for equality.
            return otherY.equals(this.y) && super.equals(y);
        }
    }

    @Override
    public int hashCode() {
        // XOR of the same two parts that equals compares, so equal keys hash alike.
        return this.y.hashCode() ^ super.hashCode();
    }

}
