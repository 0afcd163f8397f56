package unnamed

/** The passenger's shared location of a book changed (turned on or off, moved or timed out). */
class ShareLocationEvent(val bookId: String?)
