/*
 * Represents an authority key identifier as a Bouncy Castle ASN1Object: a sequence of up to three
 * optional, implicitly tagged fields. getInstance and the sequence constructor parse encoded input
 * into the three public fields. toASN1Primitive writes whichever fields are set back out as a DER
 * sequence in tag order 0, 1, 2. The fields are public and mutable, so callers may also fill them
 * directly before encoding.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.util.encoders.Hex;

import java.util.Enumeration;

public class AuthorityKeyIdentifier
        extends ASN1Object {
    public ASN1OctetString keyIdentifier = null;
    public GeneralNames authorityCertIssuer = null;
    public ASN1Integer authorityCertSerialNumber = null;


    /**
     * Returns the argument itself if it already has this type and null for null. Anything else
     * goes through ASN1Sequence.getInstance, which throws if the object cannot be read as a
     * sequence.
     */
    public static AuthorityKeyIdentifier getInstance(Object obj) {
        if (obj instanceof AuthorityKeyIdentifier) {
            return (AuthorityKeyIdentifier) obj;
        } else if (obj != null) {
            return new AuthorityKeyIdentifier(ASN1Sequence.getInstance(obj));
        }

        return null;
    }


    /**
     * Each element must be a tagged object read with implicit tagging (false), so the tag number
     * alone picks the field. A repeated tag overwrites the earlier value, a tag outside 0 to 2
     * throws, and an empty sequence leaves all three fields null.
     */
    public AuthorityKeyIdentifier(ASN1Sequence seq) {
        Enumeration<Object> e = seq.getObjects();

        while (e.hasMoreElements()) {
            ASN1TaggedObject o = ASN1TaggedObject.getInstance(e.nextElement());

            switch (o.getTagNo()) {
                case 0:
                    keyIdentifier = ASN1OctetString.getInstance(o, false);
                    break;
                case 1:
                    authorityCertIssuer = GeneralNames.getInstance(o, false);
                    break;
                case 2:
                    authorityCertSerialNumber = ASN1Integer.getInstance(o, false);
                    break;
                default:
                    throw new IllegalArgumentException("illegal tag");
            }
        }
    }


    @Override
    public ASN1Primitive toASN1Primitive() {
        // Null fields are skipped, so an instance with no fields set encodes as an empty sequence,
        // and output order is always 0, 1, 2 whatever order was parsed.
        ASN1EncodableVector v = new ASN1EncodableVector();

        if (keyIdentifier != null) {
            v.add(new DERTaggedObject(false, 0, keyIdentifier));
        }
        if (authorityCertIssuer != null) {
            v.add(new DERTaggedObject(false, 1, authorityCertIssuer));
        }
        if (authorityCertSerialNumber != null) {
            v.add(new DERTaggedObject(false, 2, authorityCertSerialNumber));
        }

        return new DERSequence(v);
    }

    public byte[] getKeyIdentifier() {
        if (keyIdentifier != null) {
            return keyIdentifier.getOctets();
        }
        return null;
    }

    @Override
    public String toString() {
        // For example, key octets 0x0A 0xFF print as "AuthorityKeyIdentifier: KeyID(0aff)", and a
        // missing key prints "null".
        return ("AuthorityKeyIdentifier: KeyID(" + (keyIdentifier != null ? Hex.toHexString(keyIdentifier.getOctets()) : "null") + ")");
    }
}
