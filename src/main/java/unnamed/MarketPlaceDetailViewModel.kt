/*
 * Reads driver and trip state from the repository for a booking detail screen and runs three
 * requests whose results go out through the SingleLiveEvent fields at the end. Each request runs
 * in viewModelScope through launchRequest, hides the loading indicator on success and calls
 * clearError on failure. acceptBook sends the book id and the driver's position, and on a 200
 * reply it marks the book as a reservation (status 2) or as a trip to start now (status 3), then
 * saves it locally.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

class MarketPlaceDetailViewModel @Inject constructor(): AppViewModel() {

    /**
     * Each getter reads the repository property on every call. Nothing is cached in the view
     * model.
     */
    fun getTripStatus(): String = repository.title

    fun isTripActive(): Boolean = repository.isFlagSet

    fun isValidCode(code: String): Boolean = repository.isDuplicate(code)

    fun getIsOnDuty(): Boolean = repository.isWorking

    fun getIsConnected(): Boolean = repository.isConnected

    fun isAutoAccept(): Boolean = repository.isSecure

    fun getPassengerCount(): Int = repository.count

    fun getEstimatedMinutes(): Int = repository.bookCount

    fun getDistanceKm(): Double? = repository.rating


    fun acceptBook(book: Book, location: Location) {
        showLoading()

        val params = HashMap<String, Any>()
        params["bookId"] = book.bookId!!
        // The coordinates go longitude first, so a fix at latitude 12.9 and longitude 77.6 is sent
        // as [77.6, 12.9].
        params["geo"] = listOf<Double>(
                location.longitude,
                location.latitude
        )

        viewModelScope.launchRequest(request = { repository.fetchRegistrations(params) }, onSuccess = {
            hideLoading()
            if (it.returnCode == 200) {
                // A reservation is not started yet. Only the immediate path calls setTimeout(1)
                // and sets isStartTrip.
                if (book.isReservation) {
                    book.isStartTrip = false
                    book.status = 2
                } else {
                    repository.setTimeout(1)
                    book.isStartTrip = true
                    book.status = 3
                }
                repository.saveBook(book)
            }
            acceptBookResult.value = it
        }, onError = {
            clearError()
        })
    }

    fun callSocketFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?) {
        showLoading()
        val objRequest = JSONObject()
        objRequest.put("ident", ident)
        objRequest.put("departuretime", departureTime)
        // faFlightID is added only when it is non-null and non-empty. On Android, putting a null
        // ident or departureTime removes that key instead of storing null.
        if (faFlightId?.isNotEmpty() == true)
            objRequest.put("faFlightID", faFlightId)

        viewModelScope.launchRequest(request = { repository.fetchCoupons(objRequest) }, onSuccess = {
            hideLoading()
            flightInfoResult.value = it
        }, onError = {
            clearError()
        })
    }

    fun direction(context: Context, startPoint: String, endPoint: String) {
        viewModelScope.launchRequest(request = {
            val apiConfig = getApiConfig(context)
            apiConfig.getDirections(startPoint, endPoint, alternatives = true, token = repository.secret)
        }, onSuccess = {
            hideLoading()
            if (it is DirectionsResponse) {
                directionResult.value = it
            }
        }, onError = {
            clearError()
        })
    }

    val flightInfoResult = SingleLiveEvent<FlightStatus?>()
    val directionResult = SingleLiveEvent<DirectionsResponse>()
    val acceptBookResult = SingleLiveEvent<JobResponse?>()
}
