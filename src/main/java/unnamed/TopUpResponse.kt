package unnamed

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.io.Serializable
import java.lang.reflect.Type

/**
 * Answer of a wallet top-up (e.g. GCash): the return code and, in response, the third-party page to
 * open or the finished transaction.
 */
class TopUpResponse {
    var returnCode: Int = 0
    var response: ThirdPartyUrl? = null

    /** A third-party payment page (url, type) or the result of the payment. */
    class ThirdPartyUrl : Serializable {
        var url: String? = null
        var type: String? = null
        var transactionId: String? = null
        var message: String? = null
    }

    /** Reads "response" as an object, or as plain text holding the page URL. */
    class Adapter : JsonDeserializer<TopUpResponse> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TopUpResponse {
            val result = TopUpResponse()
            if (!json.isJsonObject) return result
            val body = json.asJsonObject
            if (body.has("returnCode") && !body["returnCode"].isJsonNull) {
                result.returnCode = body["returnCode"].asInt
            }
            val response = body["response"]
            if (response != null && !response.isJsonNull) {
                result.response = if (response.isJsonObject) {
                    Gson().fromJson(response, ThirdPartyUrl::class.java)
                } else {
                    ThirdPartyUrl().apply { url = response.asString }
                }
            }
            return result
        }
    }
}
