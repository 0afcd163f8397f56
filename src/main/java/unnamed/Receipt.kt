package unnamed

import androidx.annotation.StringRes
import com.mivitra.applecabs.driver.R
import java.util.Locale

/** Ticket of a completed booking (fields the data layer reads; ReceiptDao stores it as JSON). */
class Receipt {
    var bookId: String? = null
    var transactionStatus: String? = null
    var canceller: String? = null
    var isPending: Boolean = false
    var firstRqPaymentType: Int? = null
    var creditInfo: CreditCard? = null
    var deliveryInfo: DeliveryTask? = null
    var completedTime: String? = null
    var passengerAvatar: String? = null
    var psgName: String? = null
    var isVipPassenger: Boolean = false
    var currencyISO: String? = null
    var total: Double = 0.0
    var promoAmount: Double = 0.0
    var promoCustomerType: String? = null

    companion object {
        /**
         * Label of how the booking ended or was paid, from its transaction status (any case); an
         * unknown or null status reads as cash. The canceller picks no other label.
         */
        @JvmStatic
        @StringRes
        fun statusText(transactionStatus: String?, canceller: String?): Int =
            when (transactionStatus?.lowercase(Locale.US)) {
                "cash" -> R.string.cash
                "cashbysender" -> R.string.cash_on_pickup
                "cashbyrecipient" -> R.string.cash_on_delivery
                "credit" -> R.string.personal_card
                "paxwallet" -> R.string.wallet
                "tngewallet" -> R.string.tng_ewallet
                "prepaid" -> R.string.corporate_prepaid
                "corporatecard" -> R.string.corporate_card
                "mdispatchercard" -> R.string.partner_card
                "applepay" -> R.string.apple_pay
                "directbilling" -> R.string.direct_invoicing
                "creditcardexternal" -> R.string.credit_external
                "qrcode" -> R.string.qr_code
                "fleetcard" -> R.string.external_card
                "noshow" -> R.string.noshow
                "canceled" -> R.string.canceled
                "incident" -> R.string.incident
                else -> R.string.cash
            }
    }
}
