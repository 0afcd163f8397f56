package unnamed

import java.io.Serializable

/** The fleet's referral programme: whether it is active and what a referred passenger gets. */
class CommissionSummary : Serializable {
    var isActive: Boolean? = null
    var firstPackage: FirstPackage? = null

    /** The referral incentive payout to drivers; null when the fleet does not pay drivers. */
    @JvmField
    var distributeIncentiveToDriver: DistributeIncentive? = null

    fun getDistributeIncentiveToDriver(): DistributeIncentive? = distributeIncentiveToDriver

    fun isDistributeIncentiveToDriver(): Boolean = distributeIncentiveToDriver != null

    /** The current payout period; endDate is the server's ISO date. */
    class DistributeIncentive : Serializable {
        @JvmField
        var endDate: String? = null

        fun getEndDate(): String? = endDate
    }

    class FirstPackage : Serializable {
        var passenger: PassengerReward? = null
    }

    class PassengerReward : Serializable {
        var type: String? = null
        var promoCode: String? = null
        var valueByCurrencies: List<CreditWallet>? = null
    }
}
