package unnamed

/** Answer of the book info request: the booking as the server has it. */
class BookResponse : BaseResponse() {
    var response: Book? = null
}
