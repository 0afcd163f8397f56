package unnamed

import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import androidx.appcompat.app.AlertDialog

// This file shows part 8 of 10 of the BookDetailFragment class. This part holds the
// handlers for book updates, location and map markers, and the dialogs that follow a book.
// Members used here that are declared in other parts of the class:
//   fun currentOrder(): Book?
//   fun showGuide(bookId: String)
//   fun onRetryLoad()
//   fun clearRoute()
//   fun bindBooking2(book: Book)
//   fun showDriverLocation(book: Book)
//   fun includeMarkerBounds(builder: LatLngBounds.Builder)
//   fun addRecipientMarkers(book: Book, builder: LatLngBounds.Builder)
//   fun createMarkerBitmap(resId: Int, number: Int? = null): Bitmap
//   fun addMarker(type: Int, resId: Int, latLng: LatLng): MapMarker<Any>
//   fun addBitmapMarker(bitmap: Bitmap, latLng: LatLng): MapMarker<Any>
//   fun showOvertimeDialog()
//   fun showPhotoDialog(title: String, required: Boolean)
//   fun openBooksActivity(bookId: String)
//   fun openMainActivity()
class BookDetailFragment : AppFragment<BooksViewModel>() {

    companion object {
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryTask.Stop?
        ): BookDetailFragment {
            val fragment = BookDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            // The stop is stored with putSerializable, so DeliveryTask.Stop must be Serializable.
            bundle.putSerializable("recipient", recipient)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var bookId: String

    private var tripId: String? = null

    private var photoUri: Uri? = null
    private var driverMarker: MapMarker<Any>? = null
    private var pickupMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var destinationMarker2: MapMarker<Any>? = null

    @Subscribe
    fun onLocationUpdate(location: Location) {
        // Location fixes are ignored unless isBusy is set.
        if (!isBusy) return

        val latLng = LatLng(location.latitude, location.longitude)

        // The driver icon is kept in pickupMarker. The first fix creates it, and later fixes only
        // animate it to the new point.
        if (pickupMarker == null) {
            pickupMarker = addMarker(1, R.drawable.ic_driver, latLng)
        }

        animateDriverMarker(latLng)
    }

    @Subscribe
    fun onShareLocation(response: ShareLocationEvent) {
        if (response.bookId != bookId) return

        // There are three cases. With sharing off, the shared-location marker is removed. With
        // sharing on and no marker yet, it is drawn, but only while busy. With sharing on and a
        // marker present, only its icon and position change.
        currentOrder()?.let { book ->
            if (!book.isShareLocation) {
                destinationMarker2?.remove()
                destinationMarker2 = null
            } else if (destinationMarker2 == null) {
                if (isBusy) {
                    showDriverLocation(book)
                }
            } else {
                book.geo?.let { geo ->
                    val icon = when (book.isShareTimeout) {
                        // A timed-out share shows grey and a live share shows blue.
                        true -> R.drawable.ic_greydot
                        false -> R.drawable.ic_bluedot
                    }
                    destinationMarker2!!.setIcon(icon)

                    // Index 0 of geo holds the longitude and index 1 the latitude, so geo = [lng,
                    // lat] becomes LatLng(lat, lng). The marker's tag must be non-null here, or
                    // this line throws.
                    MarkerAnimator(destinationMarker2!!.tag!!).animate(LatLng(geo[1], geo[0]))
                }
            }
        }
    }

    @Subscribe
    fun onBookAction(action: BookActionEvent) {
        // Action 1 does nothing. Action 2 reloads after the customer-cancel message is
        // acknowledged. Action 4 dismisses the dialog and leaves for the main screen. Action 3
        // shows the overtime dialog. Any other code reloads the book and requires a presenter.
        when (action.action) {
            1 -> {
            }

            2 -> {
                activity?.showMessageResWithListener(R.string.book_canceled_by_customer) {
                    onRetryLoad()
                }
            }

            4 -> {
                dismissDialog()
                openMainActivity()
            }

            3 -> {
                showOvertimeDialog()
            }

            else -> {
                presenter()!!.loadBook(bookId)
            }
        }
    }

    @Subscribe
    fun onBookUpdate(event: BookUpdateEvent) {
        val book = event.book
        // Only updates for this book are handled, and only when activityCode is 3.
        if ((book.bookId == bookId) && activityCode == 3) {
            startPresenter()
            when (book.updateStatus) {
                1 -> {
                    bindBooking2(book)
                    if (book.msg.isNotEmpty()) {
                        activity?.showMessageText(book.msg)
                    }
                }

                3 -> {
                    startPresenter()
                    activity?.showConfirmMessageResTwo(
                        message = book.msg,
                        ok = R.string.call,
                        cancel = R.string.continue_ride,
                        onOk = {
                            clearRoute()
                        },
                        onCancel = {
                            openBookDetails(bookId)
                        }
                    )
                }

                -1, -2 -> {
                    activity?.showMessageWithListener(book.msg) {
                        if (isUnassignedBook(book)) {
                            onRetryLoad()
                        } else {
                            showGuide(bookId)
                        }
                    }
                }
            }
        }
    }

    private var isBusy = false
    private var markers: ArrayList<MapMarker<Any>>? = null

    private fun animateDriverMarker(latLng: LatLng) {
        // Nothing is animated until the marker exists and has a tag.
        pickupMarker?.tag?.let {
            MarkerAnimator(it).animate(latLng)
        }
    }

    private var recipient: DeliveryTask.Stop? = null

    private fun updateMapMarkers(driverPos: LatLng) {
        val book = currentOrder() ?: return

        view!!.findViewById<QUpMap>(R.id.map).let { map ->
            map.moveCamera(driverPos, false)

            if (pickupMarker != null) {
                pickupMarker?.setPosition(driverPos.latitude, driverPos.longitude)
            } else {
                pickupMarker = addMarker(1, R.drawable.ic_driver, driverPos)
            }

            var markerIcon: Bitmap? = null
            var destPosition: LatLng? = null
            var waypointPos: LatLng? = null
            val builder = LatLngBounds.Builder()

            // Every marker is removed and its reference cleared before the map is rebuilt, so
            // repeated redraws never leave stale markers behind.
            markers?.forEach {
                it.remove()
            }
            destinationMarker?.remove()
            driverMarker?.remove()
            destinationMarker2?.remove()

            destinationMarker = null
            driverMarker = null
            destinationMarker2 = null
            when (book.status) {
                4 -> {
                    // With an extra destination, the final stop is labelled 2. The first extra
                    // stop is labelled 1 and added to the bounds until it is dropped.
                    if (book.extraDestination != null && book.extraDestination.isNotEmpty()) {
                        markerIcon =
                            createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                        if (book.extraDestination[0].isDropped != true) {
                            val icon =
                                createMarkerBitmap(R.drawable.ic_marker_red_number, 1)
                            waypointPos = book.extraDestination[0].latLng
                            driverMarker = addBitmapMarker(icon, book.extraDestination[0].latLng)
                        }
                        destPosition = book.destination?.latLng
                    } else {
                        // A standalone book gets a plain red pin. A book in a trip is numbered
                        // with this screen's position.
                        markerIcon = if (book.tripId.isNullOrEmpty()) {
                            createMarkerBitmap(R.drawable.ic_marker_red)
                        } else {
                            createMarkerBitmap(R.drawable.ic_marker_red_number, position)
                        }
                        destPosition = book.destination?.latLng
                    }
                }

                3, 17 -> {
                    markerIcon = if (book.deliveryInfo != null) {
                        createMarkerBitmap(R.drawable.ic_marker_primary)
                    } else {
                        if (book.tripId.isNullOrEmpty()) {
                            createMarkerBitmap(R.drawable.ic_marker_primary);
                        } else {
                            createMarkerBitmap(R.drawable.ic_marker_green, position)
                        }
                    }

                    // Without delivery info, the passenger pickup is required and must be
                    // non-null. For shop-for-you delivery, the pickup address is used when cash is
                    // paid on pickup, otherwise the first merchant's address.
                    destPosition = when {
                        book.deliveryInfo == null -> {
                            book.pickup!!.latLng
                        }

                        book.deliveryInfo.isShopForYou -> {
                            if (book.deliveryInfo.cashOnPickUp) {
                                book.deliveryInfo.pickup?.address?.latLng
                            } else {
                                book.deliveryInfo.merchants?.firstOrNull()?.address?.latLng
                            }
                        }

                        else -> {
                            book.deliveryInfo.pickup?.address?.latLng
                        }
                    }
                }

                14 -> {
                    // The stop of this screen's recipient, matched by its order
                    val recipient = if (book.deliveryInfo == null) {
                        null
                    } else {
                        book.deliveryInfo.recipients?.find {
                            it.order == this.recipient?.order
                        }
                    }


                    // With more than one recipient, all recipient markers are drawn and this stop
                    // is numbered by position. A single recipient gets a plain red pin.
                    if ((book.deliveryInfo?.recipients?.size ?: 0) > 1) {
                        addRecipientMarkers(book, builder)
                        markerIcon = createMarkerBitmap(R.drawable.ic_marker_red_number, position)
                    } else {
                        markerIcon = createMarkerBitmap(R.drawable.ic_marker_red)
                    }

                    // This is null when no recipient's order matches, so no destination marker is
                    // drawn.
                    destPosition = recipient?.address?.latLng
                }

                15 -> {
                    markerIcon =
                        createMarkerBitmap(R.drawable.ic_marker_merchant)

                    val merchant = book.deliveryInfo?.merchants?.firstOrNull()

                    // Any missing link from the delivery info to the merchant address leaves the
                    // destination null.
                    destPosition = if (book.deliveryInfo == null ||
                        book.deliveryInfo.merchants == null ||
                        merchant == null ||
                        merchant.address == null
                    ) null else merchant.address.latLng
                }
            }

            // For status 4 the shared-location marker stays cleared, so the bounds below never
            // include it.
            if (book.status != 4) {
                showDriverLocation(book)
            }

            if (!book.tripId.isNullOrEmpty()) {
                includeMarkerBounds(builder)
            }

            // If either the destination or the icon is missing, no destination marker is added and
            // the camera stays centred on the driver.
            if (destPosition != null && markerIcon != null) {
                destinationMarker = addBitmapMarker(markerIcon, destPosition)
                builder.include(driverPos)
                builder.include(destPosition)
                waypointPos?.let {
                    builder.include(it)
                }
                destinationMarker2?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }

                // distanceBetween writes the distance in metres into results[0].
                val results = FloatArray(1)
                Location.distanceBetween(
                    driverPos.latitude,
                    driverPos.longitude,
                    destPosition.latitude,
                    destPosition.longitude,
                    results
                )
                // Fit the camera to all points only when the destination is far enough
                if (results[0] > 200) {
                    // At 150 m the camera stays centred on the driver from the earlier moveCamera.
                    // At 500 m it zooms out to fit every included point.
                    map.zoomToBounds(builder.build())
                }
            }
        }
    }

