package unnamed

import java.io.Serializable

/** The payment gateway a card is added through: its method, its Stripe keys and the zone. */
class GatewayConfig : Serializable {
    var gateway: PaymentMethod2? = null
    var stripe: StripeKeys? = null
    var zoneId: String? = null

    /** The Stripe publishable key; qUp picks the QUp account's key. */
    fun getKey(qUp: Boolean): String? = stripe?.let { if (qUp) it.publicKeyQUp else it.publicKey }
}
