package unnamed

/** Whether the driver has checked intercity routes and has requested routes (the trips page's intercity dot). */
data class BookingStatus(var checkScheduled: Boolean? = null, var checkRequested: Boolean? = null)