    private var bookIds: ArrayList<String>? = null

    private fun requestLocationUpdates() {
        requestLocation(NoShowLocationHandler(this))
    }

    private fun isUnassignedBook(book: Book): Boolean {
        // A book counts as unassigned only when it has no trip id and no delivery info.
        return book.tripId.isNullOrEmpty() && book.deliveryInfo == null
    }

    private fun requestCurrentLocation() {
        requestLocation {
            // A null fix, or one arriving after the fragment is detached, starts no countdown.
            if (it != null && isAdded) {
                presenter()?.noShowCountDown(bookId, tripId, it)
            }
        }
    }

    private fun callPassenger() {
        // A delivery screen is recognised by its recipient and always dials directly. VoIP is
        // offered only for non-delivery books that allow it.
        val isDelivery: Boolean = recipient != null
        val book = currentOrder()
        if (book != null) {
            if (!isDelivery && book.isShowVoip(presenter()!!.isOnline())) {
                showCallOption(
                    voipTo = book.voipAccount,
                    phone = passengerPhone,
                    name = book.psgName,
                    isShowDelOf = presenter()!!.isOfflineMode(),
                    bookId = book.bookId
                )
            } else {
                dialPhone(passengerPhone)
            }
        }
    }

    private var showTotalWithoutPromo = false

