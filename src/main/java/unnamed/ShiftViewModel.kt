package unnamed

import javax.inject.Inject

/** The driver's saved shift. */
class ShiftViewModel @Inject constructor() : AppViewModel() {

    val shift: Shift? get() = repository.shift
}
