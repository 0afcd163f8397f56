package unnamed

import javax.inject.Inject

/** Intercity schedule and its date calendar. */
class ScheduleViewModel @Inject constructor() : AppViewModel() {
    /** How many days ahead a trip can be scheduled (the fleet's maximum book-ahead). */
    fun maxBookAheadDays(): Int = repository.getLastUpdated().toInt()
}
