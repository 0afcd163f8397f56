/*
 * Models an API error payload that Gson fills from a JSON body and that can also be thrown. The
 * companion's mapError turns Retrofit HTTP failures into this type so callers can read the
 * server's message.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.Serializable

data class APIErrorResponse(
        @SerializedName(value = "message", alternate = ["error"])
        var error: String = "",
        var code:String = "",
        var details: String = ""
): Throwable(), Serializable {
    companion object {
        /**
         * Turns HTTP 400/404 error bodies into an [APIErrorResponse] and maps 401/403 to "invalid_request";
         * any other throwable is returned unchanged.
         */
        fun mapError(throwable: Throwable): Throwable {
            if (throwable !is HttpException)
                return throwable

            when (throwable.code()) {
                400, 404 -> {
                    // Without an error body there is nothing to parse, so the original
                    // HttpException is returned.
                    val responseBody: ResponseBody = throwable.response()?.errorBody() ?: return throwable
                    return try {
                        // string() consumes the body, so it can be read only once. initCause links
                        // the parsed error back to the HTTP exception it came from.
                        Gson().fromJson(responseBody.string(), APIErrorResponse::class.java)?.apply {
                            initCause(throwable)
                        } ?: throwable
                    } catch (e: Exception) {
                        throwable
                    }
                }

                401, 403 -> return APIErrorResponse("invalid_request")

                else -> return throwable
            }
        }
    }


}
