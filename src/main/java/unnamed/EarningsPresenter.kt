package unnamed

import javax.inject.Inject

/**
 * View model of one earnings report (EarningsInfoFragment): the referral commission summary and
 * the fleet settings that decide which report rows show.
 */
class EarningsPresenter @Inject constructor() : AppViewModel() {

    fun getCommissionSummary(): CommissionSummary? = repository.getSubscription()

    /** The fleet takes cash payments, so the cash row shows. */
    fun isCashPaymentEnabled(): Boolean = repository.isActive()

    /** The fleet charges a transaction fee, so its row shows. */
    fun isTransactionFeeEnabled(): Boolean = repository.isRegistrationOpen()

    /** The fleet deducts from drivers' earnings, so the deductions row shows. */
    fun isDeductionsEnabled(): Boolean = repository.isPaused()
}
