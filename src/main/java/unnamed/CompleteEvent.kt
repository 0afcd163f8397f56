package unnamed

/** A booking was completed by the dispatcher ("complete"): its receipt. */
class CompleteEvent {
    var info: CompleteInfo? = null

    class CompleteInfo {
        var ticket: Receipt? = null
        var onShift: Boolean? = null
    }
}
