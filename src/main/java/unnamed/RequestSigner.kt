/*
 * Signs a request with HMAC-SHA1 over the path, a '?' and the query, and returns URL-safe Base64
 * with no line breaks. The constructor decodes the key into a companion field, so every instance
 * signs with the most recently constructed key.
 */
package unnamed

import android.util.Base64
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class RequestSigner(keyString: String) {
    init {
        // the key arrives in URL-safe Base64
        key = Base64.decode(keyString.replace('-', '+').replace('_', '/').toByteArray(), Base64.DEFAULT)
    }

    fun sign(path: String, query: String): String {
        val data = path + "?" + query
        var mac: Mac? = null
        val signingKey = SecretKeySpec(key, "HmacSHA1")
        try {
            mac = Mac.getInstance("HmacSHA1")
            mac!!.init(signingKey)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        var rawHmac = ByteArray(0)
        // If getInstance threw, mac stays null and the zero-length array encodes to an empty
        // signature.
        if (mac != null) {
            rawHmac = mac.doFinal(data.toByteArray())
        }
        return (Base64.encode(rawHmac, Base64.NO_WRAP)).toString(Charsets.UTF_8).replace('+', '-').replace('/', '_')
    }

    companion object {
        lateinit var key: ByteArray
    }
}
