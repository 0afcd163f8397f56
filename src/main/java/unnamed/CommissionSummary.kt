package unnamed

import java.io.Serializable

/** The fleet's referral programme: whether it is active and what a referred passenger gets. */
class CommissionSummary : Serializable {
    var isActive: Boolean? = null
    var firstPackage: FirstPackage? = null

    class FirstPackage : Serializable {
        var passenger: PassengerReward? = null
    }

    class PassengerReward : Serializable {
        var type: String? = null
        var promoCode: String? = null
        var valueByCurrencies: List<CreditWallet>? = null
    }
}
