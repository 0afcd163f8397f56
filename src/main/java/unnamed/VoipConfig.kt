package unnamed

/**
 * The session's VoIP network settings, in the order QUpVoipImpl reads them from the general
 * setting; VoipManager applies them to the core's NAT policy, IPv6 and transport.
 */
class VoipConfig(
    private val ipv6: Boolean,
    private val stun: Boolean,
    private val turn: Boolean,
    private val ice: Boolean,
    private val tls: Boolean,
    private val stunServer: String?,
    private val turnUser: String?,
    private val turnPassword: String?
) {
    fun ipv6Enabled(): Boolean = ipv6
    fun stunEnabled(): Boolean = stun
    fun turnEnabled(): Boolean = turn
    fun iceEnabled(): Boolean = ice
    fun tlsEnabled(): Boolean = tls
    fun stunServer(): String? = stunServer
    fun turnUser(): String? = turnUser
    fun turnPassword(): String? = turnPassword
}
