/*
 * Backs the fare report detail screen with two requests: emailing a report for a date range, and
 * fetching one page of user transactions. Each builds its payload with `RequestBodies`, runs it
 * through `launchRequest` on `viewModelScope`, and publishes the outcome to a single-event
 * LiveData. The screen observes those through the getters. Three flag methods read straight from
 * the repository.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReportFareDetailViewModel @Inject constructor() : AppViewModel() {

    fun sendMailReport(
        emailSent: String,
        startDate: String,
        endDate: String,
        paymentType: Int,
        currency: String
    ) {
        showLoading()
        val body = RequestBodies.INSTANCE.buildPaymentEmailBody(
            emailSent, startDate, endDate, paymentType, currency
        )

        // On success the loading state is cleared and the email address is echoed back to
        // observers. Failures go to the exception event, then `clearError` is called.
        viewModelScope.launchRequest({
            repository.fetchStatus(body)
        }, {
            hideLoading()
            getEmailSentLiveData().setValue(emailSent)
        }, onError = { error ->
            getExceptionLiveData().setValue(error)
            clearError()
        })
    }

    /**
     * Property initializers run at construction, so these exist before any request method is
     * called even though they are declared below `sendMailReport`.
     */
    private val reportDetailResult = SingleLiveEvent<ReportResponse>()
    private val reportNotFoundResult = SingleLiveEvent<Any>()
    private val reportErrorResult = SingleLiveEvent<Any>()
    private val emailSentResult = SingleLiveEvent<String>()
    private val exceptionResult = SingleLiveEvent<Any>()

    fun getReportErrorLiveData() = reportErrorResult
    fun getReportDetailLiveData() = reportDetailResult

    fun getReportNotFoundLiveData() = reportNotFoundResult

    fun fetchReportDetail(
        startDate: String, endDate: String, fareType: Int, pageNumber: Int, pageSize: Int, currencyIso: String
    ) {
        val languageCode = repository.getLanguageCode()
        // `!!` throws at once if the repository has no user token, before any request is built.
        val token = repository.getUserToken()!!

        val query = RequestBodies.INSTANCE.buildUserTransactionsQuery(
            languageCode, token, startDate, endDate, fareType, pageNumber, pageSize, currencyIso
        )

        viewModelScope.launchRequest({
            repository.fetchFeedback(query)
        }, { response ->
            when (response.returnCode) {
                200 -> {
                    getReportDetailLiveData().setValue(response)
                }

                405 -> {
                    getReportNotFoundLiveData().setValue(response)
                }

                else -> {
                    getReportErrorLiveData().setValue(response)
                }
            }
        }, onError = { error ->
            getReportErrorLiveData().setValue(error)
            clearError()
        })
    }

    fun getExceptionLiveData() = exceptionResult

    fun getEmailSentLiveData() = emailSentResult

    fun isTipEnabled(): Boolean {
        return repository.isRegistrationOpen()
    }

    fun isCardEnabled(): Boolean {
        return repository.isPaused()
    }

    fun isCashEnabled(): Boolean {
        return repository.isFlagSet()
    }
}
