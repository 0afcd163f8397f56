package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A lookup table for EC Curve Parameters.
 */
public class CurveLookup {
    /**
     * Appends in enumeration order and keeps duplicates.
     */
    public static void appendElements(Vector result, Enumeration elements) {
        while (elements.hasMoreElements()) {
            result.addElement(elements.nextElement());
        }
    }

    /**
     * A null record maps to a null Curve.
     */
    public static Curve toCurve(CurveRecord cp) {
        if (cp == null) return null;
        return new Curve(cp.getCurve(), cp.getGenerator(), cp.getOrder(), cp.getCofactor(), cp.getSeed());
    }

    /**
     * Tables are searched in a fixed order and the first match wins. A name defined in several
     * tables therefore resolves to the earliest one. Returns null if no table knows the name.
     */
    public static Curve findCurveByName(String name) {
        Curve curve = StandardCurves.getByName(name);

        if (curve == null) {
            curve = EdwardsCurves.getByName(name);
        }
        if (curve == null) {
            curve = PrimeCurves.getByName(name);
        }
        if (curve == null) {
            curve = BinaryCurves.getByName(name);
        }
        if (curve == null) {
            curve = SectCurves.getByName(name);
        }
        if (curve == null) {
            curve = toCurve(OidCurves.getByName(name));
        }
        if (curve == null) {
            curve = CustomCurves.getByName(name);
        }

        return curve;
    }

    /**
     * Same precedence as findCurveByName, except that PrimeCurves is not searched.
     */
    public static Curve findCurveByOid(ASN1ObjectIdentifier oid) {
        Curve curve = StandardCurves.getByOid(oid);

        if (curve == null) {
            curve = EdwardsCurves.getByOid(oid);
        }
        if (curve == null) {
            curve = BinaryCurves.getByOid(oid);
        }
        if (curve == null) {
            curve = SectCurves.getByOid(oid);
        }
        if (curve == null) {
            curve = toCurve(OidCurves.getByOid(oid));
        }
        if (curve == null) {
            curve = CustomCurves.getByOid(oid);
        }

        return curve;
    }

    public static String findNameByOid(ASN1ObjectIdentifier oid) {
        String name = StandardCurves.getName(oid);

        if (name == null) {
            name = EdwardsCurves.getName(oid);
        }
        if (name == null) {
            name = PrimeCurves.getName(oid);
        }
        if (name == null) {
            name = BinaryCurves.getName(oid);
        }
        if (name == null) {
            name = SectCurves.getName(oid);
        }
        if (name == null) {
            name = OidCurves.getName(oid);
        }
        if (name == null) {
            name = CustomCurves.getName(oid);
        }
        // CurveNameMapper is the last fallback and is consulted only for names.
        if (name == null) {
            name = CurveNameMapper.getName(oid);
        }

        return name;
    }

    /**
     * Concatenates every table in search order. A name listed in several tables appears more than
     * once.
     */
    public static Enumeration allCurveNames() {
        Vector names = new Vector();

        appendElements(names, StandardCurves.getNames());
        appendElements(names, EdwardsCurves.getNames());
        appendElements(names, PrimeCurves.getNames());
        appendElements(names, BinaryCurves.getNames());
        appendElements(names, SectCurves.getNames());
        appendElements(names, OidCurves.getNames());
        appendElements(names, CustomCurves.getNames());

        return names.elements();
    }

    /**
     * Uses the same precedence as findCurveByName. Returns null when no table matches.
     */
    public static ASN1ObjectIdentifier findOidByName(String name) {
        ASN1ObjectIdentifier oid = StandardCurves.getOid(name);

        if (oid == null) {
            oid = EdwardsCurves.getOid(name);
        }

        if (oid == null) {
            oid = PrimeCurves.getOid(name);
        }

        if (oid == null) {
            oid = BinaryCurves.getOid(name);
        }

        if (oid == null) {
            oid = SectCurves.getOid(name);
        }

        if (oid == null) {
            oid = OidCurves.getOid(name);
        }

        if (oid == null) {
            oid = CustomCurves.getOid(name);
        }

        return oid;
    }
}
