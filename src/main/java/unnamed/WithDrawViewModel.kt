package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class WithDrawViewModel @Inject constructor() : AppViewModel() {

    fun getWalletInfo(): BankingSetting {
        return repository.getCurrentLocation()
    }


    fun withdraw(amount: Double, iso: String, destination: String) {
        showLoading()
        // Amount stays a Double and is sent with its currency ISO code; these keys are the
        // request's field names.
        val params = hashMapOf<String, Any>().also {
            it["amount"] = amount
            it["currencyISO"] = iso
            it["destination"] = destination
        }
        // Unlike success, finalize here clears the result and the error but does not hide loading.
        viewModelScope.launchRequest(
            request = {
                repository.fetchReceipts(params)
            },
            onSuccess = {
                hideLoading()
                withdrawResult.value = it
            },
            onError = {
                withdrawResult.call()
                clearError()
            }
        )
    }

    val withdrawResult = SingleLiveEvent<WithdrawResult>()
}
