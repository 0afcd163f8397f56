/*
 * Loads a referral report for a ReferralReportModel and emails it to an address. The model is
 * stored by loadReportIfLoggedIn, and the fetch starts only later in onAttach, and only while
 * isActive is true. onAttach then resets that flag, so the fetch runs once per activation. Fetch
 * results are routed by returnCode into separate SingleLiveEvents, and sendMailReferralReport
 * sends the report using the stored profile's code.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import android.content.Context
import javax.inject.Inject

class ReferralReportDetailViewModel @Inject constructor() : AppViewModel() {

    private var clickIntent: ReferralReportModel? = null

    val reportResult = SingleLiveEvent<ReferralReportResponse>()
    val unauthorizedResult = SingleLiveEvent<Any?>()
    val errorResult = SingleLiveEvent<Any?>()
    val sendMailResult = SingleLiveEvent<String>()
    val errorSendMailResult = SingleLiveEvent<Any?>()

    fun isLoggedIn(): Boolean = repository.isFlagSet()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // isActive is cleared before the call, so a repeated attach does not refetch until the
        // flag is set again.
        if (isActive && clickIntent != null) {
            isActive = false
            callAPIGetReferralReport(clickIntent!!)
        }
    }

    /**
     * Only stores the model; nothing is fetched here.
     */
    fun loadReportIfLoggedIn(intentReferralReport: ReferralReportModel) {
        this.clickIntent = intentReferralReport
    }

    fun callAPIGetReferralReport(model: ReferralReportModel) {

        showLoading()
        model.run {

            // All seven fields must be non-null, and the query is built before the request starts.
            val query = RequestBodies.INSTANCE.buildFleetQuery(fleetId!!, code!!, startDate!!, endDate!!, start!!, number!!, currency!!)
            launchRequest(
                this@ReferralReportDetailViewModel.viewModelScope,
                request = {
                    repository.fetchPending(query)
                },
                onSuccess = {
                    hideLoading()
                    when(it.returnCode) {
                        // A response with returnCode 405 goes to unauthorizedResult and 200 goes
                        // to reportResult; any other code, such as 500, goes to errorResult.
                        405 -> {
                            unauthorizedResult.value = it
                        }
                        200 -> {
                            reportResult.value = it
                        }
                        else -> {
                            errorResult.value = it
                        }
                    }
                },
                onError = {
                    clearError()
                    errorResult.value = it
                }
            )
        }
    }

    fun sendMailReferralReport(mail: String, intentReferralReport: ReferralReportModel) {

        showLoading()
        // Requires a stored profile with a code; the !! throws otherwise.
        val userCode = repository.getProfile()!!.code!!
        intentReferralReport.run {
            val query = RequestBodies.INSTANCE.buildReferralEmailBody(userCode, mail, startDate!!, endDate!!, currency!!)
            // Success posts the address that was used; failure posts the error to
            // errorSendMailResult before clearing it.
            launchRequest(
                this@ReferralReportDetailViewModel.viewModelScope,
                request = {
                    repository.fetchStatus(query)
                },
                onSuccess = {
                    hideLoading()
                    sendMailResult.value = mail
                },
                onError = {
                    errorSendMailResult.value = it
                    clearError()
                }
            )
        }
    }
}
