package unnamed;

import com.bumptech.glide.request.Request;

/**
 * Pairs two requests. Running and cancelled state are read from first only, while c() and g()
 * consider both.
 */
public class RequestCoordinator implements Coordinator, Request {
    public Coordinator parent;
    public Request first;
    public Request second;

    public RequestCoordinator() {
        this(null);
    }

    public RequestCoordinator( Coordinator parent) {
        this.parent = parent;
    }

    /**
     * Must be called before any other method, since first and second are used without null checks.
     */
    public void setRequests( Request first,  Request second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void begin() {
        // second is begun before first, and each only if it is not already running.
        if (!second.isRunning()) {
            second.begin();
        }
        if (!first.isRunning()) {
            first.begin();
        }
    }

    @Override
    public void clear() {
        second.clear();
        first.clear();
    }

    @Override
    public void pause() {
        first.pause();
        second.pause();
    }

    @Override
    public boolean isRunning() {
        return first.isRunning();
    }

    @Override
    public boolean g() {
        return first.g() || second.g();
    }


    @Override
    public boolean isCancelled() {
        return first.isCancelled();
    }

    @Override
    public boolean c() {
        return first.c() || second.c();
    }

    @Override
    public void recycle() {
        first.recycle();
        second.recycle();
    }

    @Override
    public boolean canNotifyStatusChanged( Request request) {
        // Status changes pass for first, or for second while first has not reached c().
        return parentCanNotifyStatus() && (request.equals(first) || !first.c());
    }

    @Override
    public boolean canNotifyCompleted( Request request) {
        // Only first may report completion, and only while no resource is set anywhere in the
        // chain.
        return parentCanNotifyCompleted() && request.equals(first) && !isAnyResourceSet();
    }

    @Override
    public void onRequestFailed( Request request) {
        // A failure of second is ignored. A failure of first goes to the parent and clears second
        // unless second.g() holds.
        if (request.equals(second)) {
            return;
        }
        if (parent != null) {
            parent.onRequestFailed(this);
        }
        if (!second.g()) {
            second.clear();
        }
    }

    @Override
    public boolean isAnyResourceSet() {
        return parentIsAnyResourceSet() || c();
    }

    public final boolean parentIsAnyResourceSet() {
        return parent != null && parent.isAnyResourceSet();
    }

    public final boolean parentCanNotifyStatus() {
        return parent == null || parent.canNotifyStatusChanged(this);
    }

    public final boolean parentCanNotifyCompleted() {
        return parent == null || parent.canNotifyCompleted(this);
    }
}
