package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The cash wallet screen's balance (get_wallet_info) and its transfer settings. */
class CashWalletPresenter @Inject constructor() : AppViewModel() {

    val cashWalletData = SingleLiveEvent<PayoutInfoResponse>()

    fun getCashWalletSetting(): CashWalletSetting = repository.getDeviceInfo()

    fun loadCashWallet() {
        showLoading()
        val request = hashMapOf<String, Any?>()
        val zoneId = repository.category
        val currencyISO = repository.cachedCurrencies?.firstOrNull()?.iso
        when {
            !zoneId.isNullOrEmpty() -> request["zoneId"] = zoneId
            !currencyISO.isNullOrEmpty() -> request["currencyISO"] = currencyISO
        }
        viewModelScope.launchRequest(
            request = { repository.submitReview(request) },
            onSuccess = {
                hideLoading()
                cashWalletData.value = it
            },
            onError = {
                clearError()
                cashWalletData.call()
            }
        )
    }
}
