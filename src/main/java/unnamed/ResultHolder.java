/*
 * Holds a lifecycle state and a DispatchQueue. Both are read through static accessors that take
 * the holder as a parameter.
 */
package unnamed;

import androidx.lifecycle.DispatchQueue;
import androidx.lifecycle.Lifecycle;

public final class ResultHolder {
    public Lifecycle.State state;
    public DispatchQueue config;

    // Always throws a NullPointerException.
    public final void fail() {
        throw null;
    }

    /**
     * Throws NullPointerException when holder is null.
     */
    public static final Lifecycle.State getState(ResultHolder holder) {
        return holder.state;
    }

    public static final DispatchQueue getConfig(ResultHolder holder) {
        return holder.config;
    }
}
