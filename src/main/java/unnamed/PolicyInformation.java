/*
 * ASN.1 structure pairing a policy object identifier with an optional sequence of qualifiers. The
 * constructor accepts a sequence of one or two elements. getInstance returns null and existing
 * instances unchanged and parses anything else. toASN1Primitive re-encodes the identifier, plus
 * the qualifiers only when present, as a DER sequence. toString renders each qualifier as a
 * PolicyQualifierInfo.
 */
package unnamed;

import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

/**
 * Policy identifier with optional policy qualifiers.
 */
public class PolicyInformation
    extends ASN1Object
{
    public ASN1ObjectIdentifier               policyIdentifier;
    /**
     * Null when the source sequence had one element; in that case it is also left out of the
     * encoding and of toString.
     */
    public ASN1Sequence policyQualifiers;

    public PolicyInformation(
        ASN1Sequence seq)
    {
        // Only sizes 1 and 2 pass; an empty sequence or one with three elements throws.
        if (seq.size() < 1 || seq.size() > 2)
        {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        policyIdentifier = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));

        if (seq.size() > 1)
        {
            policyQualifiers = ASN1Sequence.getInstance(seq.getObjectAt(1));
        }
    }

    public static PolicyInformation getInstance(
        Object  obj)
    {
        // Null is returned as is rather than rejected, so callers must check the result.
        if (obj == null || obj instanceof PolicyInformation)
        {
            return (PolicyInformation)obj;
        }

        return new PolicyInformation(ASN1Sequence.getInstance(obj));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(policyIdentifier);
        if (policyQualifiers != null)
        {
            v.add(policyQualifiers);
        }
        return new DERSequence(v);
    }

    public ASN1ObjectIdentifier getPolicyIdentifier()
    {
        return policyIdentifier;
    }

    public ASN1Sequence getPolicyQualifiers()
    {
        return policyQualifiers;
    }

    @Override
    public String toString()
    {
        StringBuffer p = new StringBuffer();
        p.append("Policy information: ");
        p.append(policyIdentifier);
        if (policyQualifiers != null)
        {
            StringBuffer pq = new StringBuffer();
            // Each qualifier is decoded as PolicyQualifierInfo, with the separator placed before
            // every entry but the first; two qualifiers print as "[a, b]".
            for (int i = 0; i < policyQualifiers.size(); i++)
            {
                if (pq.length() != 0)
                {
                    pq.append(", ");
                }
                PolicyQualifierInfo s = PolicyQualifierInfo.getInstance(policyQualifiers.getObjectAt(i));
                pq.append(s);
            }
            p.append("[");
            p.append(pq);
            p.append("]");
        }
        return p.toString();
    }
}
