package unnamed

/** The passenger changed the note of a booking. */
class NoteResponse {
    var bookId: String? = null
    var note: String? = null
}