    private fun updateSosVisibility() {
        // A missing presenter counts as no pending updates, so the SOS panel is hidden.
        if (presenter()?.hasPendingUpdates() == true) {
            view!!.findViewById<ConstraintLayout>(R.id.cst_sos).makeVisible()
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cst_sos).gone()
        }
    }

    private fun openHelpCentre() {
        presenter()!!.run {
            val phone = getPaymentMethod()
            // When tracking, a call dialog with the device id is shown, otherwise the
            // payment-method number is dialled.
            if (isTracking()) {
                showCallDialog(getDeviceId(), phone, getString(R.string.help_centre), isMultiStop())
            } else {
                dialPhone(phone)
            }
        }
    }

    private fun callArrived(
        book: Book,
        location: Location?,
        recipient: DeliveryTask.Stop?,
        signature: String?
    ) {
        presenter()!!.callArrived(
            book, location, recipient, signature
        )
    }

    private fun showNoShowButton() {
        view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)?.setText(R.string.noshow)

        (view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving))
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, R.drawable.ic_no_show_2, 0, 0
            )
    }

    private var deliveryRequestCode: Int = -1

    private fun confirmDeliveryPhotos(book: Book, location: Location?) {
        // Delivery needs at least one photo. Without any, the photo dialog opens as required and
        // request code 1234 marks its result as a delivery photo.
        if (book.deliveryPhotos.isNullOrEmpty()) {
            deliveryRequestCode = 1234
            val title = getString(R.string.book_delivery)
            showPhotoDialog(title, true)
        } else {
            presenter()!!.deliver(book, location, recipient)
        }
    }

    private var position = -1

    private fun confirmDropOff(book: Book, location: Location?) {
        // The name is prefixed with a space so it follows the message text directly, and an empty
        // name adds nothing.
        val passengerInfo = if (book.psgName.isNullOrEmpty()) "" else " ${book.psgName}"
        activity?.showConfirmMessage(getString(R.string.confirm_drop_off, passengerInfo)) {
            presenter()?.handleArrival(bookId, location)
        }
    }

    private var passengerPhone: String? = null

    private fun confirmPickUp(book: Book, location: Location?) {
        val passengerInfo = if (book.psgName.isNullOrEmpty()) "" else " ${book.psgName}"
        activity?.showConfirmMessage(getString(R.string.confirm_pick_up, passengerInfo)) {
            presenter()?.callPickup(book, location)
        }
    }

    private var dialog: AlertDialog? = null

    private fun onErrorDismiss(phone: String) {
        dialog?.dismiss()
        dialPhone(phone)
    }

    private fun onCancelClicked() {
        // A standalone book returns to the main screen, and a trip book returns to its book list.
        if (tripId.isNullOrEmpty()) {
            openMainActivity()
        } else {
            openBooksActivity(bookId)
        }
    }

    private val items: MutableList<EmergencyContact> = mutableListOf()

    private fun onCompleteClicked() {
        currentOrder()?.let {
            if (it.tripId.isNullOrEmpty()) {
                bindBooking2(it)
            } else {
                openBooksActivity(bookId)
            }
        }
    }

    private fun openMessages() {
        // Request code 1001 identifies the result returned from the messages screen.
        context!!.run {
            startActivityForResult(
                MessagesActivity.newIntent(this, bookId),
                1001
            )
        }
    }

    private fun redrawBookRoute() {
        currentOrder()?.let {
            bindBooking2(it)
        }
    }

    private fun onBookDetailChanged() {
        activity?.showMessageResWithListener(R.string.book_detail_changed) {
            currentOrder()?.let {
                if (it.tripId.isNullOrEmpty()) {
                    onRetryLoad()
                } else {
                    showGuide(bookId)
                }
            }
        }
    }
}
