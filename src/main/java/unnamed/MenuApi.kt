package unnamed

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/** Menu service ({MENU} = DatabaseSource.getProviderKey()), authorised with "Token <key>". */
interface MenuApi {
    /** GET {MENU}/menu/{id}?currencyISO=... */
    @GET
    suspend fun getMenu(
        @Url url: String,
        @Query("currencyISO") currencyISO: String,
        @Header("Authorization") authorization: String,
        @Header("Accept-Language") language: String
    ): JsonElement

    /** POST {MENU}/item/get_items_output_data */
    @POST
    suspend fun getItemsOutputData(
        @Url url: String,
        @Body params: HashMap<String, Any>,
        @Header("Authorization") authorization: String,
        @Header("Accept-Language") language: String
    ): JsonElement
}
