package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RsaKeyAlgorithms extends w40 {
    public static final Set<n30> allowedAlgorithms;

    public RsaKeyAlgorithms() {
        super(allowedAlgorithms, b50.a);
    }

    static {
        Set<i30> baseSet = b50.a;
        // LinkedHashSet keeps insertion order, so iteration yields RSA1_5, RSA_OAEP, then
        // RSA_OAEP_256; the stored set is read-only.
        Set set = new LinkedHashSet();
        set.add(n30.RSA1_5);
        set.add(n30.RSA_OAEP);
        set.add(n30.RSA_OAEP_256);
        allowedAlgorithms = Collections.unmodifiableSet(set);
    }
}
