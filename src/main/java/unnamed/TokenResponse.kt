package unnamed

import com.google.gson.annotations.SerializedName

/** Answer of {API}/oauth/app/token (OAuth 2 token response). */
class TokenResponse {
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null

    @SerializedName("expires_in")
    var expiresIn: Long? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null
}
