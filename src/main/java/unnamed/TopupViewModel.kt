/*
 * Drives a top-up screen's wallet, card and payment requests, publishing each result as a one-shot
 * SingleLiveEvent that the screen observes through a getter or property. Most request methods call
 * showLoading, run a repository call in viewModelScope through UiUtils.launchRequest or
 * networkBoundResource2, then call hideLoading and set the response on their own event. Failures
 * go to clearError, and only loadDefaultValue and loadWalletBalance also invoke call() on their
 * event when a request fails. The remaining getters read repository state directly and start no
 * request.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupViewModel @Inject constructor() : AppViewModel() {

    /**
     * Each event is private and reachable only through its getter, or through a property for the
     * two results below.
     */
    private val gcashResult = SingleLiveEvent<TopUpResponse>()
    private val walletBalance = SingleLiveEvent<PayoutInfoResponse>()
    private val topUpResult = SingleLiveEvent<TopupDriverBalanceResponse>()
    private val deleteCardResult = SingleLiveEvent<DeleteCardResponse>()
    private val cardList = SingleLiveEvent<ListCardResponse>()
    private val defaultValues = SingleLiveEvent<ArrayList<DriverAppResponse.Item>>()

    val gcashResultObserver: SingleLiveEvent<TopUpResponse>
        get() = gcashResult

    val topUpResultObserver: SingleLiveEvent<TopupDriverBalanceResponse>
        get() = topUpResult

    fun getPaymentConfig(): DriverProfile? {
        return repository.getCache()
    }

    fun loadDefaultValue() {
        showLoading()
        UiUtils.launchRequest(
            coroutineScope = viewModelScope,
            request = {
                val languageCode = repository.getLanguageCode()
                repository.fetchCardDetails(languageCode)
            },
            onSuccess = {
                hideLoading()
                defaultValues.setValue(it.driverApp)
            },
            onError = {
                hideLoading()
                defaultValues.call()
            }
        )
    }

    fun getDefaultValues(): SingleLiveEvent<ArrayList<DriverAppResponse.Item>> {
        return defaultValues
    }

    fun loadWalletBalance() {
        // When category is null the method does nothing at all: no loading indicator, no request
        // and no event.
        if (repository.category != null) {
            showLoading()
            val map = HashMap<String, Any?>()
            // The map holds "zoneId" only for a non-null category, and is otherwise empty.
            repository.category?.let { map["zoneId"] = it }
            UiUtils.launchRequest(
                coroutineScope = viewModelScope,
                request = { repository.submitReview(map) },
                onSuccess = {
                    hideLoading()
                    walletBalance.setValue(it)
                },
                onError = {
                    clearError()
                    walletBalance.call()
                }
            )
        }
    }

    fun getWalletBalance(): SingleLiveEvent<PayoutInfoResponse> {
        return walletBalance
    }

    fun getWalletAccount(): PaymentMethod2? {
        return repository.getCard("Wallet")
    }

    fun isZoneSelected(): Boolean {
        return repository.isReady
    }

    /**
     * On failure topUpResult is never set, so observers of topUpResultObserver receive nothing for
     * a failed request.
     */
    fun topUp(topUpObject: JSONObject) {
        showLoading()
        UiUtils.launchRequest(
            coroutineScope = viewModelScope,
            request = { repository.fetchDeals(topUpObject) },
            onSuccess = { response ->
                hideLoading()
                topUpResult.setValue(response)
            },
            onError = { clearError() }
        )
    }

    fun topUpGCash(queries: HashMap<String, Any?>) {
        showLoading()
        UiUtils.launchRequest(
            coroutineScope = viewModelScope,
            request = { @Suppress("UNCHECKED_CAST") repository.fetchTokens(queries as HashMap<String, Any>) },
            onSuccess = {
                hideLoading()
                gcashResult.setValue(it)
            },
            onError = { clearError() }
        )
    }

    fun removeCard(cardId: String) {
        repository.removeMessage(cardId)
    }

    /**
     * A JSONException thrown by put propagates to the caller, and no request is launched in that
     * case.
     */
    @Throws(JSONException::class)
    fun deleteCards(jsonArray: JSONArray) {
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("listCard", jsonArray)
        UiUtils.launchRequest(
            coroutineScope = viewModelScope,
            request = { repository.fetchProfile(jsonObject) },
            onSuccess = { response ->
                hideLoading()
                deleteCardResult.setValue(response)
            },
            onError = { clearError() }
        )
    }

    fun resetState() {
        repository.clearBooks()
    }

    fun getDeleteCardResult(): SingleLiveEvent<DeleteCardResponse> {
        return deleteCardResult
    }

    fun getSelectedCurrency(): String? {
        return repository.currencyCode
    }

    fun loadCards(currency: String) {
        showLoading()
        val jsonObject = JSONObject()
        // The body stays empty without a zone; with currency "PHP" and category "z1" it becomes
        // {"currencyISO":"PHP","zoneId":"z1"}.
        if (isZoneSelected()) {
            jsonObject.put("currencyISO", currency)
            jsonObject.put("zoneId", repository.category)
        }
        // Besides onSuccess, storeResult hands the response's paymentClearanceHouses to
        // repository.saveCards.
        UiUtils.networkBoundResource2(
            coroutineScope = viewModelScope,
            request = { repository.fetchRideInfo(jsonObject) },
            onSuccess = { response ->
                hideLoading()
                cardList.setValue(response)
            },
                storeResult = { response: ListCardResponse ->
                repository.saveCards(response.paymentClearanceHouses)
            },
            onError = {
                clearError()
            }
        )
    }

    fun getCardList(): SingleLiveEvent<ListCardResponse> {
        return cardList
    }

    fun getPaymentMethods(): List<PaymentMethod2> {
        return repository.cards
    }

    /**
     * The lookup keys "credit" and "Wallet" are passed to getCard exactly as written, including
     * their differing case.
     */
    fun getCreditAccount(): PaymentMethod2? {
        return repository.getCard("credit")
    }
}
