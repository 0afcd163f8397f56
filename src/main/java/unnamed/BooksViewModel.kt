/*
 * Drives the booking screens of the driver app. Each driver action (arrival, pickup, collecting
 * goods, delivery, drop-off, extra drop, no-show, cancel, complete) becomes a JSON or form request
 * sent through the repository. When the answer code means success, the stored book, trip and
 * delivery-stop status are updated, and a (bookId, status) pair is posted on bookUpdates or a
 * (bookId, stop order) pair on recipientUpdates. Unexpected codes and timeouts usually fall back
 * to checkStatus, which reads the book from the server again and then either saves it or deletes
 * it and posts a message. Receipts are cached per book along with a one-shot reload flag. onAttach
 * must supply the context before the drop-off paths or the status messages run.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import com.google.gson.Gson
import com.mivitra.applecabs.driver.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * As a javax.inject singleton there is one instance per injecting component, so the receipt cache,
 * the reload flag and selectedTripId are shared by every screen that injects it.
 */
@Singleton
class BooksViewModel @Inject constructor() : AppViewModel() {
    /**
     * Carries (bookId, status code) events. The codes posted are 3 after an arrival or a no-show
     * countdown, 4 after a pickup or an extra drop, 5 after a drop-off, 9 after a no-show, and -1
     * or -2 after a status check that kept the book.
     */
    private val bookUpdates = SingleLiveEvent<Pair<String, Int>>()

    /**
     * Set to true by markTicketReady; consumePendingFlag sets it back to false.
     */
    private val ticketReady = SingleLiveEvent<Boolean>()
    /**
     * Holds string resource ids. Only handleNoShowResult posts one, for answer code 2.
     */
    private val errorCodes = SingleLiveEvent<Int>()
    /**
     * Holds either a text for the driver or a number. The number is -1 when handleArrival gets no
     * location and -2 when a status check removed the book.
     */
    private val messages = SingleLiveEvent<Any>()
    /**
     * Carries (bookId, stop order) after a stop's status changes. The order is null when no stop
     * was given.
     */
    private val recipientUpdates = SingleLiveEvent<Pair<String, Int?>>()


    /**
     * This is the application context from onAttach. processDrop, processDropExtra and
     * handleStatusResponse read it, so as a lateinit property it must be set before any of them
     * runs.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context
    /**
     * Holds the most recent geocode-and-drop job from processDrop or processDropExtra, so that
     * onCleared can cancel it.
     */
    private var processingJob: Job? = null
    /**
     * Receipts keyed by book id. putReceipt and markTicketReady write to it; getBookCall and
     * getReceipt read it.
     */
    var receiptsByBook = HashMap<String, Receipt>()
    /**
     * putReceipt sets it, markTicketReady clears it, and consumePendingFlag returns it once and
     * then clears it.
     */
    private var reloadFlag = false

