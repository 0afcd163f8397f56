package unnamed

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Presenter of the trip offer screen (DispatchFragment): reads the offer and the fleet's display
 * settings from the local store, and answers the offer (received, accept, deny) over the socket.
 */
class DispatchViewModel @Inject constructor() : AppViewModel() {

    /** Posted after a reservation is accepted; DispatchFragment.confirmBook receives it. */
    private val driverStatus = SingleLiveEvent<Int>()
    /** Posted with the book id after an offer for now is accepted, to open the booking. */
    private val acceptedBookId = SingleLiveEvent<String>()
    /** The refusal code of an accept: 2 details changed, 3 or 4 cancelled, other taken. */
    private val errorCode = SingleLiveEvent<Int>()

    fun getDriverStatus(): LiveData<Int> = driverStatus

    fun getAcceptedBookId(): LiveData<String> = acceptedBookId

    fun getErrorCode(): LiveData<Int> = errorCode

    fun findBook(bookId: String?): Book? = if (bookId.isNullOrEmpty()) null else repository.findBook(bookId)

    /** The driver's operation status; 1 (available) draws the active driver icon. */
    fun getRemainingTime(): Int? = repository.errorCount

    /** Whether the destination is hidden for offers for now of this vehicle type. */
    fun isBookAssignedTo(vehicleType: String?): Boolean = repository.isRegisteredEmail(vehicleType)

    /** Whether the destination is hidden for reservations of this vehicle type. */
    fun isBookCancelled(vehicleType: String?): Boolean = repository.containsKey(vehicleType)

    /** Whether the fare is shown before the offer is accepted for this vehicle type. */
    fun isBookAccepted(vehicleType: String?): Boolean = repository.isDuplicate(vehicleType)

    /** Whether the payment method is hidden from the driver. */
    fun isOnDuty(): Boolean = repository.isWorking

    /** Whether the map may switch to the China map provider. */
    fun isWaitingForPassenger(): Boolean = repository.isSecure

    /** Whether times are shown in 24-hour format. */
    fun isDriverOnline(): Boolean = repository.isFlagSet

    /** The image server the passenger avatar path is appended to. */
    fun getDriverId(): String? = repository.serverName

    /** Whether the socket is connected, so an accept from the notification can go out now. */
    fun isJobInProgress(): Boolean = repository.isRemoteAvailable

    /** Whether the total without promotion is shown instead of the fare. */
    fun isConnected(): Boolean = repository.isConnected

    /** True only the first time, to show the tap-to-accept tooltip once. */
    fun isOnTrip(): Boolean = repository.isCompleted

    /** The fleet's distance unit, "mi" or "km". */
    fun getCurrentBookId(): String? = repository.title

    /** Minutes before pickup for the calendar reminder of an accepted reservation (as MarketPlaceDetailViewModel). */
    fun getReminderMinutes(): Int = repository.count

    fun clearBook(bookId: String) {
        repository.deleteBook(bookId)
    }

    private fun buildRequest(book: Book, location: Location?, countDown: Int?): JSONObject {
        val request = JSONObject()
        request.put("bookId", book.bookId)
        if (location != null) {
            // Longitude first, as in the other geo arrays sent to the server.
            request.put("geo", JSONArray().put(location.longitude).put(location.latitude))
        }
        if (countDown != null) request.put("countDown", countDown)
        return request
    }

    /** Tells the server the offer reached this device. */
    fun notifyBookReceived(book: Book, bookFrom: String?, location: Location?) {
        val request = buildRequest(book, location, null)
        request.put("bookFrom", bookFrom)
        launchRequest(viewModelScope, { repository.fetchStops(request) })
    }

    /** Declines the offer over the socket and drops it locally. */
    fun declineBook(book: Book, countDown: Int?) {
        val request = buildRequest(book, null, countDown)
        book.bookId?.let { repository.deleteBook(it) }
        launchRequest(viewModelScope, { repository.fetchOrders(request) })
    }

    /** Accepts the offer over the socket ("acceptPre" for a reservation, "accept" otherwise). */
    fun acceptJob(book: Book, location: Location, countDown: Int?) {
        val bookId = book.bookId ?: return
        val request = buildRequest(book, location, countDown)
        showLoading()
        launchRequest(viewModelScope, { repository.uploadFile(request, book.isReservation) }, { response: JobResponse ->
            hideLoading()
            if (response.returnCode == 1 || response.returnCode == 200) {
                if (book.isReservation) {
                    driverStatus.post(response.returnCode)
                } else {
                    repository.updateBookStatus(bookId, 3) // the accepted offer is the driver's booking now (booked)
                    acceptedBookId.post(bookId)
                }
            } else {
                repository.deleteBook(bookId)
                errorCode.post(response.returnCode)
            }
        }, { e: Throwable -> postError(e) })
    }
}
