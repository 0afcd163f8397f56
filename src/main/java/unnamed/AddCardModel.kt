package unnamed

import java.io.Serializable

/** What the add-card screen is opened with (extra "AddCardIntent"): the request type and the gateway to add through. */
class AddCardModel : Serializable {
    var type: Int = 0
    var gateway: GatewayConfig? = null
}
