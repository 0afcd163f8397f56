package unnamed

/**
 * Settings of the map API client a view model builds in getApiConfig: city is true when the China
 * map services are used, then the session's auth token, language and user email, the client
 * identifier and the device id. clear() drops the session values when the view model is cleared.
 */
class AppConfig(
    val city: Boolean,
    authToken: String?,
    language: String?,
    userEmail: String?,
    val identify: String,
    deviceId: String
) {
    var authToken: String? = authToken
        private set
    var language: String? = language
        private set
    var userEmail: String? = userEmail
        private set
    var deviceId: String = deviceId
        private set

    fun clear() {
        authToken = null
        language = null
        userEmail = null
        deviceId = ""
    }
}
