package unnamed;

import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Class that has a lifecycle.
 */
@Deprecated
public interface LifecycleOwner2 extends LifecycleOwner {
    /**
     * Returns the lifecycle of the provider.
     *
     * @return The lifecycle of the provider.
     */
    Lifecycle getLifecycle();
}
