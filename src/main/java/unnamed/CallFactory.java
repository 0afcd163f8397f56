package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Subclasses build an ASN1Primitive from a flag and a string value.
 */
public abstract class CallFactory {
   public abstract ASN1Primitive createCall(ASN1ObjectIdentifier flag, String value);
}
