package unnamed

import java.io.Serializable

/** The fleet's no-show setting (FleetInfoDao keeps it as JSON). */
class NoShowSetting : Serializable {
    /** Drivers may report a passenger no-show. */
    var isActive: Boolean = false
    /** The no-show button only appears after the waiting countdown. */
    var applyCountDown: Boolean = false
}
