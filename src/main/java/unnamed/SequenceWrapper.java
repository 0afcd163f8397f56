package unnamed;

import java.util.Enumeration;

public class SequenceWrapper
    extends Asn1Encodable {
    public Asn1Sequence elements;

    /**
     * Returns an existing instance as is, null for null, otherwise wraps the parsed sequence.
     */
    public static SequenceWrapper getInstance(Object obj) {
        if (obj instanceof SequenceWrapper) {
            return (SequenceWrapper) obj;
        }
        if (obj != null) {
            return new SequenceWrapper(Asn1Sequence.getInstance(obj));
        }
        return null;
    }

    public SequenceWrapper(Asn1Sequence seq) {
        this.elements = seq;
    }

    @Override
    public Asn1Primitive toAsn1Object() {
        return this.elements;
    }

    /**
     * One ElementSequence per element in sequence order; each element must parse as an
     * ElementSequence.
     */
    public ElementSequence[] getItems() {
        ElementSequence[] config = new ElementSequence[this.elements.size()];
        Enumeration ele = this.elements.getObjects();
        int i = 0;
        while (ele.hasMoreElements()) {
            ElementSequence element = ElementSequence.getInstance(ele.nextElement());
            config[i] = element;
            i++;
        }
        return config;
    }
}
