package unnamed

import java.io.Serializable

/** A booking changed (posted on the bus, or passed to MainActivity under "event"). */
class BookUpdateEvent(val book: Book?) : Serializable
