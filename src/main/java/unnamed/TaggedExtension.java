package unnamed;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.util.Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.V2Form;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * The encoding is built once in the constructor. Reassigning value later does not change what
 * toASN1Primitive returns.
 */
public class TaggedExtension extends ASN1Object implements Encodable {
    public ASN1Encodable value;
    public ASN1Primitive element;

    public TaggedExtension(V2Form extension) {
        this.value = extension;
        // A V2Form is wrapped under tag 0 with the false flag; a GeneralNames uses its own
        // primitive.
        element = new DERTaggedObject(false, 0, value);
    }

    public TaggedExtension(GeneralNames holder) {
        this.value = holder;
        element = holder.toASN1Primitive();
    }

    /**
     * V2Form is checked before ASN1TaggedObject. A tagged object becomes a V2Form, a bare
     * sequence a GeneralNames, and null stays null.
     */
    public static TaggedExtension fromObject(Object value) {
        if (value == null || value instanceof TaggedExtension) {
            return (TaggedExtension) value;
        } else if (value instanceof V2Form) {
            return new TaggedExtension(V2Form.getInstance(value));
        } else if (value instanceof GeneralNames) {
            return new TaggedExtension((GeneralNames) value);
        } else if (value instanceof ASN1TaggedObject) {
            return new TaggedExtension(V2Form.getInstance((ASN1TaggedObject) value, false));
        } else if (value instanceof ASN1Sequence) {
            return new TaggedExtension(GeneralNames.getInstance(value));
        }
        throw new IllegalArgumentException("unknown object in factory: " + value.getClass().getName());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return element;
    }

    public ASN1Encodable getValue() {
        return value;
    }
}
