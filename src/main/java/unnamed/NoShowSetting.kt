package unnamed

import java.io.Serializable

/** The fleet's no-show setting (FleetInfoDao keeps it as JSON). */
class NoShowSetting : Serializable
