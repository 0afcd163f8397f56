/*
 * Wraps an ASN.1 sequence of exactly two generalized time values, read in order by the constructor
 * and written back in that same order as a DER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

public class PairSequence extends ASN1Object {
    public ASN1GeneralizedTime first;
    public ASN1GeneralizedTime second;

    public PairSequence(ASN1Sequence sequence) {
        // Any other length, including an empty sequence, is rejected before either field is set.
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        } else {
            this.first = ASN1GeneralizedTime.getInstance(sequence.getObjectAt(0));
            this.second = ASN1GeneralizedTime.getInstance(sequence.getObjectAt(1));
        }
    }

    public static PairSequence fromObject(Object obj) {

        // Returns the same instance, null for null, or a new pair built from the input after it is
        // converted to an ASN1Sequence.
        return obj instanceof PairSequence ? (PairSequence) obj : (obj != null ? new PairSequence(
                ASN1Sequence.getInstance(obj)) : null);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.first);
        vector.add(this.second);
        return new DERSequence(vector);
    }


    public ASN1GeneralizedTime getSecond() {
        return this.second;
    }

    public ASN1GeneralizedTime getFirst() {
        return this.first;
    }
}
