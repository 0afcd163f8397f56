/*
 * Holds the state behind a banking-information screen: it loads payout profile and withdrawal
 * data, uploads verification documents, updates or removes bank details, and saves address fields
 * to the profile. Each network action shows loading, calls the repository inside viewModelScope,
 * then hides loading and fires one SingleLiveEvent for the screen to observe. The address fields
 * and response are shared state. checkRequiredFields fills response, updateBankingInfo fills the
 * address fields only on success, and submitBankingInfo reads them, so it should follow a
 * successful update.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankingInfoViewModel @Inject constructor() : AppViewModel() {

    /**
     * Set only by a successful updateBankingInfo and sent by submitBankingInfo; null until then.
     */
    var address: String? = null
    var state: String? = null
    var zip: String? = null
    var city: String? = null
    var birthDay: String? = null
    var nric: String? = null
    /**
     * Response part of the last withdrawal fetch in checkRequiredFields; null if that fetch failed
     * or has not run.
     */
    var response: WithdrawalResponse.ResponseData? = null

    val bankingInfoData = SingleLiveEvent<WithdrawalResponse?>()
    val walletData = SingleLiveEvent<PayoutProfileResponse?>()
    val updateResult = SingleLiveEvent<SuggestedTripsResponse?>()
    val removeResult = SingleLiveEvent<Any?>()
    val uploadResult = SingleLiveEvent<UploadResult?>()

    fun processUpload(document: String?, addlDocument: String?) {
        showLoading()
        viewModelScope.launch {
            var firstResult: AccountStatus? = null
            var secondResult: AccountStatus? = null

            val params = HashMap<String, Any>()
            params["gateway"] = gateway

            // Empty, null or "-1" means no document was chosen, so no request is made and its file
            // id stays null.
            if (!document.isNullOrEmpty() && document != "-1") {
                try {
                    params["verificationDocument"] = document
                    // A thrown error is swallowed and leaves firstResult null, so the upload
                    // result simply lacks that id.
                    firstResult = repository.fetchAccountStatus(params)
                } catch (e: Throwable) { }
            }

            if (!addlDocument.isNullOrEmpty() && addlDocument != "-1") {
                try {
                    // The same map is reused, so this overwrites the first document's key while
                    // the gateway entry stays.
                    params["verificationDocument"] = addlDocument
                    secondResult = repository.fetchAccountStatus(params)
                } catch (e: Throwable) { }
            }

            val r1 = firstResult
            val r2 = secondResult

            withContext(Dispatchers.Main) {
                val result = UploadResult()

                // An id is copied only on return code 200; for example, a 500 reply leaves
                // documentFileId unset while the second upload can still succeed.
                if (r1 != null && r1.getReturnCode() == 200) {
                    result.documentFileId = r1.response?.fileId
                }

                if (r2 != null && r2.getReturnCode() == 200) {
                    result.addlDocumentFileId = r2.response?.fileId
                }

                hideLoading()
                uploadResult.postValue(result)
            }
        }
    }

    fun getSessionToken(flag: Boolean): String = repository.getRegionName(flag)

    fun removeBankingInfo() {
        showLoading()
        val params = HashMap<String, Any>()

        // On success the reply reaches removeResult; on failure clearError runs and
        // removeResult.call() notifies observers without a reply.
        UiUtils.networkBoundResource2(
            viewModelScope,
            { repository.fetchProgress(params) },
            { result ->
                hideLoading()
                removeResult.value = result
            }
        ) {
            clearError()
            removeResult.call()
        }
    }

    fun getBankingSettings() = repository.getCurrentLocation()

    fun getFleetSettings() = repository.getRouteInfo()

    /** The driver's profile, whose e-mail and phone prefill the form. */
    val bankingAccount: DriverProfile?
        get() = repository.getCache()

    fun getAppSettings() = repository.getPreferences()

    val gateway: String
        get() {
            // Uses the gateway of the "credit" card, or the fixed default when that card or its
            // gateway is missing.
            val card = repository.getCard("credit")
            return card?.gateway ?: "Stripe"
        }

    val paymentGateway: String
        get() {
            var gateway = "Stripe"
            val card = repository.getCard("Wallet")
            // An active wallet card wins unless its gateway is the excluded one. For example, an
            // inactive wallet card falls back to the credit card's gateway, and if that is null
            // the default stays.
            if (card != null && card.isActive && !"GCash".equals(card.gateway, ignoreCase = true)) {
                card.gateway?.let { gateway = it }
            } else {
                repository.getCard("credit")?.let {
                    it.gateway?.let { g -> gateway = g }
                }
            }
            return gateway
        }

    fun getCompanyName(): String {
        val list = repository.getRolesList()
        // Returns the second entry of the roles list, or an empty string when that entry is null.
        return list[1] ?: ""
    }

    fun updateBankingInfo(
        bankName: String,
        accName: String,
        branchNumber: String,
        accNumber: String,
        ssn: String,
        document: String,
        birthDay: String,
        address: String,
        zip: String,
        city: String,
        state: String,
        checkNumber: String,
        bankCode: String?,
        nric: String,
        phone: String,
        email: String,
        verificationDocument: String?,
        additionalDocument: String?
    ) {
        showLoading()
        // The stored documents are read here, but the request gets the given values.
        if (response != null) {
            if (verificationDocument == null) {
                response!!.bankInfo?.verificationDocument
            }
            if (additionalDocument == null) {
                response!!.bankInfo?.additionalDocument
            }
        }

        val params = RequestBodies.INSTANCE.buildBankAccountMap(
            repository.languageCode, bankName, accName, branchNumber,
            accNumber, ssn, document, birthDay, address, zip,
            city, state, checkNumber, bankCode, nric, phone, email,
            verificationDocument, additionalDocument
        )

        // On success the address fields are kept for submitBankingInfo before the reply is posted;
        // on failure they keep earlier values and updateResult.call() notifies observers.
        UiUtils.networkBoundResource2(
            viewModelScope,
            { repository.fetchSuggestedTrips(params) },
            { result ->
                this.address = address
                this.state = state
                this.zip = zip
                this.city = city
                this.birthDay = birthDay
                this.nric = nric
                hideLoading()
                updateResult.postValue(result)
            }
        ) {
            clearError()
            updateResult.call()
        }
    }

    fun submitBankingInfo() {
        // Sends the fields saved by the last successful updateBankingInfo; any not yet set are
        // passed as null.
        repository.updateProfile(address, state, zip, city, birthDay, nric)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // isActive is cleared before the check, so each time the flag is set, checkRequiredFields
        // runs on only one attach.
        if (isActive) {
            isActive = false
            checkRequiredFields()
        }
    }

    fun checkRequiredFields() {
        showLoading()
        val params = HashMap<String, Any>()
        // Uses paymentGateway, which prefers the wallet card, whereas processUpload uses the
        // credit card's gateway.
        params["gateway"] = paymentGateway
        params["fleetId"] = repository.languageCode
        params["appName"] = "sampletaxi_d"

        viewModelScope.launch {
            var statusResult: PayoutProfileResponse? = null
            var withdrawalResult: WithdrawalResponse? = null
            // Each request has its own try, so a failed status fetch does not stop the withdrawal
            // fetch; a failure leaves its value null.
            try {
                statusResult = repository.fetchBookingStatus(params)
            } catch (e: Throwable) { }
            try {
                withdrawalResult = repository.fetchWithdrawals(HashMap())
            } catch (e: Throwable) { }

            val s = statusResult
            val w = withdrawalResult

            withContext(Dispatchers.Main) {
                hideLoading()
                walletData.value = s
                // The withdrawal data is cached before notifying, so observers of bankingInfoData
                // already see response set.
                response = w?.response
                bankingInfoData.value = w
            }
        }
    }

}
