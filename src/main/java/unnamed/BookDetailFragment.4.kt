package unnamed

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.widget.ImageButton
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import unnamed.DeliveryTask.Stop
import java.io.File

class BookDetailFragment: AppFragmentWithViewModel<BooksViewModel>() {

    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var bookId: String
    private var tripId: String? = ""
    private var recipient: Stop? = null

    private var markers: ArrayList<Marker<Any>>? = null
    private var destinationMarker: Marker<Any>? = null

    private var countDownTimer: CountDownTimer? = null
    private var lastUpdateTime: Long = 0

    private var photoUri: Uri? = null
    private var passengerPhone: String? = null

    private val items: MutableList<EmergencyContact> = ArrayList()

    fun showCurrentLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                // The camera follows the fix only while busy, but the button is hidden on any fix.
                UiUtils.gone(findCachedViewById(R.id.btn_location) as FloatingActionButton)
                val latLng = LatLng(location.latitude, location.longitude)
                if (isBusy()) {
                    moveCameraTo(latLng)
                }
            }
        }
    }

    fun startCountdown(c: Book) {
        val diffMins = c.countdownDuration ?: 0
        // A null duration gives zero, which goes straight to onFinish.
        val totalMillis = diffMins * 60_000L

        // Only one timer may write to the countdown views, so any earlier one is stopped first.
        countDownTimer?.cancel()
        // Resumes from the time already elapsed: with a 5-minute countdown (300000 ms) and
        // lastUpdateTime at 120000, the new timer runs for 180000 ms. A duration of zero or less
        // makes CountDownTimer finish at once on start.
        countDownTimer = object : CountDownTimer(totalMillis - lastUpdateTime, 10) {
            override fun onTick(l: Long) {
                // Stores elapsed rather than remaining time so a restarted timer picks up where
                // this one stopped.
                lastUpdateTime = totalMillis - l

                val formattedTime = DateFormatter.formatDuration(l)
                if (c.tripId.isNullOrEmpty()) {
                    (findCachedViewById(R.id.tv_time) as TextView?)?.text =
                        formattedTime
                } else {
                    (findCachedViewById(R.id.btn_arriving) as TextView?)?.isEnabled = false
                    (findCachedViewById(R.id.btn_arriving) as TextView?)?.text = formattedTime
                    (findCachedViewById(R.id.btn_arriving) as TextView?)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.ic_no_show_2,
                        0,
                        0
                    )
                }
            }

            override fun onFinish() {
                if (c.tripId.isNullOrEmpty()) {
                    (findCachedViewById(R.id.tv_time) as TextView?)?.let { UiUtils.gone(it) }
                    (findCachedViewById(R.id.imv_no_show) as ImageButton?)?.let { UiUtils.makeVisible(it) }
                } else {
                    (findCachedViewById(R.id.btn_arriving) as TextView?)?.isEnabled = true
                    stopTracking()
                }
            }
        }
        countDownTimer?.start()
    }

    fun retryBookLoad() {
        openBooksActivity(bookId)
    }

    fun resumeBookFlow() {
        // Nothing happens when no current booking is found.
        findCurrentBook()?.let {
            when {
                isUnassignedBook(it) -> {
                    bindBooking2(it)
                }
                else -> {
                    openBooksActivity(bookId)
                }
            }
        }
    }

    fun hasTripId(): Boolean {
        // The value from getPassengerName wins, and the current trip id is only a fallback. Either
        // one replaces the tripId passed in the arguments.
        tripId = presenter?.getPassengerName()
        if (tripId.isNullOrEmpty()) {
            tripId = presenter?.getCurrentTripId()
        }
        return !tripId.isNullOrEmpty()
    }

    private var bookIds: ArrayList<String>? = null
    private var helper: DialogHelper? = null

    fun openCamera() {
        bookIds = arrayListOf()
        if (DeviceUtils.needsPermission(context!!, Manifest.permission.CAMERA)) {
            bookIds?.add(Manifest.permission.CAMERA)
        }

        if (DeviceUtils.needsPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            bookIds?.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // The camera opens only on a call where no permission is still missing. Otherwise the
        // request goes out under code 103 and nothing else happens.
        if (bookIds?.isEmpty() != true) {
            requestPermissions(bookIds!!.toTypedArray(), 103)
            return
        }

        val intent = Intent()
        try {
            photoUri = CropActivity.createImageUri(context!!)
        } catch (e: Throwable) {
            // the camera is opened without a prepared output uri
        }

        // Lets the camera app write the photo to photoUri.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.action = "android.media.action.IMAGE_CAPTURE"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, 3)
    }

    fun openBooksActivity(bookId: String) {
        activity?.let {
            startActivity(BooksActivity.newIntent(it, bookId, order = recipient?.order))
        }
    }

    fun showDropOffError() {
        activity?.let {
            UiUtils.showToastRes(it, R.string.error_location_drop_off, false)
        }
    }

    fun showChangeDestinationError() {
        activity?.let {
            UiUtils.showToastRes(it, R.string.error_change_destination, false)
        }
    }

    fun openMainActivity() {
        activity?.let {
            // Finishing keeps back navigation from returning here.
            it.startActivity(MainActivity.newIntent(it, false))
            it.finish()
        }
    }

    /**
     * Null etaFare or recipients gives 0.0. Totals 10.0 and 5.5 give 15.5.
     */
    fun getTotalFare(a: Book): String {
        // reduce throws when the fare lists no recipients
        return CurrencyHelper.formatCurrency(a.currencyISO, a.etaFare?.recipients?.map { it.total }?.reduce { acc, total -> acc + total } ?: 0.0)
    }

    fun getFareForRecipient(a: Book, order: Int?): String? {
        // Returns null when there is no fare or no recipient with this order.
        val recipient = a.etaFare?.recipients?.find { it.order == order } ?: return null
        return CurrencyHelper.formatCurrency(a.currencyISO, recipient.total)
    }

    fun openPackageInfo(a: Book, order: Int?) {
        startActivity(PackageInfoActivity.newIntent(context!!, a, order))
    }

    fun updateRouteMap(sd: BookingLocation) {
        bindDestination(sd)
        val geo = sd.geo ?: return

        val a = findCurrentBook() ?: return
        val markerBitmap = when (a.status) {
            3 -> createMarkerBitmap(R.drawable.ic_marker_primary)
            4 -> {
                // The numbered red marker marks a booking with extra destinations.
                if (!a.extraDestination.isNullOrEmpty()) {
                    createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                } else {
                    createMarkerBitmap(R.drawable.ic_marker_red)
                }
            }
            else -> null
        }
        // geo holds longitude at index 0 and latitude at index 1, so the indices are swapped here.
        val destLatLng = LatLng(geo[1], geo[0])
        // An existing marker is only moved and keeps its old icon. Without one, statuses other
        // than 3 and 4 add no marker.
        if (destinationMarker != null) {
            destinationMarker!!.setPosition(geo[1], geo[0])
        } else if (markerBitmap != null) {
            destinationMarker = addBitmapMarker(markerBitmap, destLatLng)
        }

        requestLocation { location ->
            if (location != null && isAdded) {
                val driverLatLng = LatLng(location.latitude, location.longitude)
                val builder = LatLngBounds.Builder()
                // Only the first extra destination is added to the bounds.
                a.extraDestination?.takeIf { it.isNotEmpty() }?.let { dts ->
                    builder.include(dts[0].latLng)
                }
                builder.include(driverLatLng)
                builder.include(destLatLng)
                val distanceInMeters = FloatArray(1)
                Location.distanceBetween(
                    driverLatLng.latitude,
                    driverLatLng.longitude,
                    destLatLng.latitude,
                    destLatLng.longitude,
                    distanceInMeters
                )
                // Closer than 200 m to the destination, the camera is left as it is.
                if (distanceInMeters[0] > 200) {
                    (findCachedViewById(R.id.map) as QUpMap).fitBounds(builder.build())
                }
            }
        }
    }

    fun createMarkerBitmap(resource: Int, textResourceId: Int? = null): Bitmap {
        return UiUtils.getBitmapFromVectorDrawable(context!!, resource, textResourceId)!!
    }

    @Subscribe
    fun onBookUpdated(model: RemainingAmountResponse) {
        // Events without a bookId are ignored. Otherwise the fragment switches to that booking.
        model.bookId?.let {
            bookId = it
            findCurrentBook()?.let { book ->
                bindBalanceNote(book)
            }
        }
    }

    fun uploadImage(file: File, bookId: String, position: Int, stop: Stop?) {
        presenter!!.uploadImage(file, bookId, position, stop).observe(viewLifecycleOwner, Observer { result ->
            if (result.first == stop?.order) {
                if (result.second.isNotEmpty()) {
                    refreshBooking()
                } else {
                    activity?.let {
                        UiUtils.showToastRes(it, R.string.error_update_image_instruction, false)
                    }
                }
            }
        })
    }

    fun loadRemainingAmount(bookId: String, currencyISO: String?) {
        // Falls back to USD when the booking has no currency.
        presenter!!.getRemainingAmount(bookId, currencyISO ?: "USD").observe(viewLifecycleOwner, Observer {
            onRemainingAmountLoaded(it)
        })
    }

    fun updatePassengerPhone(phones: ArrayList<String>) {
        val book = findCurrentBook() ?: return
        passengerPhone = book.psgPhone
        // The first phone replaces psgPhone only when it is non-empty.
        if (phones.isNotEmpty()) {
            val phone = phones[0]
            if (phone.isNotEmpty()) {
                passengerPhone = phone
            }
        }
    }

    fun fetchLocationInfo() {
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.loadLocationInfo(location.latitude, location.longitude)
                    ?.observe(viewLifecycleOwner, Observer {
                        onLocationInfoLoaded()
                    })
            }
        }
    }

    fun handleDropOffResult(i: Int) {
        // -1 is the failure value. Any other value counts as a changed booking.
        if (i != -1) {
            onBookChanged()
        } else {
            showDropOffError()
        }
    }

    fun showRetryDialog(s: String) {
        activity?.let {
            UiUtils.showMessageWithListener(it, s) {
                reloadBook()
            }
        }
    }

    /**
     * Null and unlisted statuses resume the normal flow. For -2, nothing happens when there is no
     * current booking.
     */
    fun handleStatus(status: Int?) {
        when (status) {
            3 -> handleArrivedStatus()
            4 -> handleEngagedStatus()
            5 -> retryBookLoad()
            9 -> handleCompletedStatus()
            -2 -> {
                val book = findCurrentBook() ?: return
                bindBooking2(book)
            }
            else -> resumeBookFlow()
        }
    }
}
