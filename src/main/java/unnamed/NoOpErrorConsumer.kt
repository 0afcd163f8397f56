/*
 * RxJava error consumer that discards every throwable it receives.
 */
package unnamed

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
