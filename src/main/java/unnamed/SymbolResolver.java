/*
 * Interface for resolving names to ASN.1 object identifiers or RDN arrays and looking up encodable
 * members. It also compares and describes DistinguishedName values.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;

import org.bouncycastle.asn1.x500.RDN;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SymbolResolver {
    ASN1ObjectIdentifier lookupSymbol(String name);

    RDN[] lookupSymbols(String name);

    ASN1Encodable findMember(ASN1ObjectIdentifier typeSymbol, String name);

    boolean matchesType(DistinguishedName actual, DistinguishedName expected);

    String getTypeName(DistinguishedName type);

    int getTypeKind(DistinguishedName type);
}
