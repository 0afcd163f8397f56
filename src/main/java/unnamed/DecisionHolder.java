package unnamed;

public final class DecisionHolder {
    /**
     * Single shared marker object for the no-decision state.
     */
    public static final Object noDecision = new DecisionMarker("NO_DECISION");

    public static final Object getNoDecision() {
        return noDecision;
    }
}
