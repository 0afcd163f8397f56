/*
 * Dispatches a start synchronously, calling onStart on the calling thread.
 */
package unnamed;

public class StartDispatcher implements Dispatcher {

    @Override
    public void dispatchStart(StartCallback startCallback) {
        startCallback.onStart();
    }
}
