/*
 * Holds a payment card's stored fields as a serializable value whose identity rests on one token.
 * Both equals and hashCode use crossToken when the private cross-zone flag is set and localToken
 * otherwise. The public isCrossZone() also counts any card with a non-empty crossToken, but
 * identity checks read only the flag itself.
 */
package unnamed

import android.text.TextUtils
import java.io.Serializable

data class CreditCard(
    var cardHolder: String? = null,
    var cardMask: String? = null,
    var expiredDate: String? = null,
    var cvv: String? = null,
    var postalCode: String? = null,
    var qrcodeImageUrl: String? = null,
    var _id: String? = null,
    var crossToken: String? = null,
    var localFleetId: String? = null,
    var localToken: String? = null,
    var cardType: String? = null,
    var privateKeys: String? = null,
    var gateway: String? = null,
    var clientId: String? = null,
    var chargeCode: String? = null,
    var isDefault: Boolean = false,
    private var isCrossZone: Boolean = false,
    var action: Int = 0,
    var type: Int = 0,
    var logo: String? = null,
    var parameter: String? = null,
    var isSupportMethod: Boolean = false) : Serializable {
    // A card also counts as cross-zone when it carries a cross-zone token
    fun isCrossZone(): Boolean = isCrossZone || !TextUtils.isEmpty(crossToken)

    /**
     * Only this card's flag picks the token, and the other card's flag is not consulted. Two cards
     * with the flag unset and localToken "a" are equal even if cardMask differs. Two cards whose
     * compared tokens are both null are also equal.
     */
    override  fun equals(other: Any?): Boolean {
        return if (other is CreditCard) {
            when {
                isCrossZone -> crossToken == other.crossToken
                else -> localToken == other.localToken
            }
        } else false
    }

    /** Hashes the token that equals compares, so equal cards share a hash code. */
    override fun hashCode(): Int {
        return (if (isCrossZone) crossToken else localToken)?.hashCode() ?: 0
    }

    /**
     * Lists every constructor property in declaration order, including cvv and privateKeys.
     */
    override fun toString(): String {
        return "CreditCard(cardHolder=$cardHolder, cardMask=$cardMask, expiredDate=$expiredDate, cvv=$cvv, postalCode=$postalCode, qrcodeImageUrl=$qrcodeImageUrl, _id=$_id, crossToken=$crossToken, localFleetId=$localFleetId, localToken=$localToken, cardType=$cardType, privateKeys=$privateKeys, gateway=$gateway, clientId=$clientId, chargeCode=$chargeCode, isDefault=$isDefault, isCrossZone=$isCrossZone, action=$action, type=$type, logo=$logo, parameter=$parameter, isSupportMethod=$isSupportMethod)"
    }


    /**
     * Integer codes kept beside the class; nothing in the class reads them.
     */
    companion object {
        const val ACTION_CANCEL = -1
        const val ACTION_ADD = 0
        const val ACTION_UPDATE = 1
        const val ACTION_DELETE = 2
        const val ACTION_DEFAULT = 3
        const val PERSONAL = 0
        const val CORPORATE = 1
        const val CASH = 2
        const val DIRECT_BILLING = 3
        const val FLEET_CARD = 4
        const val PRE_PAID = 5
        const val WALLET = 6
    }
}
