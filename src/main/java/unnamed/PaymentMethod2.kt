package unnamed

import java.io.Serializable

/** A payment method the fleet offers (FleetInfoDao stores them in the PaymentMethod table). */
class PaymentMethod2 : Serializable {
    var type: String? = null
    var gateway: String? = null
    var isActive: Boolean = false
    var requireEmail: Boolean = false
    var requireName: Boolean = false
    var isZipCodeShow: Boolean = false
    var chargeExtraType: String? = null
    var chargeExtraAmount: Double = 0.0
    var supportedMethods: ArrayList<SupportedMethod>? = null
}
