/*
 * Parses a three-element ASN.1 sequence laid out as certificate body, signature algorithm and
 * signature bits into typed fields, while keeping the original sequence for re-encoding. Most
 * getters forward to the parsed TBSCertificate body; the algorithm and bit-string getters return
 * the sequence's second and third elements.
 */
package unnamed;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;

import org.bouncycastle.asn1.ASN1BitString;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class TbsCertificateWrapper
    extends ASN1Object
{
    public ASN1Sequence   seq;
    public TBSCertificate body;
    public AlgorithmIdentifier       signatureAlgorithm;
    public ASN1BitString    signature;

    /**
     * Returns null for null and the same instance for a wrapper. Any other input is handed to
     * ASN1Sequence.getInstance.
     */
    public static TbsCertificateWrapper fromObject(Object obj)
    {
        if (obj instanceof TbsCertificateWrapper)
        {
            return (TbsCertificateWrapper)obj;
        }
        else if (obj != null)
        {
            return new TbsCertificateWrapper(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * With explicit true the sequence is read from inside the tag; with false the tagged content
     * itself is taken as the sequence.
     */
    public static TbsCertificateWrapper fromTagged(ASN1TaggedObject obj, boolean explicit)
    {
        return fromObject(ASN1Sequence.getInstance(obj, explicit));
    }

    public TbsCertificateWrapper(ASN1Sequence seq)
    {
        this.seq = seq;

        // The size is checked before indexing, so getObjectAt never reads past the end; a
        // two-element sequence, for example, throws here. Each element's getInstance then enforces
        // that element's type.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        this.body = TBSCertificate.getInstance(seq.getObjectAt(0));
        this.signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        this.signature = ASN1BitString.getInstance(seq.getObjectAt(2));
    }

    /**
     * Returns the sequence given to the constructor instead of rebuilding one from the parsed
     * fields.
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return seq;
    }

    /**
     * Taken from the body, so it reflects the version field inside the TBSCertificate.
     */
    public int getVersionNumber()
    {
        return body.getVersionNumber();
    }

    public X500Name getSubject()
    {
        return body.getSubject();
    }

    public Time getStartDate()
    {
        return body.getStartDate();
    }

    public ASN1BitString getSubjectUniqueId()
    {
        return body.getSubjectUniqueId();
    }

    public X500Name getIssuer()
    {
        return body.getIssuer();
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
    {
        return body.getSubjectPublicKeyInfo();
    }

    public ASN1BitString getIssuerUniqueId()
    {
        return body.getIssuerUniqueId();
    }

    public ASN1BitString getExtensions()
    {
        return signature;
    }

    public AlgorithmIdentifier getSignatureAlgorithmId()
    {
        return signatureAlgorithm;
    }

    public TBSCertificate getHeader() {
        return this.body;
    }
}
