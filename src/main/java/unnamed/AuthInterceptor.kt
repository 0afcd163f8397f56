package unnamed

import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <access_token>" from the stored answer of {API}/oauth/app/token to
 * every request except the token request itself and requests that already carry Authorization.
 * Without a stored token the request goes out as it is; the server's invalid_request answer makes
 * RemoteDataSource.retryIO fetch a token and retry.
 */
class AuthInterceptor(private val dbSource: DatabaseSource) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.encodedPath.contains("/oauth/") || request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        val token = dbSource.oauthToken?.let {
            try {
                Gson().fromJson(it, TokenResponse::class.java)?.accessToken
            } catch (e: Exception) {
                null
            }
        }
        if (token.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
