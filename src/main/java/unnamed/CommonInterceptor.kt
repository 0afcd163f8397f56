package unnamed

import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/** Headers every backend request carries: JSON accepted, the app's language and platform. */
class CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
            .header("platform", "android")
        return chain.proceed(builder.build())
    }
}
