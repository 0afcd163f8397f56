package unnamed

/** A booking sent wrapped under "info" (NotificationHandler.handleBookUpdate takes it or a bare Book). */
class BookWrapper {
    var info: Book? = null
}
