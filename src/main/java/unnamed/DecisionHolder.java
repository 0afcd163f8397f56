/*
 * Shares one sentinel Symbol, exposed as a field and through a getter.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class DecisionHolder {
    public static final Object noDecision = new Symbol("NO_DECISION");

    public static final Object getNoDecision() {
        return noDecision;
    }
}
