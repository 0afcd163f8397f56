package unnamed

import java.io.Serializable

/** Cash wallet options of the fleet: the wallet itself, transfer to credit, transfer to bank. */
class CashWalletSetting : Serializable {
    var enable: Boolean = false
    var cashToCredit: CashToCreditSettings? = null
    var cashToBank: CashToBankSettings? = null

    class CashToCreditSettings : Serializable {
        var enable: Boolean? = null
    }

    class CashToBankSettings : Serializable {
        var enable: Boolean? = null
    }
}
