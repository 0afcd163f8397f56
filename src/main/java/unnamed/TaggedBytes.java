/*
 * parse builds an instance from an encoded sequence, and toASN1Primitive writes one back. Each
 * constructor sets exactly one of primary and tagged, and value starts out referring to the
 * 64-byte defaultValue array itself. The octet string is written only when value differs from
 * defaultValue, so a parsed sequence whose octets equal the default re-encodes with one element.
 * getValue and getDefaultBytes hand out clones, so callers cannot alter the stored or default
 * arrays through them.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;

/**
 * Sequence of one ASN1TaggedObject or ASN1ObjectIdentifier element plus an optional octet string that defaults to
 * defaultValue.
 */
public class TaggedBytes
    extends ASN1Object {
    public static final byte[] defaultValue = {-87, -42, -21, 69, -15, 60, 112, -126, -128, -60, -106, 123, 35, 31, 94, -83, -10, 88, -21, -92, -64, 55, 41, 29, 56, -39, 107, -16, 37, -54, 78, 23, -8, -23, 114, 13, -58, 21, -76, 58, 40, -105, 95, 11, -63, -34, -93, 100, 56, -75, 100, -22, 44, 23, -97, -48, 18, 62, 109, -72, -6, -59, 121, 4};

    public ASN1ObjectIdentifier tagged;
    public ASN1TaggedObject primary;
    public byte[] value = defaultValue;

    public static byte[] getDefaultBytes() {
        return Arrays.clone(defaultValue);
    }

    public TaggedBytes(ASN1ObjectIdentifier tagged) {
        this.tagged = tagged;
    }

    public TaggedBytes(ASN1TaggedObject tagged) {
        this.primary = tagged;
    }


    /**
     * Unlike a usual getInstance, null input throws instead of returning null.
     */
    public static TaggedBytes parse(Object obj) {
        if (obj instanceof TaggedBytes) {
            return (TaggedBytes) obj;
        } else if (obj != null) {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            TaggedBytes tb;
            // A first element that is not a tagged object must parse as an object identifier.
            if (seq.getObjectAt(0) instanceof ASN1TaggedObject) {
                tb = new TaggedBytes(ASN1TaggedObject.getInstance(seq.getObjectAt(0)));
            } else {
                tb = new TaggedBytes(ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)));
            }

            byte[] impl = null;
            // Only a size of exactly two reads the second element; with a single element, value
            // keeps the default. A supplied octet string whose length differs from defaultValue's
            // is rejected.
            if (seq.size() == 2) {
                ASN1OctetString os = ASN1OctetString.getInstance(seq.getObjectAt(1));
                impl = os.getOctets();
                if (impl.length != defaultValue.length) {
                    throw new IllegalArgumentException("object parse error");
                }
                tb.value = impl;
            }
            return tb;
        } else {
            throw new IllegalArgumentException("object parse error");
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vec = new ASN1EncodableVector();
        // tagged is written when set; otherwise primary is written.
        vec.add(this.tagged == null ? this.primary : this.tagged);
        if (!Arrays.areEqual(this.value, defaultValue)) {
            vec.add(new DEROctetString(this.value));
        }

        return new DERSequence(vec);
    }

    public byte[] getValue() {
        return Arrays.clone(value);
    }

    public ASN1TaggedObject getFirst() {
        return this.primary;
    }

    public ASN1ObjectIdentifier getSecond() {
        return tagged;
    }

    public boolean hasFirst() {
        return primary != null;
    }
}
