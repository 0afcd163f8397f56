/*
 * ASN.1 object for a SEQUENCE of a BIT STRING seed followed by an INTEGER counter, built either
 * from raw values or by parsing an encoded sequence. Parsing reads the elements by position and
 * encoding writes them in the same order, so the two stay in step only while that order is kept.
 * The getters unwrap the stored ASN.1 values into a BigInteger and a byte array.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1BitString;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Object;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

public class SeedWithCounter
    extends ASN1Object
{
    public ASN1BitString seed;
    public ASN1Integer counter;

    public SeedWithCounter(
        ASN1Sequence sequence)
    {
        // Exactly two elements are accepted; for example, a three-element sequence fails here
        // before either field is read.
        if (sequence.size() != 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                + sequence.size());
        }

        this.seed = ASN1BitString.getInstance(sequence.getObjectAt(0));
        this.counter = ASN1Integer.getInstance(sequence.getObjectAt(1));
    }

    public SeedWithCounter(
        byte[] seed,
        int counter)
    {
        if (seed == null)
        {
            throw new IllegalArgumentException("'seed' cannot be null");
        }

        this.seed = new DERBitString(seed);
        this.counter = new ASN1Integer(counter);
    }

    public static SeedWithCounter getInstance(
        Object obj)
    {
        // An existing instance is returned as is, null gives null, and anything else must be
        // convertible to an ASN1Sequence.
        if (obj instanceof SeedWithCounter)
        {
            return (SeedWithCounter)obj;
        }
        else if (obj != null)
        {
            return new SeedWithCounter(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(seed);
        vector.add(counter);
        return new DERSequence(vector);
    }

    public BigInteger getCounter()
    {
        return counter.getValue();
    }

    public byte[] getSeed()
    {
        return seed.getOctets();
    }
}
