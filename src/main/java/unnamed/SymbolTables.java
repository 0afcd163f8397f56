package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * DistinguishedName's default style: BouncyCastle's BCStyle tables, read through X500Name.
 */
public class SymbolTables implements SymbolResolver {
    public static final SymbolResolver DEFAULT = new SymbolTables(BCStyle.INSTANCE);

    public final X500NameStyle style;

    public SymbolTables(X500NameStyle style) {
        this.style = style;
    }

    @Override
    public ASN1ObjectIdentifier lookupSymbol(String name) {
        return style.attrNameToOID(name);
    }

    @Override
    public RDN[] lookupSymbols(String name) {
        return style.fromString(name);
    }

    @Override
    public ASN1Encodable findMember(ASN1ObjectIdentifier typeSymbol, String name) {
        return style.stringToValue(typeSymbol, name);
    }

    @Override
    public boolean matchesType(DistinguishedName actual, DistinguishedName expected) {
        return style.areEqual(X500Name.getInstance(actual), X500Name.getInstance(expected));
    }

    @Override
    public String getTypeName(DistinguishedName type) {
        return style.toString(X500Name.getInstance(type));
    }

    @Override
    public int getTypeKind(DistinguishedName type) {
        return style.calculateHashCode(X500Name.getInstance(type));
    }
}
