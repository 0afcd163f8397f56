/*
 * Shared stateless action that does nothing, for callers that require a no-argument callback.
 */
package unnamed

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
