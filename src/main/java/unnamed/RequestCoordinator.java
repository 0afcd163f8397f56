package unnamed;

import com.bumptech.glide.request.Request;

/**
 * Pairs two requests. Running and cancelled state are read from first only, while isResourceSet() and isComplete()
 * consider both.
 */
public class RequestCoordinator implements com.bumptech.glide.request.RequestCoordinator, Request {
    public com.bumptech.glide.request.RequestCoordinator parent;
    public Request first;
    public Request second;

    public RequestCoordinator() {
        this(null);
    }

    public RequestCoordinator( com.bumptech.glide.request.RequestCoordinator parent) {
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
    public boolean isComplete() {
        return first.isComplete() || second.isComplete();
    }


    @Override
    public boolean isPaused() {
        return first.isPaused();
    }

    @Override
    public boolean isFailed() {
        return first.isFailed();
    }

    @Override
    public boolean isCancelled() {
        return first.isCancelled();
    }

    @Override
    public boolean isResourceSet() {
        return first.isResourceSet() || second.isResourceSet();
    }

    @Override
    public void recycle() {
        first.recycle();
        second.recycle();
    }

    @Override
    public boolean canNotifyStatusChanged( Request request) {
        // Only first may report status changes, and only while no resource is set anywhere in the
        // chain.
        return parentCanNotifyStatus() && request.equals(first) && !isAnyResourceSet();
    }

    @Override
    public boolean canSetImage( Request request) {
        // Images may be set by first, or by second while first has not reached isResourceSet().
        return parentCanNotifyCompleted() && (request.equals(first) || !first.isResourceSet());
    }

    @Override
    public void onRequestSuccess( Request request) {
        // A success of second is ignored. A success of first goes to the parent and clears second
        // unless second.isComplete() holds.
        if (request.equals(second)) {
            return;
        }
        if (parent != null) {
            parent.onRequestSuccess(this);
        }
        if (!second.isComplete()) {
            second.clear();
        }
    }

    @Override
    public boolean isAnyResourceSet() {
        return parentIsAnyResourceSet() || isResourceSet();
    }

    public final boolean parentIsAnyResourceSet() {
        return parent != null && parent.isAnyResourceSet();
    }

    public final boolean parentCanNotifyStatus() {
        return parent == null || parent.canNotifyStatusChanged(this);
    }

    public final boolean parentCanNotifyCompleted() {
        return parent == null || parent.canSetImage(this);
    }
}
