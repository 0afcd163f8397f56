package unnamed;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.util.Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Holder;

/**
 * The encoding is built once in the constructor. Reassigning value later does not change what
 * toPrimitive returns.
 */
public class TaggedExtension extends ASN1Object implements Encodable {
    public Value value;
    public ASN1Primitive element;

    public TaggedExtension(Extension extension) {
        this.value = extension;
        // An Extension is wrapped under tag 0 with the false flag; a Holder uses its own
        // primitive.
        element = new DERTaggedObject(false, 0, value);
    }

    public TaggedExtension(Holder holder) {
        this.value = holder;
        element = holder.toPrimitive();
    }

    /**
     * Extension is checked before ASN1TaggedObject. A tagged object becomes an Extension, a bare
     * sequence a Holder, and null stays null.
     */
    public static TaggedExtension fromObject(Object value) {
        if (value == null || value instanceof TaggedExtension) {
            return (TaggedExtension) value;
        } else if (value instanceof Extension) {
            return new TaggedExtension(Extension.getInstance(value));
        } else if (value instanceof Holder) {
            return new TaggedExtension((Holder) value);
        } else if (value instanceof ASN1TaggedObject) {
            return new TaggedExtension(Extension.getInstance((ASN1TaggedObject) value, false));
        } else if (value instanceof ASN1Sequence) {
            return new TaggedExtension(Holder.getInstance(value));
        }
        throw new IllegalArgumentException("unknown object in factory: " + value.getClass().getName());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return element;
    }

    public Value getValue() {
        return value;
    }
}
