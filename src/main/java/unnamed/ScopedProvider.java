package unnamed;

import dagger.internal.Preconditions;

import dagger.Lazy;

import javax.inject.Provider;

/**
 * Caches the first value from the wrapped provider and returns that same instance from every later
 * get, using double-checked locking on volatile fields.
 */
public final class ScopedProvider<T> implements Provider<T>, Lazy<T> {
  /**
   * A private sentinel rather than null, so a factory that returns null is still cached and not
   * called again.
   */
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> factory;
  public volatile Object instance = UNINITIALIZED;

  public ScopedProvider(Provider<T> factory) {
    this.factory = factory;
  }

  /**
   * Returns a {@code Provider} that caches the value from the given delegate provider, allowing
   * the wrapped {@code Provider} to be garbage collected.
   */
  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    Preconditions.checkNotNull(delegate);
    // An already-scoped delegate is returned as is rather than wrapped a second time.
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }
    return new ScopedProvider<T>(delegate);
  }

  /**
   * Returns a {@code Lazy} that caches the value from the given delegate provider, allowing the
   * wrapped {@code Provider} to be garbage collected.
   */
  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Lazy<T> lazy(P provider) {
    // Any Lazy, including a ScopedProvider, is returned unchanged. A null argument fails
    // instanceof, so it still reaches the null check.
    if (provider instanceof Lazy) {
      return (Lazy<T>) provider;
    }
    Preconditions.checkNotNull(provider);
    return new ScopedProvider<>(provider);
  }

  /**
   * Throws IllegalStateException if this is recursive and the new value does not equal the old
   * value. Otherwise returns the new value.
   */
  @SuppressWarnings("DoubleCheckedLocking")
  public static Object resolveReentrant(Object oldInstance, Object newInstance) {
    // oldInstance is set only when factory.get() re-entered get() on this object (the lock is
    // reentrant) and stored a value. A ScopedMarker is treated as unset.
    boolean isReentrant = oldInstance != UNINITIALIZED && !(oldInstance instanceof ScopedMarker);
    if (isReentrant && oldInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + oldInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular "
              + "dependency.");
    }
    return newInstance;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object local = instance;
    // Re-reading under the lock stops two threads from both running the factory.
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = instance;
        if (local == UNINITIALIZED) {
          local = factory.get();
          // Passes the field, not local, because a reentrant call may already have stored a value.
          instance = resolveReentrant(instance, local);
          // Null out the reference to the provider. We are never going to need it again, so we
          // can make it eligible for GC.
          factory = null;
        }
      }
    }
    return (T) local;
  }
}
