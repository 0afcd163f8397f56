package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * Presenter of the trip history (HistoryFragment and its receipt tabs): which tabs the fleet has,
 * and the driver's receipts a page at a time.
 */
class BookingPresenter @Inject constructor() : AppViewModel() {

    /**
     * A page of receipts of one booking type, for the tab of that type (the tabs load at once); null
     * when the request failed.
     */
    private val receiptEvents = HashMap<String, SingleLiveEvent<ReceiptResponse>>()

    fun receiptLiveData(typeBooking: String) = receiptEvents.getOrPut(typeBooking) { SingleLiveEvent() }

    fun getReceiptsResult(typeBooking: String): LiveData<ReceiptResponse> = receiptLiveData(typeBooking)

    @Suppress("UNCHECKED_CAST")
    fun getReceiptsError(): LiveData<Throwable> = errorLiveData as LiveData<Throwable>

    /**
     * Loads size receipts from offset; typeBooking is "transport", "intercity" or "delivery".
     */
    fun loadReceipts(offset: Int, size: Int, typeBooking: String) {
        val fleetId = repository.headerMap["fleetId"].orEmpty()
        val query = RequestBodies.INSTANCE.buildBookingsQuery(offset, repository.headerMap["userId"].orEmpty(), fleetId, size, typeBooking)
        launchRequest(viewModelScope, { repository.fetchTicketList(query) }, { response: ReceiptResponse ->
            receiptLiveData(typeBooking).post(response)
        }, { e: Throwable ->
            receiptLiveData(typeBooking).post(null)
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
