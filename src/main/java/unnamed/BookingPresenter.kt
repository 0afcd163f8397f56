package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * Presenter of the trip history (HistoryFragment and its receipt tabs): which tabs the fleet has,
 * and the driver's receipts a page at a time.
 */
class BookingPresenter @Inject constructor() : AppViewModel() {

    /** A page of receipts; null when the request failed. */
    val receiptLiveData = SingleLiveEvent<ReceiptResponse>()

    fun getReceiptsResult(): LiveData<ReceiptResponse> = receiptLiveData

    @Suppress("UNCHECKED_CAST")
    fun getReceiptsError(): LiveData<Throwable> = errorLiveData as LiveData<Throwable>

    /**
     * Loads size receipts from offset; typeBooking is "transport", "intercity" or "delivery".
     */
    fun loadReceipts(offset: Int, size: Int, typeBooking: String) {
        val fleetId = repository.headerMap["fleetId"].orEmpty()
        val query = RequestBodies.INSTANCE.buildBookingsQuery(offset, repository.headerMap["userId"].orEmpty(), fleetId, size, typeBooking)
        launchRequest(viewModelScope, { repository.fetchTicketList(query) }, { response: ReceiptResponse ->
            receiptLiveData.post(response)
        }, { e: Throwable ->
            postError(e)
        })
    }

    /** Whether times are shown in 24-hour format. */
    fun timeFormat(): Boolean = repository.isFlagSet

    /** How addresses are shortened (the fleet's address format). */
    fun getLocale(): Int = repository.itemCount

    /** The image server that relative image paths are appended to. */
    fun imageBaseUrl(): String? = repository.serverName

    fun isCityEnabled(): Boolean = repository.isCharging

    fun isIntercityEnabled(): Boolean = repository.isFirstRun

    fun isDeliveryEnabled(): Boolean = repository.isRefreshing
}