    /**
     * Reads one book from the server again and lets handleStatusResponse decide whether to keep,
     * update or drop it. reload only changes the code posted for a kept book: -2 instead of -1.
     * Other methods call this as their fallback when an action's answer code is unexpected or the
     * request timed out.
     */
    fun checkStatus(bookId: String, reload: Boolean = false) {
        val query = HashMap<String, Any>()
        query["bookId"] = bookId
        showLoading()
        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchRatings(query) }, { response: BookResponse ->
            hideLoading()
            handleStatusResponse(response, bookId, reload)
        }, onError = { e: Throwable -> postError(e) })
    }


    /** A failed request only ends the loading state. */
    private fun onError() {
        hideLoading()
    }

    /**
     * Passes the status to repository.setTimeout; handleNoShowResult makes the same call with 2
     * when the driver is off shift.
     */
    fun setDriverStatus(status: Int) {
        repository.setTimeout(status)
    }

    /**
     * The getter builds a new liveData on every read, so each read does its own lookup. The list
     * holds repository.getVersionName() when that is non-empty and is empty otherwise.
     */
    val phone: LiveData<ArrayList<String>>
        get() = liveData {
            val list = ArrayList<String>()
            val mobile = repository.getVersionName()
            val isNotAvailable = mobile == null || mobile.isEmpty()
            if (!isNotAvailable) {
                list.add(mobile.toString())
            }
            emit(list)
        }

    /**
     * Reports arrival at the pickup or at a delivery stop. The chatId is the book id plus the
     * current time in milliseconds, so book B1 gives "chat-B1-" followed by that number. This
     * makes each call's chatId differ from the earlier ones.
     */
    fun callArrived(book: Book, location: Location, recipient: DeliveryTask.Stop?, client: String) {
        val bookId = book.bookId!!
        val tripId = book.tripId
        updateDriverLocation(bookId, location)

        val request = JSONObject()
        val chatId = "chat-" + bookId + "-" + System.currentTimeMillis()
        request.put("bookId", bookId)
        request.put("tripId", tripId)
        request.put("chatId", chatId)
        request.put("client", client)
        // JSONObject.put with a null value removes the key, so a missing stop leaves "order" out
        // of the body; the same holds for a null tripId.
        request.put("order", recipient?.order)
        // Coordinates go as [longitude, latitude]. Every geo array in this class uses this order;
        // updateDriverLocation is the only one that sends latitude first.
        val geo = JSONArray()
        geo.put(location.getLongitude())
        geo.put(location.getLatitude())
        request.put("geo", geo)

        showLoading()

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchFlights(request) }, { response: BaseResponse ->
            hideLoading()
            // Any answer code other than 1 ends here, with loading already hidden and no event
            // posted.
            if (response.returnCode != 1) return@launchRequest
            // A null stop or a stop without a status counts as the pickup arrival: the book info
            // takes the no-show countdown from the answer, and status 3 is posted. Otherwise only
            // the stop with the matching order is marked arrived, and the stop event is posted.
            if (recipient?.status.isNullOrEmpty()) {
                val isAlreadyStart = tripId.isNullOrEmpty()
                val waiting = response.durationCountdownNoshow
                val startedTrip = tripId.isNullOrEmpty()
                // With a trip id this passes (false, countdown, true); without one it passes
                // (true, countdown, false).
                repository.updateBookInfo(bookId, isAlreadyStart, waiting, !startedTrip)
                bookUpdates.value = Pair(bookId, 3)
            } else {
                // The status is changed on the Book object passed in, and then the whole
                // deliveryInfo is saved for the book.
                val delivery = book.deliveryInfo
                delivery?.recipients?.forEach {
                    if (it.order == recipient?.order) {
                        it.status = "arrived"
                    }
                }
                repository.setBookStatus(bookId, book.deliveryInfo)
                recipientUpdates.value = Pair(bookId, recipient?.order)
            }

        }, onError = {
            onError()
        })
    }

    /**
     * Entry point for a drop at the current position. An extra destination that has not been
     * dropped is handled first; otherwise the final drop-off runs. An unknown book id does
     * nothing.
     */
    fun handleArrival(bookId: String, location: Location?) {
        if (location == null) {
            // -1 tells the messages observer that no location was available.
            messages.setValue(-1)
            return
        }

        val book = getBook(bookId)
        if (book != null) {
            // Only the first extra destination is checked, and an isDropped of null counts as not
            // dropped.
            if (book.extraDestination?.isNotEmpty() == true && book.extraDestination!![0].isDropped != true) {
                processDropExtra(bookId, location)
            } else {
                processDrop(bookId, location, book)
            }
        }
    }

    /**
     * Emits the cached receipt once when observed. It completes without emitting when no receipt
     * is cached for the book.
     */
    fun getBookCall(bookId: String): LiveData<Receipt> {
        return liveData {
            receiptsByBook[bookId]?.let { emit(it) }
        }
    }


    /**
     * Reports the pickup, including the distance covered on the way (OTWdistance) from the stored
     * tracking. On code 1 the book moves to status 4, its trip to IN_TRANSIT, and the location is
     * stored. Any other code, or a timeout, reads the book again through checkStatus; other errors
     * only end loading.
     */
    fun callPickup(book: Book, location: Location) {
        val bookId = book.bookId!!
        val tripId = book.tripId

        updateDriverLocation(bookId, location)

        val tracking = repository.getBookTitle(bookId)

        val data = JSONObject()
        data.put("bookId", bookId)
        data.put("tripId", tripId)
        val geo = JSONArray()
        geo.put(location.getLongitude())
        geo.put(location.getLatitude())
        data.put("geo", geo)
        data.put("OTWdistance", tracking.distance)

        showLoading()

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchReports(data) }, { response ->
            if (response.returnCode == 1) {
                // Loading is hidden only on code 1. On the other path checkStatus shows it again
                // and hides it when its own answer arrives.
                hideLoading()
                repository.updateBookStatus(bookId, 4)
                if (!tripId.isNullOrEmpty()) {
                    repository.updateTripStatus(tripId, Trip.TripStatus.IN_TRANSIT)
                }
                repository.updateLocation(location, bookId)
                bookUpdates.value = Pair(bookId, 4)
            } else {
                checkStatus(bookId)
            }
        }, onError = { e: Throwable -> if (e is TimeoutException) checkStatus(bookId) else onError() })
    }

    /**
     * Emits whatever networkBoundResource returns, which may be null. The number goes to
     * repository.sendSms only when the answer has one.
     */
    fun getRouteInfo(lat: Double, lng: Double): LiveData<SOSNumberResponse?> {
        return liveData {
            // The emergency number of the driver's area; it is kept for the SOS dialog.
            val request = JSONObject().put("geo", JSONArray().put(lng).put(lat))
            val response = networkBoundResource { repository.getSosNumber(request) }
            response?.SOSPhoneNumber?.let { repository.sendSms(it) }
            emit(response)
        }
    }

    /**
     * Last step of processDrop. The current fix and the tracked distance are written into the
     * resolved destination, which Gson turns into the body, together with the directions distance
     * (distanceGG) and the book and trip ids. The GPS tracking log is written after the answer is
     * handled, whatever its code was.
     */
    private fun callProcessDropOff(
        bookId: String,
        distanceGG: Double,
        location: Location,
        pickup: BookingLocation,
        destination: BookingLocation,
        tripId: String?
    ) {
        val tracking = repository.getBookDetails(bookId)
        // geoGps is overwritten with the current fix as [longitude, latitude], whatever the
        // geocoder returned.
        destination.geoGps = doubleArrayOf(location.longitude, location.latitude)
        destination.distanceTour = tracking.distance
        // Gson serialises the whole BookingLocation, so each field it writes becomes a request
        // field next to the ones added below.
        val data = JSONObject(Gson().toJson(destination))
        data.put("distanceGG", distanceGG)
        data.put("bookId", bookId)
        data.put("tripId", tripId)

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.dropOff(data) }, { response: ApiResponse ->
            hideLoading()
            handleDropOffResult(bookId, response, tripId)

            logGpsTracking(
                pickup.latLngString,
                destination.latLngString,
                tracking.locations,
                tracking.distance,
                bookId
            )
        }, onError = { e: Throwable -> if (e is TimeoutException) checkStatus(bookId) else onError() })
    }

    /**
     * Posts the resolved place of the extra destination with the book id. On success
     * handleDropExtraResult marks the first extra stop dropped.
     */
    private fun callProcessDropOffExtra(bookId: String, place: BookingLocation) {
        val data = JSONObject(Gson().toJson(place))
        data.put("bookId", bookId)

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchPayouts(data) }, { response: DropExtraResponse ->
            hideLoading()
            handleDropExtraResult(bookId, response)
        }, onError = { e: Throwable -> if (e is TimeoutException) checkStatus(bookId) else onError() })
    }

    /**
     * Same as collectGoods with client "buyer", which moves the book to status 15 instead of 14.
     */
    fun collectGoodsByBuyer(book: Book, location: Location, recipient: DeliveryTask.Stop?) {
        collectGoods(book, location, recipient, "buyer")
    }

    /**
     * Reports goods collected, with the goods photo URLs saved by uploadPhotos when there are any.
     * On code 1 a buyer collection sets status 15. Any other client sets 14 and marks every
     * recipient booked, not only the given stop. Other codes and timeouts fall back to
     * checkStatus.
     */
    fun collectGoods(book: Book, location: Location, recipient: DeliveryTask.Stop?, client: String) {
        val bookId = book.bookId!!


        val request = JSONObject()
        val geo = JSONArray()
        val order = recipient?.order
        request.put("bookId", bookId)
        request.put("order", order)
        request.put("client", client)

        geo.put(location.longitude)
        geo.put(location.latitude)
        request.put("geo", geo)
        // When the book has no goods photos, the photos key is left out entirely rather than sent
        // empty.
        if (!book.goodPhotos.isNullOrEmpty()) {
            val photos = JSONArray()
            book.goodPhotos?.forEach {
                photos.put(it)
            }

            request.put("photos", photos)
        }

        // The location update is launched on its own coroutine; it neither waits for the collect
        // request nor affects it.
        updateDriverLocation(bookId, location)

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchServices(request) }, { response ->
            if (response.returnCode == 1) {
                // The client string is compared exactly, so only "buyer" takes the status 15
                // branch.
                if (client == "buyer") {
                    repository.updateBookStatus(bookId, 15)
                } else {
                    repository.updateBookStatus(bookId, 14)
                    book.deliveryInfo?.recipients?.forEach {
                        it.status = "booked"
                    }
                    repository.setBookStatus(bookId, book.deliveryInfo)
                }
                recipientUpdates.value = Pair(bookId, recipient?.order)
            } else checkStatus(bookId)
        }, onError = { e: Throwable ->
            if (e is TimeoutException) checkStatus(bookId) else onError()
        })
    }

    /**
     * Reports delivery at a stop with the delivery photos. On code 1 the matching stop becomes
     * delivered, the book info is reset to (false, null, false), the stops are saved and the GPS
     * log is written. Other codes post nothing, and errors only end loading.
     */
    fun deliver(book: Book, location: Location, recipient: DeliveryTask.Stop?) {
        val bookId = book.bookId!!

        val request = JSONObject()
        val geo = JSONArray()
        val order = recipient?.order
        request.put("bookId", bookId)
        request.put("order", order)

        geo.put(location.longitude)
        geo.put(location.latitude)
        request.put("geo", geo)
        if (!book.deliveryPhotos.isNullOrEmpty()) {
            val photos = JSONArray()
            book.deliveryPhotos?.forEach {
                photos.put(it)
            }

            request.put("photos", photos)
        }

        updateDriverLocation(bookId, location)

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchNotifications(request) }, { response ->
            if (response.returnCode == 1) {
                book.deliveryInfo?.recipients?.forEach {
                    if (it.order == recipient?.order) {
                        it.status = "delivered"
                    }
                }

                repository.updateBookInfo(bookId, false, null, false)
                repository.setBookStatus(bookId, book.deliveryInfo)
                recipientUpdates.value = Pair(bookId, recipient?.order)

                // The tracking is read after the status updates, and the log uses the book's own
                // pickup and destination coordinate strings.
                val tracking = repository.getBookDetails(bookId)

                //tracking log
                logGpsTracking(
                    book.pickup?.latLngString,
                    book.destination?.latLngString,
                    tracking.locations, tracking.distance, bookId
                )
            }

        }, onError = { onError() })
    }

    /**
     * With a null destination the LiveData never emits and no request is made. Otherwise
     * changeDestination emits the accepted destination, or null.
     */
    fun confirmChangeDes(destination: BookingLocation?, bookId: String?): LiveData<BookingLocation?> {
        return liveData {
            if (destination != null) {
                showLoading()
                changeDestination(this, destination, bookId)
            }
        }
    }

    /**
     * A null book id, or a book that is not stored, ends with null and makes no request. Otherwise
     * the destination is sent with the book and fleet ids, and on code 1 the stored book takes the
     * new destination before it is emitted.
     */
    suspend fun changeDestination(scope: LiveDataScope<BookingLocation?>, destination: BookingLocation?, bookId: String?) {
        if (bookId == null) { hideLoading(); scope.emit(null); return }
        val book = getBook(bookId) ?: run { hideLoading(); scope.emit(null); return }
        val request = JSONObject(Gson().toJson(destination))
        request.put("bookId", bookId)
        request.put("fleetId", book.fleetId)

        val response = networkBoundResource { repository.updateExtraDestination(request) }
        hideLoading()
        if (response != null && response.returnCode == 1) {
            repository.updateBookState(bookId, destination)
            scope.emit(destination)
        } else {
            // Null tells the observer that the change was refused
            scope.emit(null)
        }
    }

    /**
     * pricingType 1 goes through repository.cancelBook and any other value through
     * repository.fetchUserSettings. Either way the answer is ignored and only loading is hidden.
     */
    fun cancel(bookId: String, pricingType: Int) {
        val request = JSONObject()
        request.put("bookId", bookId)

        showLoading()
        CoroutineScope(Dispatchers.IO).launchRequest({
            if (pricingType == 1) {
                repository.cancelBook(request)
            } else {
                repository.fetchUserSettings(request)
            }
        }, { hideLoading() }, onError = { onError() })
    }


    fun complete(queries: JSONObject) {
        showLoading()

        // A null answer is not posted on the bus; either way loading ends first.
        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchUserId(queries) }, { answer -> hideLoading(); answer?.let { bus.post(it) } }, onError = { onError() })
    }

    /** The payment screen hears the complete answer (WalletResponse) on the bus. */
    @Inject
    lateinit var bus: com.squareup.otto.Bus

    /**
     * The request runs inside the liveData block, so it starts once the LiveData has an active
     * observer. With code 1 and status "delivering", only the matching stop becomes completed and
     * is saved. Any other status deletes the whole book. Both branches emit (bookId, stop order).
     * Other codes emit nothing, and a thrown error only ends loading.
     */
    fun completeDelivery(
        book: Book,
        queries: JSONObject,
        recipient: DeliveryTask.Stop?
    ): LiveData<Pair<String, Int?>> {
        return liveData {
            showLoading()
            try {
                val response = repository.completeDelivery(queries)
                hideLoading()
                if (response.code == 1) {
                    val bookId = book.bookId!!
                    when (response.status) {
                        "delivering" -> {
                            book.deliveryInfo?.recipients?.forEach {
                                if (it.order == recipient?.order) {
                                    it.status = "completed"
                                }
                            }
                            repository.setBookStatus(bookId, book.deliveryInfo)
                            emit(Pair(bookId, recipient?.order))
                        }

                        else -> {
                            repository.deleteBook(bookId)
                            emit(Pair(bookId, recipient?.order))
                        }
                    }
                }
            } catch (error: Throwable) {
                onError()
            }
        }
    }

    /**
     * Sends the payment fields exactly as given, without handling the answer or errors. Null
     * arguments are removed by JSONObject.put and are absent from the body.
     */
    fun otherMethod(
        bookId: String?,
        psgId: String?,
        errorCode: Int,
        totalAmount: String?,
        preAuthAmount: String?,
        clientSecret: String? = null,
        url: String? = null,
        type: String? = null
    ) {
        val data = JSONObject()
        data.put("bookId", bookId)
        data.put("psgId", psgId)
        data.put("errorCode", errorCode)
        data.put("totalAmount", totalAmount)
        data.put("preAuthAmount", preAuthAmount)
        data.put("clientSecret", clientSecret)
        data.put("url", url)
        data.put("type", type)
        CoroutineScope(Dispatchers.IO).launchRequest({ repository.otherMethod(data) })
    }

    /**
     * Reads and clears the reload flag in one step and also resets ticketReady to false. A second
     * call therefore returns false until putReceipt sets the flag again.
     */
    fun consumePendingFlag(): Boolean {
        ticketReady.value = false
        val needsReload = reloadFlag
        reloadFlag = false
        return needsReload
    }


    fun setBookTimestamp(bookId: String, time: Long) {
        repository.setBookTimestamp(bookId, time)
    }

    /**
     * Starts the no-show waiting period. On code 1 the book info is set to (true, countdown, true)
     * and status 3 is posted; other codes only end loading.
     */
    fun noShowCountDown(bookId: String, tripId: String?, location: Location) {
        val data = JSONObject()
        data.put("bookId", bookId)
        data.put("tripId", tripId)
        val geo = JSONArray()
        geo.put(location.getLongitude())
        geo.put(location.getLatitude())
        data.put("geo", geo)

        showLoading()

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchCarInfo(data) }, { response: BaseResponse ->
            hideLoading()
            if (response.returnCode == 1) {
                repository.updateBookInfo(bookId, true, response.durationCountdownNoshow, true)
                bookUpdates.value = Pair(bookId, 3)
            }
        }, onError = { onError() })
    }

    /**
     * Code 1 removes the book. It sets the driver timeout status to 2 only when onShift is exactly
     * false (null does not count), returns the trip to IN_TRANSIT and posts 9. Code 2 posts the
     * no-show error text. Any other code reads the book again.
     */
    private fun handleNoShowResult(bookId: String, tripId: String?, response: NoShowResponse) {
        val last = response.returnCode
        when (last) {
            1 -> {
                hideLoading()
                repository.deleteBook(bookId)
                if (response.onShift == false) {
                    repository.setTimeout(2)
                }
                if (!tripId.isNullOrEmpty()) {
                    repository.updateTripStatus(tripId, Trip.TripStatus.IN_TRANSIT)
                }
                bookUpdates.value = Pair(bookId, 9) //no-show
                return
            }

            2 -> {
                hideLoading()
                errorCodes.setValue(R.string.error_no_show_message)
            }

            else -> checkStatus(bookId)
        }
    }

    /**
     * Here success is code 200, not 1 as for the other actions. The receipt from the answer is
     * saved, the book moves to 5, the trip to COMPLETED, and 5 is posted.
     */
    private fun handleDropOffResult(bookId: String, response: ApiResponse, tripId: String?) {
        when (response.returnCode) {
            200 -> {
                val receipt = response.response

                repository.saveReceipt(receipt!!)

                repository.updateBookStatus(bookId, 5)
                if (!tripId.isNullOrEmpty()) {
                    repository.updateTripStatus(tripId, Trip.TripStatus.COMPLETED)
                }
                bookUpdates.value = Pair(bookId, 5)
            }

            else -> checkStatus(bookId)
        }
    }

    /**
     * Sends the position as [lng, lat] with the book id; the answer and any error are not handled.
     */
    fun callSOSToCC(lat: Double, lng: Double, bookId: String) {
        val latlng = ArrayList<Double>()
        latlng.add(lng)
        latlng.add(lat)

        val data = JSONObject()
        data.put("geo", JSONArray(latlng))
        data.put("bookId", bookId)

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.sendSos(data) })
    }

    /**
     * Makes the same repository.removeBook call as removeBook.
     */
    fun acceptBook(bookId: String) {
        repository.removeBook(bookId)
    }

    /**
     * A null code or one other than 1 reads the book again. On success only the first extra stop
     * is marked dropped and saved, and 4 is posted. Because handleArrival checks only that first
     * stop, its next call goes to the final drop-off.
     */
    private fun handleDropExtraResult(bookId: String, response: DropExtraResponse) {
        val code: Int? = response.returnCode
        if (code == null || code != 1) {
            checkStatus(bookId)
            return
        }
        val book = getBook(bookId) ?: return
        val extras = book.extraDestination!!
        val firstStop = extras[0]
        firstStop.isDropped = true

        repository.updateBookStates(bookId, listOf(firstStop))
        bookUpdates.value = Pair(bookId, 4)
    }

    /** The current trip of the trip screen (BooksActivity), whose next booking it runs or whose detail it shows. */
    var selectedTripId: String? = null
        private set

    fun selectTrip(tripId: String) {
        selectedTripId = tripId
    }

    fun startTrip(tripId: String) {
        repository.updateTripStatus(tripId, Trip.TripStatus.STARTED)
    }

    fun endTrip(tripId: String) {
        repository.markTripCompleted(tripId)
    }

    /**
     * Reports the no-show; without a location the geo field is left out. handleNoShowResult
     * handles the answer, a timeout reads the book again, and other errors only end loading.
     */
    fun onNoShow(bookId: String, tripId: String?, location: Location?) {
        val data = JSONObject()
        data.put("bookId", bookId)
        data.put("tripId", tripId)
        val geo = JSONArray()
        location?.apply {
            geo.put(longitude)
            geo.put(latitude)
            data.put("geo", geo)
        }

        showLoading()

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchPromotions(data) }, { response: NoShowResponse ->
            handleNoShowResult(bookId, tripId, response)
        }, onError = { e: Throwable ->
            if (e is TimeoutException) checkStatus(bookId) else onError()
        })
    }

    /**
     * tripId must not be null here; the !! throws otherwise.
     */
    fun getBooksByStatus(tripId: String?, status: Trip.TripStatus): List<Book> {
        return repository.getBooksByStatus(tripId!!, status)
    }

    /** The SOS number fetched for the driver's area (getRouteInfo), empty before one was fetched. */
    fun getCurrentTripId(): String {
        return repository.localDataSource.getSosNumber().orEmpty()
    }

    fun isOnline(): Boolean {
        return repository.isOnline()
    }

    fun getBookEvents(): SingleLiveEvent<Pair<String, Int>> {
        return bookUpdates
    }

    val recipientEvents: SingleLiveEvent<Pair<String, Int?>>
        get() = recipientUpdates

    /**
     * Read from the repository on every access; nothing is cached.
     */
    val serviceList: List<ServiceOption>
        get() = repository.getServiceList()

    /**
     * A null trip gives an empty list. Otherwise books are looked up by the trip's id and its own
     * status, and that id must be set.
     */
    fun getBooksForTrip(trip: Trip?): List<Book> {
        if (trip == null) return ArrayList<Book>()
        val tripId = trip.tripId

        return repository.getTripsByStatus(tripId!!, trip.tripStatus)
    }

    fun getCurrentTrip(): Trip? {
        return repository.getActiveTrip()
    }

    /**
     * Reads the trip once, when the LiveData first becomes active.
     */
    fun getTripLive(tripId: String): LiveData<Trip> {
        return liveData { emit(repository.getTrip(tripId)) }
    }

    /** The trip with its finished bookings, as the server has them; null when it could not be read. */
    fun getBookingsFinished(tripId: String): LiveData<Trip?> {
        return liveData { bookingFinishedCoroutine(tripId, this) }
    }

    fun isSyncing(): Boolean {
        return repository.isSyncing()
    }

    fun hasActiveBook(): Boolean {
        return repository.isConfigured()
    }

    fun getTicketReadyEvents(): SingleLiveEvent<Boolean> {
        return ticketReady
    }

    fun getErrorEvents(): SingleLiveEvent<Int> {
        return errorCodes
    }

    fun getMessages(): SingleLiveEvent<Any> {
        return messages
    }

    fun getAlerts(): LiveData<List<EmergencyContact>?> {
        return liveData { contactsCoroutine(this) }
    }

    fun getRadius(): Int {
        return repository.getItemCount()
    }

    /**
     * Reverse-geocodes the fix on IO, passing it as "lat,lng"; for example 1.5 and 103.8 give
     * "1.5,103.8". When the answer is not a SearchResponse with a detail, a BookingLocation with
     * geo and geoGps set to the fix is used instead. Then the extra drop is posted.
     */
    private fun processDropExtra(bookId: String, location: Location) {
        showLoading()
        processingJob = CoroutineScope(Dispatchers.IO).launch {
            val api = getApiConfig(context)
            val loc = location.latitude.toString() + "," + location.longitude
            val result = api.reverseGeocode(loc)
            val ce = result as? SearchResponse
            var searchDetail = ce?.searchDetail
            if (searchDetail == null) {
                searchDetail = BookingLocation()
                searchDetail.geo = doubleArrayOf(location.longitude, location.latitude)
                searchDetail.geoGps = doubleArrayOf(location.longitude, location.latitude)
            }

            callProcessDropOffExtra(bookId, searchDetail)
        }
    }

    // Resolves the drop-off address, then measures the route from the pickup before reporting the drop-off
    private fun processDrop(bookId: String, location: Location, book: Book) {
        // Unlike processDropExtra, the fallback location here sets only geo; callProcessDropOff
        // sets geoGps later.
        showLoading()
        processingJob = CoroutineScope(Dispatchers.IO).launch {
            val api = getApiConfig(context)
            val loc = location.latitude.toString() + "," + location.longitude
            val result = api.reverseGeocode(loc)
            val ce = result as? SearchResponse
            var sd2 = ce?.searchDetail

            sd2 = sd2 ?: BookingLocation().apply {
                geo = doubleArrayOf(location.longitude, location.latitude)
            }

            val extras = book.extraDestination
            // The points after the pickup are the drop point and, when extras exist, the first
            // extra destination.
            val points = if (extras != null && extras.isNotEmpty())
                arrayOf(
                    sd2.latLngString,
                    extras[0].latLngString
                )
            else
                arrayOf(sd2.latLngString)


            val sd = book.pickup!!
            val api2 = getApiConfig(context)

            val result2 = api2.getDirections(
                sd.latLngString,
                *points, optimize = true,
                key = repository.getDeviceId()
            )

            val distanceDc = result2 as? DirectionsResponse
            // The distance falls back to 0.0 when the answer is not a DirectionsResponse, so the
            // drop-off is still reported.
            val distance: Double = distanceDc?.distance ?: 0.0

            // The resolved drop point is stored on the book before the drop-off request goes out.
            repository.updateBookState(bookId, sd2)
            callProcessDropOff(bookId, distance, location, sd, sd2, book.tripId)
        }
    }

    /**
     * The application context is kept instead of the passed one, so this singleton keeps no screen
     * alive.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context.applicationContext
    }

    /**
     * Cancels the last drop job if it is still active; any throwable from this is swallowed so
     * clearing always completes.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            if (processingJob != null && processingJob!!.isActive) {
                processingJob?.cancel()
            }
        } catch (ignored: Throwable) {
        }
    }

    fun hasCashPayment(): Boolean {
        return repository.isActive()
    }

    /**
     * Sends the book id without handling the answer or errors.
     */
    fun sendSms(bookId: String) {
        val request = HashMap<String, Any>()
        request["bookId"] = bookId

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchAddresses(request) })
    }

    fun getDistanceTo(id: String?): Double {
        return repository.getRate(id)
    }

    fun uploadPhotos(
        file: File,
        bookId: String,
        lastStage: Int,
        recipient: DeliveryTask.Stop?
    ): LiveData<Pair<Int, List<String>>> {
        return liveData {
            // The photo goes up as the "files" part beside the book id, as the chat images do.
            val part = MultipartBody.Part.createFormData("files", file.name, file.asRequestBody("image/png".toMediaType()))
            val description = bookId.toRequestBody("text/plain".toMediaType())
            val urls = repository.loginWith(part, description)
            // The URLs are the booking's goods photos (request 1235) or delivery photos (1234), which collect / deliver send.
            if (urls.isNotEmpty()) repository.updateTags(bookId, lastStage == 1235, urls)
            // lastStage is echoed back so the observer can tell which photo step the URLs belong
            // to. An empty list is emitted as it is, and nothing is stored for it.
            emit(Pair(lastStage, urls))
        }
    }

    fun getDriverProfile(): NoShowSetting? {
        return repository.getDriverProfile()
    }

    @JvmName("getBookPendingCount") // AppViewModel.pendingCount has the JVM name getPendingCount
    fun getPendingCount(): Int {
        return repository.syncCount
    }

    fun isOfflineMode(): Boolean {
        return repository.isOfflineMode()
    }

    fun isMultiStop(): Boolean {
        return repository.isLoggedOut()
    }

    fun isRouteActive(): Boolean {
        return repository.isRouteActive()
    }

    fun isTripStarted(): Boolean {
        return repository.isSecure()
    }

    fun isAutoAssign(): Boolean {
        return repository.isAutoAssign()
    }

    /**
     * False when there is no current trip setting or its verify flag is null.
     */
    fun isVerifyEnabled(): Boolean {
        val settings = repository.getCurrentTrip()
        return settings?.isTurnOnVerify ?: false
    }

    fun isBookLocked(bookId: String?): Boolean {
        return repository.isTripActive(bookId)
    }

    fun isTracking(): Boolean {
        return repository.hasCompletedSetup()
    }

    fun isPaused(): Boolean {
        return repository.isPaused()
    }

    fun isBookPaid(bookId: String?): Boolean {
        return repository.isRegisteredEmail(bookId)
    }

    fun isAutoNavigate(): Boolean {
        return repository.isVisible()
    }

    fun isDriverBusy(): Boolean {
        return repository.isDriverBusy()
    }

    fun isPickupRequired(): Boolean {
        return repository.isPickupRequired()
    }

    fun isPhotoRequired(): Boolean {
        return repository.isPhotoRequired()
    }

    fun clearBook(bookId: String) {
        repository.deleteBook(bookId)
    }

    fun isBookActive(bookId: String): Boolean {
        return repository.hasBook(bookId)
    }

    fun isBookCancelled(bookId: String?): Boolean {
        return repository.containsKey(bookId)
    }

    fun hasRoute(): Boolean {
        return repository.hasRoute()
    }

    fun removeBook(bookId: String) {
        repository.removeBook(bookId)
    }

    fun getCurrency(): String {
        return repository.getCurrency()
    }

    fun hasPendingCompletion(): Boolean {
        return repository.isFlagSet()
    }

    fun saveTicket(ticket: Receipt) {
        repository.saveReceipt(ticket)
    }

    fun getPassengerName(): String {
        return repository.getPassengerName()
    }

    fun getDeviceId(): String {
        return repository.getServerUrl()
    }

    fun setSelectedServices(bookId: String?, services: ArrayList<BookService>) {
        repository.updateServices(bookId, services)
    }

    fun getCountryCode(): String {
        return repository.getCountryCode()
    }

    fun getPaymentMethod(): String {
        return repository.getVersionName()
    }

    fun getDriverMessages(): List<CreditWallet>? {
        return repository.getDriverMessages()
    }

    fun getSelectedOptions(): List<CreditWallet>? {
        return repository.getSelectedOptions()
    }

    fun getServiceByType(type: String): PaymentMethod2? {
        return repository.getServiceByType(type)
    }

    /** The rounding of amounts in this currency. */
    fun getAddressDetail(key: String?): CurrencySettings.CurrencyPrecision? {
        return repository.getItemSetting(key)
    }

    /**
     * The array is [latitude, longitude, bookId], the reverse of the geo arrays. With a null
     * location an empty array is still sent.
     */
    private fun updateDriverLocation(bookId: String?, location: Location?) {
        val request = JSONArray()

        if (location != null) {
            request.put(location.latitude)
            request.put(location.longitude)
            request.put(bookId)
        }

        CoroutineScope(Dispatchers.IO).launchRequest({ repository.updateDriverLocation(request) })
    }

    fun getBooks(): List<Book> {
        return repository.getBooks()
    }

    fun getBook(bookId: String): Book? {
        return repository.findBook(bookId)
    }

    /** The ticket (receipt) of a book: the stored one, else the server's ticketDetail; null when there is none. */
    fun getTicket(bookId: String): LiveData<Receipt?> {
        return liveData { receiptCoroutine(bookId, this) }
    }

    fun getBookReceipt(bookId: String): Receipt? {
        return repository.getBook(bookId)
    }

    fun getBookDuration(bookId: String): Long {
        return repository.getBookLength(bookId)
    }

    fun getMapKey(): String {
        return repository.getDeviceId()
    }

    fun hasPendingUpdates(): Boolean {
        return repository.isUpToDate()
    }

    /** The flight status (ident, departure time, FlightAware id); nothing is emitted when the request fails. */
    fun loadBookInfo(bookId: String?, time: Long?, type: String?): LiveData<FlightStatus> {
        return liveData {
            // The book id is sent as the ident.
            val request = JSONObject().put("ident", bookId).put("departuretime", time)
            if (!type.isNullOrEmpty()) request.put("faFlightID", type)
            networkBoundResource { repository.fetchCoupons(request) }?.let { emit(it) }
        }
    }

    fun getPriceBreakdown(
        menuData: DeliveryTask.MenuData,
        currencyISO: String
    ): LiveData<ItemListResponse?> {
        return liveData {
            // The menu service prices the selected items; a failed request emits null.
            val params = hashMapOf<String, Any>("currency" to currencyISO, "items" to menuData.selectedItems)
            emit(networkBoundResource { repository.fetchCharges(params) })
        }
    }

    /**
     * Caches the receipt and records whether the screen should reload, which consumePendingFlag
     * later reads.
     */
    fun putReceipt(bookId: String, receipt: Receipt, reload: Boolean) {
        receiptsByBook[bookId] = receipt
        reloadFlag = reload
    }

    fun getReceipt(bookId: String): Receipt? {
        return receiptsByBook[bookId]
    }

    /**
     * Emits an empty string when no answer comes back or no cash field carries a hint.
     */
    fun getFormattedPrice(
        result: String?,
        currencyISO: String
    ): LiveData<String> {
        return liveData {
            emit(
                // The menu's cash-on-pickup / cash-on-delivery field carries the amount as its hint.
                getCashUrlHint(networkBoundResource { repository.fetchBookReviews(result.orEmpty(), currencyISO) }?.data).orEmpty()
            )
        }
    }

    fun getFleetPrices(fleetId: String, vehicleType: String, serviceType: String?): LiveData<BookingState?> {
        return liveData { fleetInfoCoroutine(fleetId, vehicleType, serviceType, this) }
    }

    /**
     * ticket.bookId must be set. The reload flag is cleared so no pending reload fires, and then
     * observers are told the ticket is ready.
     */
    fun markTicketReady(ticket: Receipt) {
        val bk = ticket.bookId!!
        receiptsByBook[bk] = ticket
        reloadFlag = false
        ticketReady.value = true
    }

    // Looks for a cash-on-pickup or cash-on-delivery field and returns its hint url
    private fun getCashUrlHint(form: MenuDetail?): String? {
        form?.categories?.forEach { category ->
            val item = category.items?.firstOrNull {
                it.rules?.fieldKey == "cashOnPickup" || it.rules?.fieldKey == "cashOnDelivery"
            }
            if (item != null) {
                return item.rules?.urlHint
            }
        }
        return null
    }

    /**
     * Builds one log record from the tracked fixes. Each fix becomes "lat,lng| Age time| Accuracy
     * a| Provider p| Altitude h; ". Nothing is logged when the book is no longer stored, and any
     * error is printed instead of thrown.
     */
    private fun logGpsTracking(
        tripStart: String?,
        tripEnd: String?,
        gps: List<Location>?,
        distance: Double,
        bookId: String
    ) {
        try {
            val book = repository.findBook(bookId) ?: return
            val gpsPath = StringBuilder()
            // Locale.US keeps the timestamp digits and separators the same on every device locale.
            val ws = "GPS Tracking : " + SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US
            ).format(Date())

            if (!gps.isNullOrEmpty()) {
                for (location in gps) {
                    gpsPath
                        .append(location.latitude)
                        .append(",")
                        .append(location.longitude)
                        .append("| Age ").append(location.time)
                        .append("| Accuracy ").append(location.accuracy)
                        .append("| Provider ").append(location.provider)
                        .append("| Altitude ").append(location.altitude)
                        .append("; ")
                }
            }

            val request = JSONObject()
            // A JSONException while filling the record is printed, and the record is still logged
            // with the fields put so far.
            try {
                request.put("userId", repository.getUserId())
                request.put("bookId", book.bookId)
                request.put("distance", distance)
                request.put("reversion", 42209)
                request.put("fromAddress", book.pickup!!.address)
                request.put("startLocation", tripStart)
                request.put("endLocation", tripEnd)
                request.put("ws", ws)
                request.put("gps", gpsPath)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            Logger.log("BookViewModel", "TrackingLog", request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only returnCode 200 with a book goes on; any other answer deletes the book and posts -2.
     * Statuses 7, 8, 9 and 10 delete the book and post a text. Any other status keeps the book
     * only when the server's driverUserId equals the userId header; it is then saved and -1 is
     * posted, or -2 when reload was asked.
     */
    private fun handleStatusResponse(response: BookResponse, bookId: String, reload: Boolean) {
        val book = response.response
        val last = response.returnCode
        if (last == 200 && book != null) {
            when (book.status) {
                7 -> {
                    repository.deleteBook(bookId)
                    messages.value =
                        context.getString(R.string.book_completed_by_cc)
                }

                8 -> {
                    repository.deleteBook(bookId)
                    messages.value =
                        context.getString(R.string.book_canceled_by_incident)
                }

                9 -> {
                    repository.deleteBook(bookId)
                    messages.value = context.getString(
                        R.string.book_no_show_by_cc,
                        response.returnCode.toString()
                    )
                }

                10 -> {
                    repository.deleteBook(bookId)
                    val address = AddressFormatter.format(book.pickup!!)
                    messages.value = context.getString(
                        R.string.book_canceled_by_operator,
                        bookId,
                        address
                    )
                }

                else -> {
                    // A book assigned to another driver is removed locally and reported as -2,
                    // like a failed read.
                    if (book.driverUserId != repository.headerMap["userId"]) {
                        repository.deleteBook(bookId)
                        messages.setValue(-2)
                        return
                    }
                    repository.saveBook(book)
                    // For example, checkStatus(id, true) on a kept book posts (id, -2).
                    val driverStatus = if (!reload) -1 else -2
                    bookUpdates.value = Pair(bookId, driverStatus)
                }
            }
            return
        }
        repository.deleteBook(bookId)
        messages.setValue(-2)
    }

    /**
     * The flight's status for the flight info dialog; nothing is emitted when the request fails.
     * faFlightID is sent only when it has content.
     */
    fun getHistory(ident: String?, departureTime: Long?, faFlightId: String?): LiveData<FlightStatus> {
        return liveData {
            val request = JSONObject()
            request.put("ident", ident)
            request.put("departuretime", departureTime)
            if (!faFlightId.isNullOrEmpty()) request.put("faFlightID", faFlightId)
            networkBoundResource { repository.fetchCoupons(request) }?.let { emit(it) }
        }
    }

    /** The amount still due on a booking, as the stored book holds it (the remaining-amount notification keeps it current). */
    fun getRemainingAmount(bookId: String, currencyISO: String): LiveData<RemainingAmountResponse> = liveData {
        emit(RemainingAmountResponse().apply {
            this.bookId = bookId
            // 0.0 when the book is not stored or holds no remaining amount.
            remainingAmount = getBook(bookId)?.remainingAmount ?: 0.0
        })
    }
}
