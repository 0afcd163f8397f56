package unnamed

import java.io.Serializable

/** The fleet's SMS marketing setting (FleetInfoDao keeps it as JSON). */
class SmsMarketing : Serializable
