package unnamed;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Wraps a three-element ASN.1 sequence of body, signature algorithm and signature, all parsed in
 * the constructor.
 */
public class TbsCertificateWrapper
    extends ASN1Encodable
{
    public ASN1Sequence   seq;
    public CertificateBody body;
    public Asn1Info       signatureAlgorithm;
    public Asn1Details    signature;

    /**
     * Returns null for null and the same instance for a wrapper. Any other input is handed to
     * ASN1Sequence.fromObject.
     */
    public static TbsCertificateWrapper fromObject(Object obj)
    {
        if (obj instanceof TbsCertificateWrapper)
        {
            return (TbsCertificateWrapper)obj;
        }
        else if (obj != null)
        {
            return new TbsCertificateWrapper(ASN1Sequence.fromObject(obj));
        }

        return null;
    }

    public static TbsCertificateWrapper fromTagged(Asn1Tagged obj, boolean explicit)
    {
        return fromObject(ASN1Sequence.fromTagged(obj, explicit));
    }

    public TbsCertificateWrapper(ASN1Sequence seq)
    {
        this.seq = seq;

        // Any other element count is rejected before fields are read, so getObjectAt below stays
        // within range.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        this.body = CertificateBody.fromObject(seq.getObjectAt(0));
        this.signatureAlgorithm = Asn1Info.fromObject(seq.getObjectAt(1));
        this.signature = Asn1Details.fromObject(seq.getObjectAt(2));
    }

    @Override
    public ASN1Primitive toAsn1Object()
    {
        // Returns the sequence it was built from, so encoding reproduces the parsed input instead
        // of rebuilding it from the fields.
        return seq;
    }

    public int getVersionNumber()
    {
        return body.getVersionNumber();
    }

    public Name getSubject()
    {
        return body.getSubject();
    }

    public DistinguishedName getStartDate()
    {
        return body.getStartDate();
    }

    public AsnInteger getSubjectUniqueId()
    {
        return body.getSubjectUniqueId();
    }

    public Name getIssuer()
    {
        return body.getIssuer();
    }

    public DistinguishedName getSubjectPublicKeyInfo()
    {
        return body.getSubjectPublicKeyInfo();
    }

    public PublicKeyInfo getIssuerUniqueId()
    {
        return body.getIssuerUniqueId();
    }

    public Asn1Details getExtensions()
    {
        return signature;
    }

    public Asn1Info getSignatureAlgorithmId()
    {
        return signatureAlgorithm;
    }

    public CertificateBody getHeader() {
        return this.body;
    }
}
