/*
 * Requests wallet balance data through the repository and posts the response to balanceState,
 * showing a loading state while the request runs.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class WalletBalanceViewModel @Inject constructor() : AppViewModel() {

    val balanceState = SingleLiveEvent<PayoutInfoResponse>()

    fun loadWalletBalance() {

        val zoneId = repository.category
        val currencyISO = repository.cachedCurrencies?.firstOrNull()?.iso

        showLoading()

        val request = hashMapOf<String, Any?>()
        // Only one key is sent: zoneId is used when set, currencyISO only when zoneId is missing,
        // and with neither the request map stays empty.
        when {
            !zoneId.isNullOrEmpty() -> request["zoneId"] = zoneId
            !currencyISO.isNullOrEmpty() -> request["currencyISO"] = currencyISO
            else -> clearError()
        }


        viewModelScope.launchRequest(
            request = { repository.submitReview(request) },
            onSuccess = {
                hideLoading()
                balanceState.value = it
            },
            onError = {
                clearError()
                balanceState.call()
            }
        )
    }
}
