package unnamed

import java.io.Serializable

class ReferralSetting : Serializable {
    var enable: Boolean = false
}
