package unnamed

/** The booking was given to another driver. */
class AssignedJobEvent {
    var info: AssignedJobInfo? = null

    class AssignedJobInfo {
        var bookId: String? = null
    }
}
