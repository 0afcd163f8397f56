/*
 * RxJava error consumer that ignores each throwable, like NoOpErrorConsumer.
 */
package unnamed

import io.reactivex.functions.Consumer

internal object SilentErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
