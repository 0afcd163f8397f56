package unnamed

/** Bus event: a list finished loading, with the number of rows it holds. */
class ListLoadedEvent(val count: Int)
