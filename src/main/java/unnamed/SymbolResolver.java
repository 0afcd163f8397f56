package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Names resolve either to one symbol or to every matching entry.
 */
public interface SymbolResolver {
    ASN1ObjectIdentifier lookupSymbol(String name);

    SymbolEntry[] lookupSymbols(String name);

    Value findMember(ASN1ObjectIdentifier typeSymbol, String name);

    boolean matchesType(DistinguishedName actual, DistinguishedName expected);

    String getTypeName(DistinguishedName type);

    int getTypeKind(DistinguishedName type);
}
