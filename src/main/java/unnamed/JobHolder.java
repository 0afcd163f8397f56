/*
 * Incomplete job state that wraps a NodeList and always reports itself inactive.
 */
package unnamed;

import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

public final class JobHolder implements Incomplete {
    private final NodeList job;

    public JobHolder(NodeList job) {
        this.job = job;
    }

    @Override
    public NodeList getList() {
        return this.job;
    }

    @Override
    public boolean isActive() {
        // Fixed at false whatever the list holds, so this state is never treated as active.
        return false;
    }

    @Override
    public String toString() {
        // The job's description is used only when DebugKt.getDEBUG() holds.
        return (DebugKt.getDEBUG() ? this.getList().getString("New") : super.toString());
    }
}
