/*
 * ASN.1 object for a two-element sequence: an object identifier followed by a set. Parsing rejects
 * any other size. getInstance passes existing instances through unchanged and returns null for
 * null. Encoding writes both fields back as a DER sequence in the same order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

/**
 * Two-element sequence.
 */
public class OidPair
    extends ASN1Object
{

    public ASN1ObjectIdentifier inclusive;

    public ASN1Set oidOrValueNumbers;

    public OidPair(ASN1Sequence seq)
    {
        // Exactly two elements are accepted; for example, a three-element sequence fails with "Bad
        // sequence size: 3".
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                + seq.size());
        }
        inclusive = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        oidOrValueNumbers = ASN1Set.getInstance(seq.getObjectAt(1));
    }

    public static OidPair getInstance(Object obj)
    {
        if (obj instanceof OidPair)
        {
            return (OidPair) obj;
        }
        else if (obj != null)
        {
            return new OidPair(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector vec = new ASN1EncodableVector();
        vec.add(this.inclusive);
        vec.add(this.oidOrValueNumbers);
        return new DERSequence(vec);
    }


    /**
     * Returns a copy of the first element.
     */
    public ASN1ObjectIdentifier copyFirst()
    {
        // Builds a new identifier from the dotted string form, so the caller gets a distinct
        // object rather than the field itself.
        return new ASN1ObjectIdentifier(this.inclusive.getId());
    }
}
