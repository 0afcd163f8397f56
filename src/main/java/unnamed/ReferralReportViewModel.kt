package unnamed

import javax.inject.Inject

/** The referral report period picker: who the report is for and how times are shown. */
class ReferralReportViewModel @Inject constructor() : AppViewModel() {

    fun is24HourFormat(): Boolean = repository.isFlagSet()

    /** The fleet the report is asked from. */
    fun getDriverId(): String? = repository.getHeaderMap()["fleetId"]

    /** The driver's referral code the report is filtered by. */
    fun getCompanyId(): String? = repository.getProfile()?.code

    /** The fleet's referral programme, with its driver incentive payout. */
    fun getCommissionSummary(): CommissionSummary? = repository.getSubscription()
}
