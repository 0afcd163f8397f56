package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReferralViewModel @Inject constructor() : AppViewModel() {
    val updateKeyResult = SingleLiveEvent<ReferralCodeData>()
    val shareContentResult = SingleLiveEvent<ReferralShareData>()
    val editCodeResult = SingleLiveEvent<ReferralError>()
    val editCodeErrorResult = SingleLiveEvent<ReferralError>()


    /** The fleet's referral domain, the base of the share link and the QR code. */
    fun getReferralCode(): String? {
        return repository.localDataSource.authority
    }

    fun getReferralInfo(): ReferralCodeData? {
        return repository.getProfile()
    }

    fun getAccessToken(): String? {
        return this.repository.getUserId()
    }

    fun getPassengerProfile(): DriverProfile? {
        return this.repository.getCache()
    }

    fun getAvailableCodes(): Array<String?>? {
        return repository.getZoneNames()
    }

    fun getUserName(): String? {
        return repository.getServerName()
    }

    fun getActivePackage(): CommissionSummary? {
        return repository.getSubscription()
    }

    /**
     * Sends the code as the "code" query. On success the returned code is saved as a valid, edited
     * profile (no further change) before observers are told.
     */
    fun requestEditReferralCode(code: String) {
        showLoading()
        val queries = HashMap<String, Any>()
        queries["code"] = code
        launchRequest(
            viewModelScope,
            request = {
                repository.fetchCurrencies(codes = queries)
            },
            onSuccess = {
                hideLoading()
                repository.saveProfile(ReferralCodeData(code = it.code, isValid = true, edited = true))
                editCodeResult.value = it
            },
            onError = {
                if (it is APIErrorResponse) {
                    editCodeErrorResult.value = ReferralError(it.code)
                } else {
                    clearError()
                }
            }
        )
    }

    fun requestShareContent(code: String) {
        showLoading()
        // Sharing needs the passenger's promo code; without it nothing is requested
        val promoCode = repository.getSubscription()?.firstPackage?.passenger?.promoCode ?: run {
            hideLoading()
            return
        }
        // Hides loading before publishing, so observers see the share data after the spinner is
        // gone.
        val handler: (ReferralShareData) -> Unit = {
            hideLoading()
            shareContentResult.value = it
        }
        val handler2: (Throwable) -> Unit = {
            clearError()
        }
        launchRequest(
            viewModelScope,
            request = {
                repository.login(
                    code = repository.getLanguageCode(),
                    provider = promoCode,
                    key = code,
                    username = repository.getUserId()
                )
            },
            onSuccess = handler,
            onError = handler2
        )
    }

    /**
     * Sends an empty parameter map. On success it saves again whichever code is stored at that
     * moment, marked valid and kept (edited: no further change).
     */
    fun requestUpdateReferralKey() {
        showLoading()
        launchRequest(
            viewModelScope,
            request = {
                val params = java.util.HashMap<String, Any>()
                repository.submitRating(
                    subscription = params,
                    authToken = repository.getUserId()
                )
            },
            onSuccess = {
                hideLoading()
                repository.saveProfile(
                    ReferralCodeData(
                        code = getReferralInfo()?.code,
                        isValid = true,
                        edited = true
                    )
                )
                updateKeyResult.value = repository.getProfile()
            },
            onError = {
                clearError()
            }
        )
    }
}
