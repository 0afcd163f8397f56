package unnamed

/** Bus event: My trips should reload. */
class ReloadEvent
