package unnamed

import java.io.Serializable

/** The driver's credit wallet: its balance and the top-up limits, each an amount in a currency. */
class CreditWalletBalance : Serializable {
    var creditWallet: CreditWallet? = null
    var minimum: CreditWallet? = null
    var maximum: CreditWallet? = null
}
