package unnamed;

import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

/**
 * An ASN.1 sequence of exactly two values, encoded back as a DER sequence in the same order.
 */
public class PairSequence extends ASN1Object {
    public Asn1Value first;
    public Asn1Value second;

    public PairSequence(ASN1Sequence sequence) {
        // Any size other than two is rejected before any element is read.
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        } else {
            this.first = Asn1Value.getInstance(sequence.getObjectAt(0));
            this.second = Asn1Value.getInstance(sequence.getObjectAt(1));
        }
    }

    /**
     * Returns an existing instance unchanged, null for null, and otherwise parses obj as a
     * sequence.
     */
    public static PairSequence fromObject(Object obj) {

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


    public Asn1Value getSecond() {
        return this.second;
    }

    public Asn1Value getFirst() {
        return this.first;
    }
}
