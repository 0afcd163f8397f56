/*
 * Wraps an ASN.1 sequence whose elements are read as Targets. The wrapped sequence is kept as
 * given and returned as its own encoding.
 */
package unnamed;

import org.bouncycastle.asn1.x509.Targets;

import org.bouncycastle.asn1.ASN1Object;

import java.util.Enumeration;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class SequenceWrapper
    extends ASN1Object {
    public ASN1Sequence elements;

    /**
     * Returns an existing wrapper as is, wraps any other non-null object after parsing it as a
     * sequence, and returns null for null.
     */
    public static SequenceWrapper getInstance(Object obj) {
        if (obj instanceof SequenceWrapper) {
            return (SequenceWrapper) obj;
        }
        if (obj != null) {
            return new SequenceWrapper(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public SequenceWrapper(ASN1Sequence seq) {
        this.elements = seq;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return this.elements;
    }

    /**
     * One Targets per element in sequence order; each element must parse as an
     * Targets.
     */
    public Targets[] getItems() {
        // The array is sized from the sequence up front, and the enumeration walks those same
        // elements, so i ends equal to the size.
        Targets[] config = new Targets[this.elements.size()];
        Enumeration ele = this.elements.getObjects();
        int i = 0;
        while (ele.hasMoreElements()) {
            Targets element = Targets.getInstance(ele.nextElement());
            config[i] = element;
            i++;
        }
        return config;
    }
}
