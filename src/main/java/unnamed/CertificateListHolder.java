/*
 * Wraps an ASN.1 certificate revocation list built from three parts: the to-be-signed list, the
 * signature algorithm and the signature bits. Instances come from getInstance or the sequence
 * constructor. toASN1Primitive rebuilds a DER sequence from the three fields in the same order,
 * and the remaining getters read straight through to the fields or to the TBSCertList. hashCode is
 * computed once through ASN1Object and then cached.
 */
package unnamed;

import org.bouncycastle.asn1.x500.X500Name;

import org.bouncycastle.asn1.ASN1BitString;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1Object;

import java.util.Enumeration;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.Time;

public class CertificateListHolder
        extends ASN1Object {

    /**
     * Cache for hashCode. The three fields must not be reassigned after the first hashCode call,
     * or the cached value no longer reflects them.
     */
    public int hashCodeCache;
    public boolean hashed = false;

    public TBSCertList tbsCertList;
    public AlgorithmIdentifier signatureAlgorithm;

    public ASN1BitString signatureValue;

    /**
     * Returns an existing holder as is, parses any other non-null object as a sequence, and
     * returns null for null.
     */
    public static CertificateListHolder getInstance(
            Object o) {
        if (o instanceof CertificateListHolder) {
            return (CertificateListHolder) o;
        }

        if (o != null) {
            return new CertificateListHolder(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    public CertificateListHolder(ASN1Sequence seq) {
        // Any size other than three is rejected before parsing starts, so a partly filled holder
        // is never built.
        if (seq.size() != 3) {
            throw new IllegalArgumentException("sequence wrong size for CertificateList");
        }

        tbsCertList = TBSCertList.getInstance(seq.getObjectAt(0));
        signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        signatureValue = ASN1BitString.getInstance(seq.getObjectAt(2));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(tbsCertList);
        v.add(signatureAlgorithm);
        v.add(signatureValue);

        return new DERSequence(v);
    }

    public TBSCertList getTbsCertList() {
        return tbsCertList;
    }

    public Enumeration getRevokedEnumeration() {
        return tbsCertList.getRevokedCertificateEnumeration();
    }

    public AlgorithmIdentifier getSignatureAlgorithmValue() {
        return signatureAlgorithm;
    }

    public ASN1BitString getSignatureValue() {
        return signatureValue;
    }

    @Override
    public int hashCode() {
        if (!hashed) {
            hashCodeCache = super.hashCode();
            hashed = true;
        }

        return hashCodeCache;
    }

    public int getRevokedCount() {
        return tbsCertList.getRevokedCertificates().length;
    }

    public Time getThisUpdateTime() {
        return tbsCertList.getThisUpdate();
    }

    public Time getNextUpdateTime() {
        return tbsCertList.getNextUpdate();
    }

    public X500Name getIssuerValue() {
        return tbsCertList.getIssuer();
    }

}
