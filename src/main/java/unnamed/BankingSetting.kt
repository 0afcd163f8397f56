package unnamed

import java.io.Serializable

/** Banking (payout) options of the fleet. */
class BankingSetting : Serializable {
    var enable: Boolean = false
    var allowDrvUpdateBanking: Boolean? = null
}
