package unnamed;

import java.util.Enumeration;

public class AuthorityKeyIdentifier
        extends r52 {
    public t52 keyIdentifier = null;
    public tc2 authorityCertIssuer = null;
    public p52 authorityCertSerialNumber = null;


    /**
     * Returns the same instance if it is already parsed. Null input gives null, and anything else
     * is read as a sequence.
     */
    public static AuthorityKeyIdentifier getInstance(Object obj) {
        if (obj instanceof AuthorityKeyIdentifier) {
            return (AuthorityKeyIdentifier) obj;
        } else if (obj != null) {
            return new AuthorityKeyIdentifier(y52.n(obj));
        }

        return null;
    }


    /**
     * Fields are filled by tag number in whatever order they appear. Absent ones stay null, and a
     * tag other than 0, 1 or 2 rejects the whole input.
     */
    public AuthorityKeyIdentifier(y52 seq) {
        Enumeration<Object> e = seq.r();

        while (e.hasMoreElements()) {
            e62 o = e62.n(e.nextElement());

            switch (o.q()) {
                case 0:
                    keyIdentifier = t52.o(o, false);
                    break;
                case 1:
                    authorityCertIssuer = tc2.i(o, false);
                    break;
                case 2:
                    authorityCertSerialNumber = p52.o(o, false);
                    break;
                default:
                    throw new IllegalArgumentException("illegal tag");
            }
        }
    }


    @Override
    public x52 b() {
        j52 v = new j52();

        if (keyIdentifier != null) {
            v.a(new o72(false, 0, keyIdentifier));
        }
        if (authorityCertIssuer != null) {
            v.a(new o72(false, 1, authorityCertIssuer));
        }
        if (authorityCertSerialNumber != null) {
            v.a(new o72(false, 2, authorityCertSerialNumber));
        }

        return new j72(v);
    }

    /**
     * Null when no key identifier was present.
     */
    public byte[] getKeyIdentifier() {
        if (keyIdentifier != null) {
            return keyIdentifier.p();
        }
        return null;
    }

    @Override
    public String toString() {
        return ("AuthorityKeyIdentifier: KeyID(" + (keyIdentifier != null ? d63.d(keyIdentifier.p()) : "null") + ")");
    }
}
