package unnamed

import java.io.Serializable

/**
 * The driver's credit wallet: its balance and the top-up limits, each an amount in a currency. A data
 * class: an empty one (no wallet loaded yet) has hashCode 0, which the wallet screens take as "fetch it".
 */
data class CreditWalletBalance(
    var creditWallet: CreditWallet? = null,
    var minimum: CreditWallet? = null,
    var maximum: CreditWallet? = null,
) : Serializable
