package unnamed

import javax.inject.Inject

/** Settings screen: the vehicle in use and the driver's shift. */
class SettingViewModel @Inject constructor() : AppViewModel() {

    val vehicle: Vehicle? get() = repository.vehicle

    val shift: Shift? get() = repository.shift
}
