/*
 * Backs a delivery job screen. Each action builds a request body and runs it through launchRequest
 * in viewModelScope. The outcome goes out through one of the SingleLiveEvent fields that the view
 * observes. Accepting or starting a job changes the Book's status and trip flag, and saves it
 * through repository, only when the server's success code matches. Route and distance lookups make
 * the same directions call but feed separate events. Simple getters pass repository values
 * straight through.
 */
package unnamed

import android.content.Context
import android.location.Location

import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONObject

class DeliveryViewModel @Inject constructor() : AppViewModel() {
    val acceptResult = SingleLiveEvent<JobResponse>()
    val startJobResult = SingleLiveEvent<JobStartResponse>()
    val routeResult = SingleLiveEvent<DirectionsResponse>()
    val distanceResult = SingleLiveEvent<DirectionsResponse>()
    val menuDetail = SingleLiveEvent<ItemListResponse>()
    val menuUrl = SingleLiveEvent<String>()
    val bookInfo = SingleLiveEvent<Book?>()

    val queueSize: Int
        get() = repository.count

    val etaMinutes: Int
        get() = repository.bookCount

    fun isNotAvailable(): Boolean {
        return !repository.isValid(true)
    }

    fun fare(): Double? {
        return repository.rating
    }

    /**
     * Sends the selected items with the currency code. On failure, menuDetail is fired with call()
     * instead of a response, and then the error is cleared.
     */
    fun loadMenuDetail(menuData: DeliveryTask.MenuData, currencyISO: String, quantity: Int) {
        val charges: HashMap<String, Any> = HashMap()
        charges["currency"] = currencyISO
        charges["items"] = menuData.getSelectedItems()

        launchRequest(viewModelScope, request = {
            repository.fetchCharges(charges)
        }, onSuccess = { response ->
            menuDetail.value = response
        }, onError = {
            menuDetail.call()
            clearError()
        })
    }

    fun loadMenuItems(menuId: String?, currencyISO: String) {
        // A null id returns here with no request and no event on menuUrl.
        menuId ?: return
        // The published url is whatever findUrlHint returns from the response data. A failure
        // fires menuUrl with call().
        launchRequest(viewModelScope, request = {
            repository.fetchBookReviews(menuId, currencyISO)
        }, onSuccess = { response ->
            val url = response.data.findUrlHint()
            menuUrl.value = url
        }, onError = {
            menuUrl.call()
        })
    }

    fun getDriverStatus(): String? {
        return repository.description
    }

    fun isOnTrip(): Boolean {
        return repository.isFlagSet
    }

    fun isOnline(): Boolean {
        return repository.isConnected
    }

    fun isNavigating(): Boolean {
        return repository.isSecure
    }

    fun startJob(book: Book?, location: Location?) {
        // Without a book or its bookId, nothing is sent and no loading is shown.
        book ?: return
        val bookId = book.bookId ?: return

        val jsonData = JSONObject()
        jsonData.put("bookId", bookId)

        // Geo is sent as [longitude, latitude]. With no location, the key is left out.
        if (location != null) {
            val array = JSONArray()
            array.put(location.longitude)
            array.put(location.latitude)
            jsonData.put("geo", array)
        }

        showLoading()

        launchRequest(viewModelScope, request = {
            repository.fetchSurvey(jsonData)
        }, onSuccess = { response ->
            hideLoading()
            if (response.returnCode == 1) {
                val deliveryData = book.deliveryInfo
                // Example: isShopForYou true and cashOnPickUp false gives status 15. cashOnPickUp
                // true or null, or a null deliveryInfo, gives 3, because null never equals true or
                // false.
                val shouldBePickedUp = deliveryData?.isShopForYou == true && (deliveryData?.cashOnPickUp == false)

                book.status = if (shouldBePickedUp) 15 else 3
                repository.setTimeout(1)
                book.isStartTrip = true
                // The changed book is only stored when returnCode is 1, but startJobResult is set
                // for every successful response.
                repository.saveBook(book)
            }

            startJobResult.value = response
        }, onError = {
            clearError()
        })
    }

    fun acceptOrder(book: Book, location: Location) {
        showLoading()
        val jsonData: HashMap<String, Any> = HashMap()

        // bookId must be non-null, since the !! throws NullPointerException before any request is
        // made.
        jsonData["bookId"] = book.bookId!!
        jsonData["geo"] = listOf(location.longitude, location.latitude)

        launchRequest(viewModelScope, request = {
            repository.fetchRegistrations(jsonData)
        }, onSuccess = { response ->
            hideLoading()
            if (response.returnCode == 200) {
                // Reservations get status 2 with isStartTrip false and no setTimeout call. Other
                // books start the trip and use the same 15-or-3 rule as startJob, here gated on
                // returnCode 200.
                book.status = if (book.isReservation) {
                    book.isStartTrip = false
                    2
                } else {
                    repository.setTimeout(1)
                    book.isStartTrip = true
                    val deliveryData = book.deliveryInfo

                    if (deliveryData?.isShopForYou == true && deliveryData?.cashOnPickUp == false) 15 else 3
                }
                repository.saveBook(book)
            }
            acceptResult.value = response
        }, onError = {
            clearError()
        })
    }

    /**
     * Makes the same directions request as displayRoute, with alternatives enabled, but publishes
     * to distanceResult.
     */
    fun checkDistanceToPickUp(context: Context, start: String, end: Array<String>) {
        launchRequest(viewModelScope, request = {
            val token = repository.secret
            getApiConfig(context).getDirections(start, *end, alternatives = true, token = token)
        }, onSuccess = { response ->
            when (response) {
                is DirectionsResponse -> distanceResult.value = response
                is MapError -> {
                    // Code 1 drops the cached apiConfig and asks for a new map token. The
                    // directions request is not repeated, so a new call is needed for a result.
                    // Any other MapError code only clears the error.
                    if (response.code == 1) {
                        apiConfig = null
                        getMapToken()
                    } else {
                        clearError()
                    }
                }
            }
        })
    }

    /**
     * Shares the request and MapError handling with checkDistanceToPickUp; results go to
     * routeResult.
     */
    fun displayRoute(
        context: Context, start: String,
        end: Array<String>,
    ) {
        launchRequest(viewModelScope, request = {
            val token = repository.secret
            getApiConfig(context).getDirections(start, *end, alternatives = true, token = token)
        }, onSuccess = { response ->
            when (response) {
                is DirectionsResponse -> routeResult.value = response
                is MapError -> {
                    if (response.code == 1) {
                        apiConfig = null
                        getMapToken()
                    } else {
                        clearError()
                    }
                }
            }
        })
    }

    fun loadBookInfo(bookId: String?) {
        bookId ?: return
        val bookInfo: HashMap<String, Any> = HashMap()
        // This local map shadows the bookInfo event, which is why the result is set through
        // this.bookInfo.
        bookInfo["bookId"] = bookId

        showLoading()

        // Unlike the other loaders here, a failure is passed to postError rather than cleared.
        launchRequest(viewModelScope, request = {
            repository.fetchRatings(bookInfo)
        }, onSuccess = { response ->
            hideLoading()
            this.bookInfo.value = response.response
        }, onError = {
            postError(it)
        })
    }
}
