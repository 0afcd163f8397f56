/*
 * Models an ASN.1 structure made of an integer, a set, a ContentInfo, two optional implicitly
 * tagged sets under tags 0 and 1, and a trailing set, and converts it to and from an ASN1Sequence.
 * getInstance is the entry point for decoding: it returns an existing instance unchanged, maps
 * null to null, and otherwise builds one from the sequence form. toASN1Primitive writes the fields
 * back in a fixed order as a BER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Integer;

import java.util.Enumeration;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;

public class
                CertificateBody
        extends
                ASN1Object
        implements
                PKCSObjectIdentifiers {
    public ASN1Integer header;
    public ASN1Set serialNumber;
    public ContentInfo signature;
    public ASN1Set optionalFieldZero;
    public ASN1Set optionalFieldOne;
    public ASN1Set trailer;

    public CertificateBody(
                    ASN1Integer header,
                    ASN1Set serialNumber,
                    ContentInfo signature,
                    ASN1Set optionalFieldZero,
                    ASN1Set optionalFieldOne,
                    ASN1Set trailer) {
        this.header = header;
        this.serialNumber = serialNumber;
        this.signature = signature;
        this.optionalFieldZero = optionalFieldZero;
        this.optionalFieldOne = optionalFieldOne;
        this.trailer = trailer;
    }

    /**
     * The first three elements are read by position, so a shorter sequence throws
     * NoSuchElementException and an element of the wrong type throws ClassCastException.
     */
    public CertificateBody(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();
        this.header = (ASN1Integer)e.nextElement();
        this.serialNumber = (ASN1Set)e.nextElement();
        this.signature = ContentInfo.getInstance(e.nextElement());
        // Remaining elements are the tagged optional fields or the untagged trailer
        while(e.hasMoreElements()) {
            // A repeated tag or more than one untagged element overwrites the earlier value, so
            // only the last one is kept.
            ASN1Primitive o = (ASN1Primitive)e.nextElement();
            if (o instanceof ASN1TaggedObject) {
                ASN1TaggedObject t = (ASN1TaggedObject)o;
                switch(t.getTagNo()) {
                    case 0 :
                        this.optionalFieldZero = ASN1Set.getInstance(t, false);
                        break;
                    case 1 :
                        this.optionalFieldOne = ASN1Set.getInstance(t, false);
                        break;
                    default :
                        // Only tags 0 and 1 are accepted; any other tag, such as 2, aborts the
                        // parse.
                        throw new IllegalArgumentException("unknown tag value " + t.getTagNo());
                }
            } else {
                // Untagged elements are accepted anywhere after the ContentInfo, but
                // toASN1Primitive always writes the trailer last, after any tagged fields.
                this.trailer = (ASN1Set)o;
            }
        }
    }

    public static CertificateBody getInstance(Object obj) {
        if (obj instanceof CertificateBody) {
            return (CertificateBody)obj;
        } else {
            // Anything other than an instance or null goes through ASN1Sequence.getInstance, which
            // rejects objects it cannot read as a sequence.
            return obj != null ? new CertificateBody(ASN1Sequence.getInstance(obj)) : null;
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.header);
        v.add(this.serialNumber);
        v.add(this.signature);
        // Optional fields are written only when set, with the same false flag the parser passes to
        // ASN1Set.getInstance, so a round trip reads them back under tags 0 and 1.
        if (this.optionalFieldZero != null) {
            v.add(new DERTaggedObject(false, 0, this.optionalFieldZero));
        }

        if (this.optionalFieldOne != null) {
            v.add(new DERTaggedObject(false, 1, this.optionalFieldOne));
        }

        v.add(this.trailer);
        return new BERSequence(v);
    }

    public ASN1Set getOptionalFieldOne() {
        return this.optionalFieldOne;
    }

    public ASN1Set getOptionalFieldZero() {
        return this.optionalFieldZero;
    }
}
