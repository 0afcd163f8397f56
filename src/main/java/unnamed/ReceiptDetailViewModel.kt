/*
 * Runs two repository requests in the view-model scope and reports their results through one-shot
 * events. One looks up charges for the selected menu items, and the other sends a receipt by
 * e-mail. Both go through UiUtils.launchRequest, and on failure each posts its error event and
 * then calls clearError.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReceiptDetailViewModel @Inject
constructor() : AppViewModel() {
    val receiptId: Int
        get() = repository.bookCount
    val receiptCurrency: String
        get() = repository.serverName
    val errorLiveData2 = SingleLiveEvent<Any>()
    val emailLiveData = SingleLiveEvent<String>()
    val menuDetailLiveData = SingleLiveEvent<ItemListResponse>()

    // The request parameters are the currency code and the selected items. On failure the detail
    // event still fires, without a response.
    fun loadMenuDetail(menuData: DeliveryTask.MenuData, currencyISO: String, zoneId: Int) {
        val params = HashMap<String, Any>()
        params["currency"] = currencyISO
        params["items"] = menuData.selectedItems
        UiUtils.launchRequest(
            cancellationJob = viewModelScope,
            action = { repository.fetchCharges(params) },
            onSuccess = { itemListResponse -> menuDetailLiveData.post(itemListResponse) },
            onError = {
                menuDetailLiveData.call()
                clearError()
            }
        )
    }

    val sendMailErrorLiveData: SingleLiveEvent<Any>
        get() = errorLiveData2

    val hasReceipt: Boolean
        get() = repository.isFlagSet

    // Shows the loading indicator first. Success hides it and posts back the address the receipt
    // was sent to.
    fun sendMailReceipt(email: String, bookId: String, zoneId: Int) {
        this@ReceiptDetailViewModel.showLoading()
        val query = RequestBodies.INSTANCE.buildEmailBookBody(email, bookId, zoneId)
        UiUtils.launchRequest(
            cancellationJob = viewModelScope,
            action = { repository.fetchStatus(query) },
            onSuccess = {
                hideLoading()
                emailLiveData.post(email)
            },
            onError = { error: Throwable ->
                errorLiveData2.post(error)
                clearError()
            }
        )
    }


}
