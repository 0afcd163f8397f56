/*
 * Resolves elliptic-curve parameters, names and OIDs by querying a fixed series of Bouncy Castle
 * named-curve tables one after another and returning the first non-null answer. The tables are
 * tried in the order X9.62, SEC, NIST, TeleTrusT, ANSSI, GOST 34.10 and GM, with small per-method
 * differences noted on each method. When two tables know the same key, the earlier table decides
 * the result. The methods are static, hold no state and can be called in any order, and a miss in
 * every table yields null.
 */
package unnamed;

import org.bouncycastle.asn1.anssi.ANSSINamedCurves;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A lookup table for EC X9ECParameters Parameters.
 */
public class CurveLookup {
    /**
     * Drains the enumeration into the vector in iteration order, appending after any elements
     * already there and keeping duplicates; the enumeration is used up afterwards.
     */
    public static void appendElements(Vector result, Enumeration elements) {
        while (elements.hasMoreElements()) {
            result.addElement(elements.nextElement());
        }
    }

    /**
     * A null record maps to a null X9ECParameters.
     */
    public static X9ECParameters toCurve(ECDomainParameters cp) {
        if (cp == null) return null;
        // The base point is wrapped with compression set to false, so its encoding is the
        // uncompressed form; curve, order, cofactor and seed are passed through as they are.
        return new X9ECParameters(cp.getCurve(), new X9ECPoint(cp.getG(), false), cp.getN(), cp.getH(), cp.getSeed());
    }

    /**
     * Returns the first table hit, so a name known to both SEC and NIST comes back from
     * SECNamedCurves; returns null when no table knows the name.
     */
    public static X9ECParameters findCurveByName(String name) {
        X9ECParameters curve = X962NamedCurves.getByName(name);

        if (curve == null) {
            curve = SECNamedCurves.getByName(name);
        }
        if (curve == null) {
            curve = NISTNamedCurves.getByName(name);
        }
        if (curve == null) {
            curve = TeleTrusTNamedCurves.getByName(name);
        }
        if (curve == null) {
            curve = ANSSINamedCurves.getByName(name);
        }
        if (curve == null) {
            // The GOST table is queried through its X9 variant so that the result has the same
            // X9ECParameters type as the other tables.
            curve = ECGOST3410NamedCurves.getByNameX9(name);
        }
        if (curve == null) {
            curve = GMNamedCurves.getByName(name);
        }

        return curve;
    }

    /**
     * Same precedence as findCurveByName, except that NISTNamedCurves is not searched.
     */
    public static X9ECParameters findCurveByOid(ASN1ObjectIdentifier oid) {
        X9ECParameters curve = X962NamedCurves.getByOID(oid);

        if (curve == null) {
            curve = SECNamedCurves.getByOID(oid);
        }
        if (curve == null) {
            curve = TeleTrusTNamedCurves.getByOID(oid);
        }
        if (curve == null) {
            curve = ANSSINamedCurves.getByOID(oid);
        }
        if (curve == null) {
            curve = ECGOST3410NamedCurves.getByOIDX9(oid);
        }
        if (curve == null) {
            curve = GMNamedCurves.getByOID(oid);
        }

        return curve;
    }

    /**
     * Unlike the curve lookups, this also searches NIST and then CustomNamedCurves, so an OID
     * found only in those tables gets a name here but null from findCurveByOid.
     */
    public static String findNameByOid(ASN1ObjectIdentifier oid) {
        String name = X962NamedCurves.getName(oid);

        if (name == null) {
            name = SECNamedCurves.getName(oid);
        }
        if (name == null) {
            name = NISTNamedCurves.getName(oid);
        }
        if (name == null) {
            name = TeleTrusTNamedCurves.getName(oid);
        }
        if (name == null) {
            name = ANSSINamedCurves.getName(oid);
        }
        if (name == null) {
            name = ECGOST3410NamedCurves.getName(oid);
        }
        if (name == null) {
            name = GMNamedCurves.getName(oid);
        }
        // CustomNamedCurves is the last fallback and is consulted only for names.
        if (name == null) {
            name = CustomNamedCurves.getName(oid);
        }

        return name;
    }

    /**
     * Concatenates every table's names in the same order as the lookups, without removing a name
     * listed by more than one table; CustomNamedCurves is not included. Each call builds a fresh
     * vector, so the returned enumeration reflects the tables at call time.
     */
    public static Enumeration allCurveNames() {
        Vector names = new Vector();

        appendElements(names, X962NamedCurves.getNames());
        appendElements(names, SECNamedCurves.getNames());
        appendElements(names, NISTNamedCurves.getNames());
        appendElements(names, TeleTrusTNamedCurves.getNames());
        appendElements(names, ANSSINamedCurves.getNames());
        appendElements(names, ECGOST3410NamedCurves.getNames());
        appendElements(names, GMNamedCurves.getNames());

        return names.elements();
    }

    /**
     * Uses the same table order as findCurveByName and likewise returns null when no table has the
     * name; CustomNamedCurves is not consulted here.
     */
    public static ASN1ObjectIdentifier findOidByName(String name) {
        ASN1ObjectIdentifier oid = X962NamedCurves.getOID(name);

        if (oid == null) {
            oid = SECNamedCurves.getOID(name);
        }

        if (oid == null) {
            oid = NISTNamedCurves.getOID(name);
        }

        if (oid == null) {
            oid = TeleTrusTNamedCurves.getOID(name);
        }

        if (oid == null) {
            oid = ANSSINamedCurves.getOID(name);
        }

        if (oid == null) {
            oid = ECGOST3410NamedCurves.getOID(name);
        }

        if (oid == null) {
            oid = GMNamedCurves.getOID(name);
        }

        return oid;
    }
}
