package unnamed

/**
 * Discards every throwable with no logging or rethrow.
 */
internal object SilentErrorConsumer : ErrorConsumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
