package unnamed;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

/**
 * Encoded as a DER sequence with the seed first and the counter second. Both constructors keep
 * that order.
 */
public class SeedWithCounter
    extends ASN1Encodable
{
    public Asn1Details seed;
    public AsnInteger counter;

    public SeedWithCounter(
        ASN1Sequence sequence)
    {
        // Exactly two elements are accepted, read in the same order toPrimitive writes them.
        if (sequence.size() != 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                + sequence.size());
        }

        this.seed = Asn1Details.getInstance(sequence.getObjectAt(0));
        this.counter = AsnInteger.getInstance(sequence.getObjectAt(1));
    }

    public SeedWithCounter(
        byte[] seed,
        int counter)
    {
        if (seed == null)
        {
            throw new IllegalArgumentException("'seed' cannot be null");
        }

        this.seed = new Asn1Details(seed);
        this.counter = new AsnInteger(counter);
    }

    public static SeedWithCounter getInstance(
        Object obj)
    {
        // An existing instance passes through unchanged and null gives null. Anything else must
        // parse as a sequence.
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
    public ASN1Primitive toPrimitive()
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
