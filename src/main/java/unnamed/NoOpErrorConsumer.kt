package unnamed

/**
 * Accepts any throwable and does nothing with it.
 */
internal object NoOpErrorConsumer : ErrorConsumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
