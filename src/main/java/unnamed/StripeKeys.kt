package unnamed

import java.io.Serializable

/** Stripe publishable keys sent with the card list: the fleet's and the QUp account's. */
class StripeKeys : Serializable {
    var publicKey: String? = null
    var publicKeyQUp: String? = null
}
