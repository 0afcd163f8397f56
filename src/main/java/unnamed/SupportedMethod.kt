package unnamed

import java.io.Serializable

/** One method of a wallet gateway (MOLPay): its name, logo URL and gateway parameter. */
class SupportedMethod : Serializable {
    var name: String? = null
    var logo: String? = null
    var parameter: String? = null
}
