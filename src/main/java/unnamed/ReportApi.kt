package unnamed

import com.google.gson.JsonArray
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The report server's log endpoint. ReportManager posts the pending reports as one JSON array and
 * reads only the status code of the answer.
 */
interface ReportApi {

    @POST("api/v1/report/app-log")
    suspend fun sendStackTraces(@Body reports: JsonArray): Response<ResponseBody>

    companion object {
        /** Builds the service against the given base URL. */
        fun <T> create(urlString: String, service: Class<T>): T {
            val baseUrl = if (urlString.endsWith("/")) urlString else "$urlString/"
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service)
        }
    }
}
