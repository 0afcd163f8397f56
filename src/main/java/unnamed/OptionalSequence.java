/*
 * Reads and writes an ASN.1 sequence of a version integer, an optional object identifier, an
 * algorithm identifier and a bit string. The constructor accepts three or four elements.
 * getInstance and getTagged turn other or tagged input into that form and pass it to the
 * constructor. toASN1Primitive writes the fields back in the same order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1BitString;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Integer;

public class OptionalSequence extends ASN1Object {
    public ASN1Integer version;
    public AlgorithmIdentifier info;
    public ASN1BitString details;
    public ASN1ObjectIdentifier optional;

    public OptionalSequence(ASN1Sequence sequence) {
        if (sequence.size() <= 4 && sequence.size() >= 3) {
            int index = 0;
            this.version = ASN1Integer.getInstance(sequence.getObjectAt(index));
            // The optional element is present only in four-element sequences.
            if (sequence.size() == 4) {
                index = 1;
                this.optional = ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(index));
            }

            // For four elements index is 1, so the algorithm identifier and bit string come from
            // positions 2 and 3; for three elements they come from 1 and 2.
            this.info = AlgorithmIdentifier.getInstance(sequence.getObjectAt(index + 1));
            this.details = ASN1BitString.getInstance(sequence.getObjectAt(index + 2));
        } else {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }
    }

    public static OptionalSequence getInstance(Object obj) {
        // An existing instance is returned as is and null gives null; anything else is first
        // converted to an ASN1Sequence and then parsed by the constructor.
        return obj instanceof OptionalSequence ? (OptionalSequence) obj : (obj != null ? new OptionalSequence(
                ASN1Sequence.getInstance(obj)) : null);
    }

    public static OptionalSequence getTagged(ASN1TaggedObject tagged, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(tagged, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.version);
        // Leaving out a null identifier makes the output three elements long, which is the same
        // three-element form the constructor accepts.
        if (this.optional != null) {
            vector.add(this.optional);
        }

        vector.add(this.info);
        vector.add(this.details);
        return new DERSequence(vector);
    }

    public AlgorithmIdentifier getInfo() {
        return this.info;
    }

    public ASN1Integer getVersion() {
        return this.version;
    }

    public ASN1BitString getDetails() {
        return this.details;
    }
}
