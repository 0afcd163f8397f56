package unnamed;

/**
 * Static accessors read the given holder, so passing a null holder throws NullPointerException.
 */
public final class ResultHolder {
    public ResultState state;
    public vc config;

    // Always throws a NullPointerException.
    public final void fail() {
        throw null;
    }

    public static final ResultState getState(ResultHolder holder) {
        return holder.state;
    }

    public static final vc getConfig(ResultHolder holder) {
        return holder.config;
    }
}
