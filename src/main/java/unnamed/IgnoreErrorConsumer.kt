/*
 * A Throwable consumer that discards every error it receives.
 */
package unnamed

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {}
}
