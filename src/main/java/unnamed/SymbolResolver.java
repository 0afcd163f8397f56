package unnamed;

/**
 * Names resolve either to one symbol or to every matching entry.
 */
public interface SymbolResolver {
    Asn1Flag lookupSymbol(String name);

    SymbolEntry[] lookupSymbols(String name);

    Value findMember(Asn1Flag typeSymbol, String name);

    boolean matchesType(DistinguishedName actual, DistinguishedName expected);

    String getTypeName(DistinguishedName type);

    int getTypeKind(DistinguishedName type);
}
