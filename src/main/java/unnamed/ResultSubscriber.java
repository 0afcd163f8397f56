/*
 * Listener type that adds separate error and value callbacks, each returning a boolean.
 */
package unnamed;

public interface ResultSubscriber<T> extends ResultListener<T> {
   boolean handleError(Throwable error);

   boolean handleValue(T value);
}
