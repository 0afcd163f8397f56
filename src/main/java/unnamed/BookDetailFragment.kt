/*
 * Shows one booking, or one delivery stop of a booking, to the driver and runs the actions that
 * move it forward. It reads the book from the presenter by bookId through findCurrentBook and
 * binds it into views: bindBookDetail calls bindBooking, which ends in bindBook, and then applies
 * the per-status layout. It also draws map markers in updateMapMarkers and sends arrival, pick-up,
 * drop-off, delivery and no-show calls to the presenter, each only after requestLocation returns a
 * location. onViewCreated must run first, because it sets bookId, tripId, position and recipient,
 * wires the click handlers, starts the LiveData observers and schedules loadMap. Later changes
 * come in through observeViewModel and the @Subscribe bus handlers, which either rebind this
 * screen or leave for BooksActivity or MainActivity.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.mapprovider.map.QUpMap
import javax.inject.Inject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.view.isGone
import com.ralvalix.driver.ui.note.NoteActivity
import java.util.Calendar
import android.Manifest
import android.content.Intent
import android.location.Location
import android.provider.MediaStore
import android.widget.ImageButton
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.squareup.otto.Subscribe
import unnamed.DeliveryTask.Stop
import java.io.File
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralvalix.driver.ui.messages.MessagesActivity
import android.content.pm.PackageManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.ralvalix.driver.ui.signature.SignatureActivity

class BookDetailFragment @Inject constructor() : AppFragment<BooksViewModel>() {

    /**
     * Set in onViewCreated from the saved state or the arguments, and replaced by onBookUpdated
     * with the id from a RemainingAmountResponse. Reading it before onViewCreated throws
     * UninitializedPropertyAccessException, and every findCurrentBook call depends on it.
     */
    lateinit var bookId: String
    /**
     * Comes from the arguments or the saved state. Only onCancelClicked and requestCurrentLocation
     * read it; the rest of the screen uses the book's own tripId field.
     */
    var tripId: String? = null
    /**
     * When non-null, the screen shows one delivery stop. It is matched against
     * deliveryInfo.recipients by its order field, hides the cancel and address areas in
     * bindBookDetail, and is kept across recreation as a Serializable.
     */
    private var recipient: DeliveryTask.Stop? = null
    /**
     * Holds the names of the permissions still missing when openCamera runs. It is rebuilt on
     * every call, so a finished permission request leaves no names behind.
     */
    private var bookIds: ArrayList<String>? = null
    /**
     * The output uri handed to the camera intent in openCamera. onActivityResult reads it for
     * request code 3 to start the cropper. It is not written to the saved state.
     */
    private var photoUri: Uri? = null
    private var customerNote: String? = null
    /**
     * Taken from presenter.hasActiveBook() in onViewCreated. It matters only for books that have
     * neither deliveryInfo nor tripId, where it switches the shown fare to totalWithoutPromo.
     */
    private var showTotalWithoutPromo = false
    /**
     * Decides whether onLocationUpdate moves the driver marker, whether showCurrentLocation moves
     * the camera, and whether onShareLocation draws the shared-location dot. bindBookDetail sets
     * it for each status.
     */
    private var isBusy = false
    /**
     * Set to true once the map reports it is ready. After that, every bindBooking call also runs
     * showCurrentLocation.
     */
    private var isCameraLocked = false
    /**
     * Despite its name, this holds the ic_driver marker at the driver's position. updateMapMarkers
     * and onLocationUpdate create it, and animateDriverMarker moves it.
     */
    private var pickupMarker: MapMarker<Any>? = null
    /**
     * The bitmap marker of the current target (pickup, destination, merchant or recipient).
     * updateMapMarkers clears and rebuilds it; updateRouteMap only moves it when it already
     * exists.
     */
    private var destinationMarker: MapMarker<Any>? = null
    /**
     * Holds the marker numbered 1 for the first extra destination while that stop is not yet
     * dropped. Status 4 binding removes it once the stop is marked dropped.
     */
    private var driverMarker: MapMarker<Any>? = null
    /**
     * The shared-location dot added by showDriverLocation. onShareLocation recolours and animates
     * it, or removes it when sharing stops.
     */
    private var destinationMarker2: MapMarker<Any>? = null
    /**
     * The blue markers for the other stops or the other books of the trip. addRecipientMarkers and
     * includeMarkerBounds fill it, and updateMapMarkers removes them from the map before each
     * redraw.
     */
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds of the countdown already used up. It is loaded from presenter.getBookDuration
     * in onViewCreated, updated on every tick, and saved back with setBookTimestamp in
     * onDestroyView, so a recreated screen resumes the countdown instead of restarting it.
     */
    private var elapsedMillis: Long = 0
    /**
     * The number callPassenger dials. It comes from the book's psgPhone, from the first non-empty
     * entry of the presenter's phone list, or from the phone of the delivery stop shown for the
     * status. It is saved under "psgPhone".
     */
    private var passengerPhone: String? = null

    private var parentView: View? = null
    private var isOnline = false
    /**
     * The SOS dialog. showSosDialog dismisses any earlier one before it replaces it, and
     * onDestroyView dismisses it and clears the field.
     */
    private var dialog: AlertDialog? = null
    /**
     * The navigation-app chooser built by showNavigationOptions. Each app button cancels it after
     * starting its intent.
     */
    private var helper: AlertDialog? = null
    /**
     * The value the SOS police button dials. It starts empty and is rewritten by onViewCreated and
     * by every hasTripId call.
     */
    private var tripId2: String? = ""
    /**
     * Written by the fleet-prices observer in bindBooking. bindBookDetail reads it to show or hide
     * the edit icons for the destination and the extra destination.
     */
    private var destinationEditable = false
    private var contactsList: RecyclerView? = null
    /**
     * ContactsAdapter in showSosDialog receives this same list object, so whatever the getAlerts
     * observer clears and refills is what the dialog lists.
     */
    private val emergencyContacts: MutableList<EmergencyContact> = ArrayList()
    /**
     * The drop number shown in tvDropNumber and drawn on the numbered target markers. It comes
     * from the arguments or the saved state.
     */
    var position = -1
    /**
     * Set to 1234 before the delivery photo dialog and to 1235 before the goods photo dialog. It
     * is passed to uploadImage as the position and must match result.first for the upload result
     * to be acted on.
     */
    private var deliveryRequestCode = -1
    /**
     * Makes the guide helper appear at most once for each instance of this fragment, however often
     * the book is rebound.
     */
    private var isFirstLoad = true

    // The layout's views, looked up by id in the fragment's view (they stood as synthetic view properties).
    private val tvBookId get() = findCachedViewById(R.id.tvBookId) as TextView
    /**
     * Each getter looks the view up again on every read. The non-null cast means the getter throws
     * when the lookup returns null, so these are only usable while the view exists.
     */
    private val tv_vehicle_type get() = findCachedViewById(R.id.tv_vehicle_type) as TextView
    private val tvPaxName get() = findCachedViewById(R.id.tvPaxName) as TextView
    private val imgAffiliateRide get() = findCachedViewById(R.id.imgAffiliateRide) as ImageView
    private val imgSharingRate get() = findCachedViewById(R.id.imgSharingRate) as ImageView
    private val tv_flight_info get() = findCachedViewById(R.id.tv_flight_info) as TextView
    private val tvTime get() = findCachedViewById(R.id.tvTime) as TextView
    private val tv_type_rate get() = findCachedViewById(R.id.tv_type_rate) as TextView
    private val tvNote get() = findCachedViewById(R.id.tvNote) as TextView
    private val viewPersonLuggage get() = findCachedViewById(R.id.viewPersonLuggage) as View
    private val tvPerson get() = findCachedViewById(R.id.tvPerson) as TextView
    private val tvLuggage get() = findCachedViewById(R.id.tvLuggage) as TextView
    private val tvPickup get() = findCachedViewById(R.id.tvPickup) as TextView
    private val tvPickupSub get() = findCachedViewById(R.id.tvPickupSub) as TextView
    /**
     * These two are TextViews: bindBook writes the 1-based pickup and drop-off order numbers into
     * them and sets a circle background.
     */
    private val imvPick get() = findCachedViewById(R.id.imvPick) as TextView
    private val imvDes get() = findCachedViewById(R.id.imvDes) as TextView
    private val tvDestinationInfo get() = findCachedViewById(R.id.tvDestinationInfo) as TextView
    private val tvDestinationSub get() = findCachedViewById(R.id.tvDestinationSub) as TextView
    private val tvExDestinationInfo get() = findCachedViewById(R.id.tvExDestinationInfo) as TextView
    private val imvExDes get() = findCachedViewById(R.id.imvExDes) as ImageView
    private val tvExDestinationSub get() = findCachedViewById(R.id.tvExDestinationSub) as TextView
    private val tvFare get() = findCachedViewById(R.id.tvFare) as TextView
    private val tvPaymentMethod get() = findCachedViewById(R.id.tvPaymentMethod) as TextView
    private val tvPromo get() = findCachedViewById(R.id.tvPromo) as TextView
    private val viewPaymentInfo get() = findCachedViewById(R.id.viewPaymentInfo) as View
    private val imvAvatar get() = findCachedViewById(R.id.imvAvatar) as ImageView
    private val ll_info_personal get() = findCachedViewById(R.id.ll_info_personal) as View
    private val viewItemValue get() = findCachedViewById(R.id.viewItemValue) as View
    private val tvItemValue get() = findCachedViewById(R.id.tvItemValue) as TextView
    /**
     * Looks up the same id as tv_delivery_type below, so both getters reach the same view.
     */
    private val tvDeliveryType get() = findCachedViewById(R.id.tv_delivery_type) as TextView
    private val viewPaxInfo get() = findCachedViewById(R.id.viewPaxInfo) as View
    private val tvAdditionalNew get() = findCachedViewById(R.id.tvAdditionalNew) as TextView
    private val tvAdditional get() = findCachedViewById(R.id.tvAdditional) as TextView
    private val tv_psg_name get() = findCachedViewById(R.id.tv_psg_name) as TextView
    private val tv_pax_number get() = findCachedViewById(R.id.tv_pax_number) as TextView
    private val tv_pax_luggage get() = findCachedViewById(R.id.tv_pax_luggage) as TextView
    private val tv_pax_luggage_bottom get() = findCachedViewById(R.id.tv_pax_luggage_bottom) as TextView
    private val tvNoteNew get() = findCachedViewById(R.id.tvNoteNew) as TextView
    private val tvPaymentMethodOnTop get() = findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView
    private val tv_eta_fare_on_top get() = findCachedViewById(R.id.tv_eta_fare_on_top) as TextView
    private val tv_promo_on_top get() = findCachedViewById(R.id.tv_promo_on_top) as TextView
    private val imvDetailFounderFund get() = findCachedViewById(R.id.imvDetailFounderFund) as ImageView
    private val tvDestination get() = findCachedViewById(R.id.tvDestination) as TextView
    private val imvEditDestination get() = findCachedViewById(R.id.imvEditDestination) as ImageView
    private val tv_delivery_type get() = findCachedViewById(R.id.tv_delivery_type) as TextView
    private val vItemToGet get() = findCachedViewById(R.id.vItemToGet) as View
    private val tvItemToGet get() = findCachedViewById(R.id.tvItemToGet) as View
    private val btn_call get() = findCachedViewById(R.id.btn_call) as TextView
    private val viewPackageInfo get() = findCachedViewById(R.id.viewPackageInfo) as LinearLayout
    private val btn_location get() = findCachedViewById(R.id.btn_location) as View
    private val map get() = findCachedViewById(R.id.map) as QUpMap
    private val tvExDestination get() = findCachedViewById(R.id.tvExDestination) as TextView
    private val llExDestination get() = findCachedViewById(R.id.llExDestination) as View
    private val tvNoteBalance get() = findCachedViewById(R.id.tvNoteBalance) as TextView
    private val btn_arriving get() = findCachedViewById(R.id.btn_arriving) as TextView
    private val viewLineNoShow get() = findCachedViewById(R.id.viewLineNoShow) as View

    /**
     * Builds a MapMarker from a bitmap, adds it to the map view and stores the returned native
     * marker back into the MapMarker. remove and setPosition work through that stored handle.
     * Unlike addBitmapMarker it sets no z-index. It goes through view!!, so it throws when the
     * fragment has no view.
     */
    private fun createMarker(bitmap: Bitmap?, lng: LatLng): MapMarker<Any> {
        val markerBuilder = MapMarker.Builder<Any>()
        markerBuilder.setIcon(bitmap)
        markerBuilder.setLatitude(lng.latitude)
        markerBuilder.setLongitude(lng.longitude)
        val markerOptions = markerBuilder.build()
        markerOptions.setMarker(view!!.findViewById<QUpMap>(R.id.map).addMarker(markerOptions))
        return markerOptions
    }


    /**
     * Does nothing unless the presenter has verification enabled and still treats this book as
     * active. The dialog is a local value, not a field, so onDestroyView does not dismiss it; its
     * btnNo button simply cancels it.
     */
    @SuppressLint("InflateParams")
    private fun showFaceMaskWarning() {
        if (!presenter!!.isVerifyEnabled() || !presenter!!.isBookActive(bookId)) return
        val mActivity = activity ?: return
        val view = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
        val btnOK = view.findViewById<Button>(R.id.btnNo)
        val builder = UiUtils.getBuilder(mActivity)
        builder.setView(view)
        val dialog = builder.show()
        btnOK.onClick { dialog.cancel() }
    }

    /**
     * Request code 4 comes back to onActivityResult, which reads the "file" extra and uploads it.
     * Any exception while building or starting the intent is printed and swallowed, so the photo
     * flow just stops there.
     */
    private fun openCropper(uri: Uri) {
        try {
            val intent = CropActivity.Companion().newIntent(activity!!, uri, true)
            startActivityForResult(intent, 4)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * getPendingCount is used here as the number of times the guide has been shown, and
     * setDriverStatus stores that count plus one. For example, a stored count of 2 shows the guide
     * and stores 3, and the next call sees 3 and skips it. bindBookDetail passes book.vehicleType
     * as driverFullName.
     */
    @SuppressLint("InflateParams")
    fun showGuideHelper(driverFullName: String?) {
        val unreadCount = presenter!!.getPendingCount()
        // The guide is shown only until it has been seen three times
        if (unreadCount <= 2) {
            val view = layoutInflater.inflate(R.layout.guide_helper_view, null)
            val builder = UiUtils.getBuilder(activity!!)
            builder.setView(view)
            val helperDialog = builder.create()
            val btnOK = view.findViewById<Button>(R.id.btnOk)
            val lblMsg = view.findViewById<TextView>(R.id.tvTitle)
            lblMsg.text = getString(R.string.super_help_guide_title, driverFullName)
            btnOK.onClick { helperDialog.cancel() }
            helperDialog.setContentView(view)
            helperDialog.show()
            presenter!!.setDriverStatus(unreadCount + 1)
        }
    }

    /**
     * Builds the reminder text shown in tvNoteNew for a delivery book. The result is null when
     * there is no deliveryInfo, no recipients list or no recipient with the given order.
     * cashOnPickUp is tested before cashOnDelivery, so a book with both flags takes only the
     * cash-on-pickup messages. For example, a book with neither flag, status 14 and paymentType 17
     * gives one line asking to collect the delivery fee for that recipient.
     */
    private fun buildStatusMessage(book: Book, orderNo: Int?): String? {
        val status = book.status
        val messages: MutableList<String>

        val deliveryInfo = book.deliveryInfo ?: return null
        val recipients = deliveryInfo.recipients ?: return null
        // The matching recipient must exist even for statuses 3 and 17, whose text uses the
        // book-wide totals and not this recipient.
        val recipient = recipients.firstOrNull { it.order == orderNo } ?: return null
        val paymentMethod = book.paymentType
        val fare = getFareForRecipient(book, orderNo)

        // In this branch each status yields at most one message and returns straight away, with no
        // joining.
        if (deliveryInfo.cashOnPickUp) {
            when (status) {
                3, 17 -> {
                    val total = deliveryInfo.totalAmountCOP
                    return getString(R.string.collect_x_for_goods, total ?: "")
                }
                14 -> {
                    if (paymentMethod != null && paymentMethod == 1) {
                        return getString(R.string.collect_x_for_delivery_fee, fare)
                    }
                    return null
                }
                15 -> {
                    return getString(R.string.remind_get_receipt)
                }
                else -> return null
            }
        } else if (deliveryInfo.cashOnDelivery) {
            // Status 3 or 17 always adds the goods line, plus a whole-trip fee line when
            // paymentType is 16. For example, with paymentType 16 the result is two lines joined
            // by a newline. Status 14 adds lines only when this recipient's isCOD is set.
            messages = ArrayList()
            when (status) {
                3, 17 -> {
                    val totalCOD = deliveryInfo.totalAmountCOD
                    messages.add(getString(R.string.pay_x_for_goods, totalCOD ?: ""))
                    if (paymentMethod != null && paymentMethod == 16) messages.add(getString(R.string.collect_x_for_delivery_fee, getTotalFare(book)))
                }
                14 -> {
                    if (recipient.isCOD) {
                        val amountCOD = recipient.amountCOD
                        messages.add(getString(R.string.collect_x_for_goods, amountCOD ?: ""))
                        if (paymentMethod != null && paymentMethod == 17)
                            messages.add(getString(R.string.collect_x_for_delivery_fee, fare))
                    }
                }
                else -> return null
            }
            if (messages.size > 0) {
                return messages.joinToString("\n")
            }
            return null
        } else {
            // Neither cash flag is set: statuses 3 and 17 add the whole-trip fee for paymentType
            // 16 or 1, status 14 adds this recipient's fee for 17 or 1, and status 15 adds the
            // receipt reminder. Any other combination leaves the list empty and returns null.
            messages = ArrayList()
            when (status) {
                3, 17 -> {
                    when (paymentMethod) {
                        16, 1 -> messages.add(getString(R.string.collect_x_for_delivery_fee, getTotalFare(book)))
                    }
                }
                14 -> {
                    when (paymentMethod) {
                        17, 1 -> messages.add(getString(R.string.collect_x_for_delivery_fee, fare))
                    }
                }
                15 -> {
                    messages.add(getString(R.string.remind_get_receipt))
                }
            }
            if (messages.size > 0) {
                return messages.joinToString("\n")
            }
            return null
        }
    }

    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        val mActivity = activity ?: return
        val builder = UiUtils.getBuilder(mActivity)
        val view = layoutInflater.inflate(R.layout.sos_dialog, null)
        val btnCallPolice = view.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val btnCommandCenter = view.findViewById<Button>(R.id.btnCommandCenter)
        // The command-centre button shows only while the presenter is tracking or the booking is
        // multi-stop. Tapping it opens call options with the device id and the getPaymentMethod
        // value.
        val isBookedStatus = !presenter!!.isTracking() && !presenter!!.isMultiStop()
        if (isBookedStatus) {
            btnCommandCenter.gone()
        }
        btnCommandCenter.onClick {
            val paymentMethod1 = presenter!!.getPaymentMethod()
            val deviceId = presenter!!.getDeviceId()
            val isDelivery = presenter!!.isMultiStop()
            val title = getString(R.string.help_centre)
            showCallOption(deviceId, paymentMethod1, title, isDelivery)
        }
        // hasTripId also rewrites tripId2, so it must run before the police button reads that
        // value.
        val isPassenger = hasTripId()

        contactsList = view.findViewById(R.id.rvEmergenciesContact)
        contactsList?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = ContactsAdapter(emergencyContacts) { contact ->
                startLocationTracking()
                onErrorDismiss(contact.phone!!.full)
            }
        }

        if (isPassenger) {
            // isPassenger is true only when hasTripId has just left tripId2 non-empty, so inside
            // this branch the label is always R.string.police.
            val contactPolice = if (tripId2 != null && tripId2!!.isNotEmpty()) getString(R.string.police) else getString(
                R.string.notify_command_center)
            btnCallPolice.text = contactPolice
        } else btnCallPolice.text = getString(R.string.notify_command_center)
        builder.setView(view)
        builder.setCancelable(false)
        dialog?.dismiss()
        dialog = builder.create()
        // Every tap starts the SOS tracking. With a number, onErrorDismiss closes the dialog and
        // dials it; without one, the dialog is only cancelled.
        btnCallPolice.onClick {
            startLocationTracking()
            if (isPassenger) onErrorDismiss(tripId2.orEmpty()) else dialog?.cancel()
        }
        btnCancel.onClick { dialog?.cancel() }
        dialog?.show()
    }

    // region factory
    // endregion

    @SuppressLint("InflateParams")
    fun showNavigationOptions() {
        val currentBook = findCurrentBook()
        if (currentBook != null) {
            val address: String
            val status = currentBook.status
            // Pick the navigation target for the book's current status
            when (status) {
                // Statuses 3 and 17 navigate to the ride pickup. For a delivery, a shop-for-you
                // order paid on pickup goes to the pickup stop, any other shop-for-you order goes
                // to the first merchant, and every other delivery goes to the pickup stop.
                3, 17 -> {
                    val deliveryInfo = currentBook.deliveryInfo
                    address = if (deliveryInfo == null) {
                        val pickup = currentBook.pickup
                        // pickup!! throws for a ride book that has no pickup.
                        pickup!!.latLngString
                    } else {
                        if (deliveryInfo.isShopForYou) {
                            if (deliveryInfo.cashOnPickUp) {
                                if (deliveryInfo.pickup != null && deliveryInfo.pickup.address != null && deliveryInfo.pickup.address.latLngString != null) {
                                    deliveryInfo.pickup.address.latLngString
                                } else {
                                    ""
                                }
                            } else {
                                val merchants = deliveryInfo.merchants
                                if (merchants != null) {
                                    val merchant = merchants.firstOrNull()
                                    if (merchant != null && merchant.address != null && merchant.address.latLngString != null) {
                                        merchant.address.latLngString
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }
                            }
                        } else {
                            if (deliveryInfo.pickup != null && deliveryInfo.pickup.address != null && deliveryInfo.pickup.address.latLngString != null) {
                                deliveryInfo.pickup.address.latLngString
                            } else {
                                ""
                            }
                        }
                    }
                }
                4 -> {
                    val extraDestinations = currentBook.extraDestination
                    val destination = currentBook.destination

                    // The first extra destination is used while it is not marked dropped; an
                    // isDropped of null counts as not dropped. After that the main destination is
                    // used.
                    address = if (extraDestinations != null && !extraDestinations.isEmpty() && extraDestinations[0].isDropped != true) {
                        extraDestinations[0].latLngString
                    } else if (destination != null && destination.latLngString != null) {
                        destination.latLngString
                    } else ""
                }
                14 -> {
                    val deliveryInfo = currentBook.deliveryInfo
                    val recipients = if (deliveryInfo != null) deliveryInfo.recipients else null
                    val recipientExtra = if (deliveryInfo != null && recipients != null) {
                        // Matches on the stop order of this screen's recipient. When recipient is
                        // null, only a stop whose order is also null matches.
                        recipients.firstOrNull { it.order == recipient?.order }
                    } else null
                    address = if (recipientExtra != null && recipientExtra.address != null && recipientExtra.address.latLngString != null) {
                        recipientExtra.address.latLngString
                    } else ""
                }
                15 -> {
                    val deliveryInfo = currentBook.deliveryInfo
                    address = if (deliveryInfo != null) {
                        val recipients = deliveryInfo.merchants
                        val merchant = recipients?.let { it.firstOrNull() }

                        if (merchant != null && merchant.address != null && merchant.address.latLngString != null) {
                            merchant.address.latLngString
                        } else ""
                    } else ""
                }
                else -> address = ""
            }
            val inflater: View = layoutInflater.inflate(R.layout.navigation_dialog, null)
            val builder = UiUtils.getBuilder(activity!!)
            val btnGoogle = inflater.findViewById<Button>(R.id.btnGoogle)
            val btnWaze = inflater.findViewById<Button>(R.id.btnWaze)
            val btnHereMap = inflater.findViewById<Button>(R.id.btnHereMap)
            val btnTencent = inflater.findViewById<Button>(R.id.btnTencent)
            val btnCancel = inflater.findViewById<Button>(R.id.btnCancel)
            // The same map key is passed to two of the app helpers.
            val apiKey = presenter!!.getMapKey()

            val google = UiUtils.openGoogleMap(context!!, address, apiKey)
            val waze = UiUtils.openWazeMap(context!!, address)
            val here = UiUtils.openHereMap(context!!, address)
            val tencent = UiUtils.openTencentMap(context!!, address, apiKey)

            if (!google.first) {
                UiUtils.gone(btnGoogle)
            }
            if (!waze.first) {
                UiUtils.gone(btnWaze)
            }
            if (!here.first) {
                UiUtils.gone(btnHereMap)
            }
            if (!tencent.first) {
                UiUtils.gone(btnTencent)
            }
            UiUtils.addOnClick(btnGoogle) {
                // A tap can arrive after the fragment is detached; isAdded stops startActivity
                // from being called then.
                if (!isAdded) return@addOnClick
                startActivity(google.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnWaze) {
                if (!isAdded) return@addOnClick
                startActivity(waze.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnHereMap) {
                if (!isAdded) return@addOnClick
                startActivity(here.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnTencent) {
                if (!isAdded) return@addOnClick
                startActivity(tencent.second)
                helper?.cancel()
            }
            UiUtils.addOnClick(btnCancel) {
                helper?.cancel()
            }
            builder.setView(inflater)
            builder.setCancelable(false)
            helper = builder.create()
            helper?.show()
        }
    }

    /**
     * Fills the detail panel: passenger, flight, pickup time, rate type, note, counts, addresses,
     * fare, payment, promo, avatar and the delivery values. bindBooking calls it last, so when
     * both bind the same view, the values set here win.
     */
    private fun bindBook(book: Book) {
        tvBookId.text = String.format("#%s", bookId)
        tv_vehicle_type.text = book.vehicleType
        val title = when {
            book.psgName.isNullOrEmpty() -> getString(R.string.no_name)
            else -> book.psgName
        }
        tvPaxName.text = title
        // Rank 1 adds the VIP icon at the end of the name; other ranks leave the drawables as they
        // are.
        if (book.rank == 1) {
            tvPaxName.compoundDrawablePadding = 8
            tvPaxName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context?.getDrawables(R.drawable.ic_my_trips_vip), null)
        }
        if (book.pricingType == 1) {
            imgAffiliateRide.show()
        } else {
            imgAffiliateRide.gone()
        }
        if (book.isDispatchRideSharing) {
            imgSharingRate.show()
        } else {
            imgSharingRate.gone()
        }
        val flightInfo = if (book.hasFlightInfo()) book.airlineAndFlight else null

        // Type 0 or 1 gives a label, and any other type gives 0, meaning none. For example, type 0
        // with flight "XX 1" shows "<label> - XX 1", and no type with no flight hides the row.
        val type = when (book.type) {
            0 -> R.string.on_curb
            1 -> R.string.meet_greet
            else -> 0
        }
        if (type != 0) {
            if (flightInfo.isNullOrEmpty()) {
                tv_flight_info.text = getString(type)
            } else {
                tv_flight_info.text = String.format("%s - %s", getString(type), flightInfo)
            }
        } else {
            if (flightInfo.isNullOrEmpty()) {
                tv_flight_info.gone()
            } else {
                tv_flight_info.text = flightInfo
            }
        }
        val ident = book.ident
        // The detail arrow appears, and the click fetches flight history, only when ident is
        // non-empty. Each tap observes a fresh getHistory result and opens a FlightStatusDialog
        // with it.
        val hasFlightDetail: Drawable? = if (ident.isNullOrEmpty().not() && context !=null) {
            context!!.getDrawables(R.drawable.ic_detail)
        } else null
        tv_flight_info.setCompoundDrawablesRelativeWithIntrinsicBounds(
                context?.getDrawables(R.drawable.ic_flight_info),
                null, hasFlightDetail, null)
        tv_flight_info.addOnClick {
            if (book.ident.isNullOrEmpty().not()) {
                presenter?.getHistory(book.ident, book.departureTime, book.faFlightID)
                    ?.observe(viewLifecycleOwner, { kc ->
                        FlightStatusDialog(activity!!, kc, presenter!!.hasPendingCompletion(), book)
                            .show()
                    })
            }
        }

        // An empty pickUpTime shows "now". Otherwise the text reads today or tomorrow by comparing
        // day-of-month and month with the current date. pickup!! must be present when a time is
        // set.
        val nowCal = Calendar.getInstance()
        val pbt = book.pickUpTime
        val txt = if (pbt.isNullOrEmpty()) {
            getString(R.string.now)
        } else {
            val pickUpCal = Calendar.getInstance()
            val pickUpTime = DateFormatter.parse(pbt).time
            pickUpCal.timeInMillis = pickUpTime
            DateFormatter.format(pbt, book.pickup!!.timezone, presenter!!.hasPendingCompletion()).let { ft ->
                val today = nowCal[Calendar.DAY_OF_MONTH]
                val thisMonth = nowCal[Calendar.MONTH]
                // Calendar is lenient, so adding one day on the 31st of a month rolls over to day
                // 1 of the next month. That is why the tomorrow check reads nowCal's month again
                // after the increment.
                nowCal[Calendar.DAY_OF_MONTH] += 1
                val tomorrow = nowCal[Calendar.DAY_OF_MONTH]
                if (today == pickUpCal[Calendar.DAY_OF_MONTH] && thisMonth == pickUpCal[Calendar.MONTH]) {
                    getString(R.string.pick_up_today, ft)
                } else if (tomorrow == pickUpCal[Calendar.DAY_OF_MONTH]
                    && nowCal[Calendar.MONTH] == pickUpCal[Calendar.MONTH]
                ) {
                    getString(R.string.pick_up_tomorrow, ft)
                } else ft
            }
        }
        tvTime.text = txt
        // The first matching rule wins: typeRate 2 shows the package name before typeMode is
        // looked at. When nothing matches, the view is hidden and its text is set to "".
        val typeText2 = when {
            book.typeRate == 2 -> book.packageRateName
            book.typeRate == 3 -> getString(R.string.round_trip)
            book.typeMode == 1 -> getString(R.string.from_airport)
            book.typeMode == 2 -> getString(R.string.to_airport)
            else -> {
                tv_type_rate.gone()
                ""
            }
        }
        tv_type_rate.text = typeText2

        //note:
        if (book.superHelper) {
            book.instructions?.let { instructions ->
                tvNote.show()
                tvNote.hint = getString(R.string.items_to_get)
                tvNote.text = instructions.content
                tvNote.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_note,
                    0, R.drawable.ic_detail, 0)
                tvNote.addOnClick {
                    startActivity(NoteActivity.newIntent(activity!!, instructions))
                }
            }
        } else {
            if (book.note.isNullOrEmpty()) {
                tvNote.gone()
            } else {
                tvNote.text = book.note
                tvNote.show()
                tvNote.onClick {
                    activity?.showMessage(getString(R.string.note), book.note!!)
                }
            }
        }
        //end note

        if (book.paxNumber == null && book.luggageNumber == null) {
            viewPersonLuggage.gone()
        }

        if (book.paxNumber == null) {
            tvPerson.gone()
        } else {
            tvPerson.text = book.paxNumber.toString()
        }
        if (book.luggageNumber == null) {
            tvLuggage.gone()
        } else {
            tvLuggage.text = book.luggageNumber.toString()
        }
        // pickup!! throws when the book has no pickup. With addressDetails, the short address and
        // sub-address are built using the presenter's radius; without them, the raw address shows
        // and the sub line is hidden.
        val pickup = book.pickup!!
        val radius = presenter!!.getRadius()
        pickup.addressDetails?.let {
            tvPickup.text = pickup.shortAddress(radius)
            tvPickupSub.text = pickup.subAddress(radius)
        } ?: run {
            tvPickupSub.gone()
            tvPickup.text = pickup.address
        }

        // Trip books show 1-based stop numbers: for example, pickUpOrder 0 shows "1". Both orders
        // are force-unwrapped and must be set whenever tripId is non-empty.
        if (book.tripId.isNullOrEmpty().not()) {
            imvPick.background = activity?.getDrawables(R.drawable.circle_pickup)
            imvPick.text = (book.pickUpOrder!! + 1).toString()
            imvDes.background = activity?.getDrawables(R.drawable.circle_destination)
            imvDes.text = (book.dropOffOrder!! + 1).toString()
        }

        // The destination block binds only when the destination has a non-empty address. Only the
        // first extra destination is shown, and imvDes is then relabelled "2".
        book.destination?.let { destination ->
            if (destination.address.isNullOrEmpty().not()) {
                tvDestinationInfo.show()
                destination.addressDetails?.let {
                    tvDestinationInfo.text = destination.shortAddress(radius)
                    val subAddress = destination.subAddress(radius)
                    if (subAddress.isNullOrEmpty().not()) {
                        tvDestinationSub.show()
                        tvDestinationSub.text = subAddress
                    }
                } ?: run {
                    tvDestinationSub.gone()
                    tvDestinationInfo.text = destination.address
                }
                //extra destination
                val extraDestinations = book.extraDestination
                if (!extraDestinations.isNullOrEmpty()) {
                    tvExDestinationInfo.show()
                    imvExDes.show()
                    extraDestinations[0].let {
                        if (it.addressDetails != null) {
                            tvExDestinationInfo.text = it.shortAddress(radius)
                            tvExDestinationSub.text = it.subAddress(radius)
                        } else {
                            tvExDestinationSub.gone()
                            tvExDestinationInfo.text = it.address
                        }
                    }
                    imvDes.background = activity?.getDrawables(R.drawable.circle_destination)
                    imvDes.text = "2"
                }
            }
        }
        // Delivery and trip books always show fare, with 0.0 when it is missing. Other books
        // switch to totalWithoutPromo, which may be null, when showTotalWithoutPromo is set.
        var fare: Double? = when {
            book.deliveryInfo != null -> book.fare ?: 0.0
            book.tripId != null -> book.fare ?: 0.0
            showTotalWithoutPromo -> book.totalWithoutPromo
            else -> book.fare ?: 0.0
        }
        val isFounderFund = book.isFounderFund()
        val isLocked = presenter!!.isBookLocked(book.vehicleType)
        // For example, a fare of 0.0 with no destination gives true. A destination whose formatted
        // address is empty gives true only when typeRate is null or 0. Every other case gives
        // false.
        val shouldHideZeroFare = when {
            fare == .0 && book.destination == null -> true
            book.destination?.let { AddressFormatter.format(it) }.isNullOrEmpty()
            -> (book.typeRate ?: 0) == 0
            else -> false
        }
        // A founder-fund book always shows its raw fare. Otherwise the fare shows when the vehicle
        // is locked and the zero-fare rule does not hide it, or whenever the book belongs to a
        // trip.
        if (isFounderFund) {
            tvFare.text = CurrencyHelper.formatCurrency(book.currencyISO, book.fare ?: .0)
            tvFare.show()
        } else if ((isLocked && shouldHideZeroFare.not()) || book.tripId.isNullOrEmpty().not()) {
            tvFare.text = CurrencyHelper.formatCurrency(book.currencyISO, fare ?: .0)
            tvFare.show()
        } else {
            tvFare.gone()
        }

        val paymentText = book.paymentText
        // paymentText is a string resource id, and 0 means none. Multi-stop bookings hide the tag
        // whatever its value.
        if (!presenter!!.isMultiStop() && paymentText != 0) {
            /* payment type */
            if (book.isOfflinePayment()) {
                tvPaymentMethod.background =
                    activity?.getDrawables(R.drawable.bg_tag_offline)
            } else {
                tvPaymentMethod.background =
                    activity?.getDrawables(R.drawable.bg_tag_online)
            }
            tvPaymentMethod.setText(paymentText)
        } else {
            tvPaymentMethod.gone()
        }

        /* promotion code */
        if (book.promoValue.isNullOrEmpty()) {
            tvPromo.gone()
        } else {
            tvPromo.show()
            if (isFounderFund) {
                tvPromo.text = getString(R.string.founder_fund)
            }
        }
        // The payment area disappears only when the fare, method and promo views are all gone.
        if (tvFare.isGone && tvPaymentMethod.isGone && tvPromo.isGone) {
            viewPaymentInfo.gone()
        }
        if (book.psgAvatar.isNullOrEmpty().not()) {
            // The image url is the presenter's country code followed by the avatar path. The
            // target looks the avatar view up again when the bitmap arrives and returns when that
            // lookup gives null, so a late result is dropped.
            Glide.with(activity)
                .load(presenter!!.getCountryCode() + book.psgAvatar)
                .asBitmap()
                .into(object: SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        transition: GlideAnimation<in Bitmap?>?
                    ) {
                        if(resource == null) return
                        val avatar = findCachedViewById(R.id.imvAvatar) as ImageView? ?: return
                        avatar.setImageBitmap(resource)
                    }
                })
        }

        // Delivery books show the personal-info block and hide the passenger block. When both cash
        // flags are set, the cash-on-pickup writes come last and win. loadFareTotal later replaces
        // the item value with the menu total.
        if (book.deliveryInfo != null) {
            ll_info_personal.show()
            val deliveryInfo = book.deliveryInfo!!
            if (deliveryInfo.cashOnDelivery) {
                viewItemValue.show()
                val tv_cod = deliveryInfo.totalAmountCOD
                tvItemValue.text = tv_cod
                tvItemValue.setTextColor(Color.parseColor("#CAEDC9"))
                tvDeliveryType.apply {
                    show()
                    text = context.getString(R.string.cod)
                    background = context.getDrawables(R.drawable.bg_tag_cod)
                }
                loadFareTotal(deliveryInfo.recipients?.firstOrNull()?.menuData?.menuId, book.currencyISO)
            }
            if (deliveryInfo.cashOnPickUp) {
                viewItemValue.show()
                val tv_cop = deliveryInfo.totalAmountCOP
                tvItemValue.text = tv_cop
                tvItemValue.setTextColor(Color.parseColor("#5AC8FA"))
                tvDeliveryType.apply {
                    show()
                    text = context.getString(R.string.cop)
                    background = context.getDrawables(R.drawable.bg_tag_cop)
                }
                loadFareTotal(deliveryInfo.merchants?.firstOrNull()?.menuData?.menuId, book.currencyISO)
            }
            viewPaxInfo.gone()
            // The fare shown here overrides the one set above: statuses 3 and 17 show the sum over
            // all recipients, and other statuses show this recipient's fare. A null result leaves
            // the earlier fare in place.
            val totalFare = when {
                book.status == 3 || book.status == 17 -> getTotalFare(book)
                else -> getFareForRecipient(book, recipient?.order)
            }
            totalFare?.let {
                tvFare.show()
                tvFare.text = it
            }
        }
    }

    /**
     * Runs from the location button, from a granted permission request 1221, and from bindBooking
     * once the map is ready. Any returned location hides the location button, but the camera moves
     * only while isBusy.
     */
    fun showCurrentLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                UiUtils.gone(findCachedViewById(R.id.btn_location) as FloatingActionButton)
                val latLng = LatLng(location.latitude, location.longitude)
                if (isBusy) {
                    map.moveCamera(latLng, false)
                }
            }
        }
    }

    /**
     * countdownDuration is in minutes, and a null value counts as 0. The earlier timer is
     * cancelled first so that two timers never tick together. Trip-less books show the time in
     * tv_time; trip books show it on the disabled btn_arriving.
     */
    fun startCountdown(c: Book) {
        val diffMins = c.countdownDuration ?: 0
        val totalMillis = diffMins * 60_000L

        countDownTimer?.cancel()
        // Resumes from the time already elapsed: with a 5-minute countdown (300000 ms) and
        // elapsedMillis at 120000, the new timer runs for 180000 ms. A duration of zero or less
        // makes CountDownTimer finish at once on start.
        countDownTimer = object : CountDownTimer(totalMillis - elapsedMillis, 10) {
            // l is the time remaining. Storing totalMillis minus l lets onDestroyView persist how
            // much of the countdown has been used.
            override fun onTick(l: Long) {
                elapsedMillis = totalMillis - l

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

            // When the countdown ends, a trip-less book swaps the timer for the no-show image
            // button, and a trip book re-enables btn_arriving and labels it no-show.
            override fun onFinish() {
                if (c.tripId.isNullOrEmpty()) {
                    (findCachedViewById(R.id.tv_time) as TextView?)?.let { UiUtils.gone(it) }
                    (findCachedViewById(R.id.imv_no_show) as ImageButton?)?.let { UiUtils.makeVisible(it) }
                } else {
                    (findCachedViewById(R.id.btn_arriving) as TextView?)?.isEnabled = true
                    showNoShowButton()
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * The handler for status 5: it reopens the book through BooksActivity.
     */
    fun retryBookLoad() {
        openBooksActivity(bookId)
    }

    /**
     * Only books with neither tripId nor deliveryInfo are rebound here; any other book opens
     * BooksActivity. When the book is gone, findCurrentBook has already opened the main screen.
     */
    fun resumeBookFlow() {
        findCurrentBook()?.let {
            when {
                isUnassignedBook(it) -> {
                    bindBookDetail(it)
                }
                else -> {
                    openBooksActivity(bookId)
                }
            }
        }
    }

    /**
     * Every call overwrites tripId2. A null presenter leaves it null and the result false.
     */
    fun hasTripId(): Boolean {
        // The fleet's default SOS phone wins, and the number fetched for the driver's area is the
        // fallback; the SOS dialog's police button dials it.
        tripId2 = presenter?.getPassengerName()
        if (tripId2.isNullOrEmpty()) {
            tripId2 = presenter?.getCurrentTripId()
        }
        return !tripId2.isNullOrEmpty()
    }


    /**
     * Missing camera or storage permissions are requested with code 103, and
     * onRequestPermissionsResult calls this method again once the first one is granted. The
     * capture result comes back as code 3, goes on to the cropper as code 4, and is then uploaded.
     */
    fun openCamera() {
        bookIds = arrayListOf()
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            bookIds?.add(Manifest.permission.CAMERA)
        }

        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            bookIds?.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // A non-empty list of missing permissions stops here until the user answers the request.
        if (bookIds?.isEmpty() != true) {
            requestPermissions(bookIds!!.toTypedArray(), 103)
            return
        }

        val intent = Intent()
        try {
            photoUri = CropActivity.Companion().getUriForFile(context!!, null)
        } catch (e: Throwable) {
            photoUri = null
        }
        // Without an output uri the camera is not opened.
        if (photoUri == null) return

        // The camera app is given write access to photoUri so it can store the picture there.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.action = "android.media.action.IMAGE_CAPTURE"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, 3)
    }

    fun openBooksActivity(bookId: String) {
        activity?.let {
            // Passes the recipient's stop order along with the book id, so BooksActivity can
            // return to the same stop.
            startActivity(BooksActivity.Companion().newIntent(it, bookId, null, recipient?.order))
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

    /**
     * Finishes the hosting activity after starting MainActivity, so the back button does not
     * return to this screen.
     */
    fun openMainActivity() {
        activity?.let {
            it.startActivity(MainActivity.newIntent(it, false))
            it.finish()
        }
    }

    /**
     * Sums the total of every etaFare recipient. For example, totals of 10.0 and 5.5 give 15.5,
     * formatted in the book's currency. A missing etaFare also gives 0.0.
     */
    fun getTotalFare(a: Book): String {
        // An empty recipient list sums to 0.0
        return CurrencyHelper.formatCurrency(a.currencyISO, a.etaFare?.recipients?.map { it.total }?.fold(0.0) { acc, total -> acc + total } ?: 0.0)
    }

    /**
     * Returns null when there is no etaFare or no recipient with this order. A null order matches
     * only a recipient whose order is null.
     */
    fun getFareForRecipient(a: Book, order: Int?): String? {
        val recipient = a.etaFare?.recipients?.find { it.order == order } ?: return null
        return CurrencyHelper.formatCurrency(a.currencyISO, recipient.total)
    }

    fun openPackageInfo(a: Book, order: Int?) {
        startActivity(PackageInfoActivity.createIntent(context!!, a, order))
    }

    /**
     * Runs after a destination change is confirmed: it rebinds the text, then moves the target
     * marker or adds one. An existing marker keeps its old icon. Without geo, or when the book is
     * gone, only the text changes.
     */
    fun updateRouteMap(sd: BookingLocation) {
        bindDestination(sd)
        val geo = sd.geo ?: return

        val a = findCurrentBook() ?: return
        // Status 3 uses the primary marker, and status 4 uses a marker numbered 2 when there are
        // extra destinations or a plain red one otherwise. Other statuses add no new marker.
        val markerBitmap = when (a.status) {
            3 -> createMarkerBitmap(R.drawable.ic_marker_primary)
            4 -> {
                if (!a.extraDestination.isNullOrEmpty()) {
                    createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                } else {
                    createMarkerBitmap(R.drawable.ic_marker_red)
                }
            }
            else -> null
        }
        // geo holds longitude at index 0 and latitude at index 1; every LatLng built from it in
        // this class swaps them in this way.
        val destLatLng = LatLng(geo[1], geo[0])
        if (destinationMarker != null) {
            destinationMarker!!.setPosition(geo[1], geo[0])
        } else if (markerBitmap != null) {
            destinationMarker = addBitmapMarker(markerBitmap, destLatLng)
        }

        requestLocation { location ->
            if (location != null && isAdded) {
                val driverLatLng = LatLng(location.latitude, location.longitude)
                val builder = LatLngBounds.Builder()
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
                // The camera fits the driver, the new destination and the first extra destination
                // only when the destination is more than 200 m from the driver.
                if (distanceInMeters[0] > 200) {
                    (findCachedViewById(R.id.map) as QUpMap).fitBounds(builder.build())
                }
            }
        }
    }

    /**
     * The optional number is drawn onto the vector icon. The !! throws when UiUtils returns no
     * bitmap.
     */
    fun createMarkerBitmap(resource: Int, textResourceId: Int? = null): Bitmap {
        return UiUtils.getBitmapFromVectorDrawable(context!!, resource, textResourceId)!!
    }

    /**
     * Reached from the event bus and from loadRemainingAmount. The response's bookId replaces this
     * screen's bookId, and every later lookup uses the new value.
     */
    @Subscribe
    fun onBookUpdated(model: RemainingAmountResponse) {
        model.bookId?.let {
            bookId = it
            findCurrentBook()?.let { book ->
                bindBalanceNote(book)
            }
        }
    }

    /**
     * position carries deliveryRequestCode, so only the result tagged with the same code is acted
     * on. A non-empty second value refreshes the book through checkStatus; an empty one shows an
     * error toast.
     */
    fun uploadImage(file: File, bookId: String, position: Int, stop: Stop?) {
        presenter!!.uploadPhotos(file, bookId, position, stop).observe(viewLifecycleOwner, Observer { result ->
            if (result.first == position) {
                if (result.second.isNotEmpty()) {
                    presenter!!.checkStatus(bookId)
                } else {
                    activity?.let {
                        UiUtils.showToastRes(it, R.string.error_update_image_instruction, false)
                    }
                }
            }
        })
    }

    /**
     * An empty or null price is ignored, so the item value keeps the booking's amount.
     */
    private fun loadFareTotal(menuId: String?, currencyISO: String?) {
        // The menu's total arrives later and replaces the item value first taken from the booking.
        presenter!!.getFormattedPrice(menuId, currencyISO ?: "").observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) tvItemValue.text = it
        })
    }

    private fun hasUnfinishedBook(book: Book): Boolean {
        // Another book of the same trip with its passenger on board (status 4) is not finished.
        return presenter!!.getBooks().any { it.bookId != book.bookId && it.tripId == book.tripId && it.status == 4 }
    }

    /**
     * A missing currency is sent as "USD".
     */
    fun loadRemainingAmount(bookId: String, currencyISO: String?) {
        presenter!!.getRemainingAmount(bookId, currencyISO ?: "USD").observe(viewLifecycleOwner, Observer {
            onBookUpdated(it)
        })
    }

    /**
     * Only the first list entry is looked at. For example, ["", "x"] keeps the book's psgPhone
     * because the first entry is empty.
     */
    fun updatePassengerPhone(phones: ArrayList<String>) {
        val book = findCurrentBook() ?: return
        passengerPhone = book.psgPhone
        if (phones.isNotEmpty()) {
            val phone = phones[0]
            if (phone.isNotEmpty()) {
                passengerPhone = phone
            }
        }
    }

    /**
     * The SOS entry point from the three SOS views. The dialog opens when route info emits,
     * whatever that value is. No location, or a detached fragment, means no dialog.
     */
    fun fetchLocationInfo() {
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.getRouteInfo(location.latitude, location.longitude)
                    ?.observe(viewLifecycleOwner, Observer {
                        showSosDialog()
                    })
            }
        }
    }

    /**
     * Int messages from the presenter: -1 shows the drop-off error, and any other value shows the
     * book-changed message and then leaves the screen.
     */
    fun handleDropOffResult(i: Int) {
        if (i != -1) {
            onBookDetailChanged()
        } else {
            showDropOffError()
        }
    }

    /**
     * String messages from the presenter. Confirming the message re-reads the book status with the
     * second checkStatus argument set to true.
     */
    fun showRetryDialog(s: String) {
        activity?.let {
            UiUtils.showMessageWithListener(it, s) {
                // A booking the re-read dropped leaves the screen (findCurrentBook); one still held is read again.
                findCurrentBook()?.let { presenter!!.checkStatus(bookId, true) }
            }
        }
    }

    /**
     * Statuses 3 and 4 rebind, 5 reopens BooksActivity, 9 leaves as a cancel would, -2 rebinds
     * from the stored book, and any other value, including null, goes through resumeBookFlow.
     */
    fun handleStatus(status: Int?) {
        when (status) {
            3 -> redrawBookRoute()
            4 -> redrawBookRoute()
            5 -> retryBookLoad()
            9 -> onCancelClicked()
            -2 -> {
                val book = findCurrentBook() ?: return
                bindBookDetail(book)
            }
            else -> resumeBookFlow()
        }
    }

    /**
     * Binds the top part of the screen, starts the fleet-price and phone observers, then calls
     * bindBook last. Each call adds new observers to viewLifecycleOwner.
     */
    private fun bindBooking(book: Book) {
        val services = book.services
        val listString = mutableListOf<String>()
        // name!! throws for an active service without a name.
        services?.filter { it.active }?.forEach { service -> listString.add(service.name!!) }
        if (listString.isNotEmpty()) {
            tvAdditionalNew?.makeVisible()
            tvAdditional?.makeVisible()

            tvAdditionalNew?.text = listString.joinToString(", ")
            tvAdditional?.text = listString.joinToString(", ")
        } else {
            tvAdditionalNew?.gone()
            tvAdditional?.gone()
        }

        tvAdditionalNew.onClick {
            showAddServicesDialog(services, book.currencyISO)
        }
        tvAdditional.onClick {
            showAddServicesDialog(services, book.currencyISO)
        }

        // Trip-less books hide the name and the separate counts, and show one combined line only
        // when both counts are known. The name text below is still written, but the view stays
        // hidden.
        if (book.tripId.isNullOrEmpty()) {
            tv_psg_name.gone()
            tv_pax_number.gone()
            tv_pax_luggage.gone()
            if (book.paxNumber != null && book.luggageNumber != null) {
                tv_pax_luggage_bottom.makeVisible()
                tv_pax_luggage_bottom.text = getString(
                    R.string.pax_luggage_number,
                    book.paxNumber?.toString(),
                    book.luggageNumber?.toString()
                )
            }
        }
        tv_psg_name.text =
            if (book.psgName.isNullOrEmpty()) getString(R.string.no_name) else book.psgName
        if (book.paxNumber == null) tv_pax_number.gone()
        else tv_pax_number.text = book.paxNumber.toString()
        if (book.luggageNumber == null) tv_pax_luggage.gone()
        else tv_pax_luggage.text = book.luggageNumber.toString()

        if (book.superHelper) {
            book.instructions?.let { instructions ->
                tvNoteNew.makeVisible()
                tvNoteNew.hint = getString(R.string.items_to_get)
                tvNoteNew.text = instructions.content
                tvNoteNew.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_detail, 0)
                tvNoteNew.onClick {
                    startActivity(NoteActivity.newIntent(activity!!, instructions))
                }
            }
        } else {
            if (book.note.isNullOrEmpty()) {
                tvNoteNew.gone()
            } else {
                tvNoteNew.text = book.note
                tvNoteNew.makeVisible()
                tvNoteNew.onClick {
                    activity?.showMessage(getString(R.string.note), book.note!!)
                }
            }
        }

        // A paymentText of 0 hides the top payment tag; any other id sets its text and an offline
        // or online background.
        book.paymentText.takeIf { it != 0 }?.also { paymentText ->
            if (book.isOfflinePayment()) {
                tvPaymentMethodOnTop.background = activity?.getDrawables(R.drawable.bg_tag_offline)
            } else {
                tvPaymentMethodOnTop.background = activity?.getDrawables(R.drawable.bg_tag_online)
            }
            tvPaymentMethodOnTop.setText(paymentText)
        } ?: tvPaymentMethodOnTop.gone()

        val isBookLocked = presenter!!.isBookLocked(book.vehicleType)
        // Uses the same fare choice as bindBook, so the top fare and the panel fare agree.
        val fareAmount = if (book.deliveryInfo != null) {
            book.fare?.toDouble() ?: 0.0
        } else if (book.tripId != null) {
            book.fare?.toDouble() ?: 0.0
        } else if (showTotalWithoutPromo) {
            book.totalWithoutPromo
        } else {
            book.fare?.toDouble() ?: 0.0
        }
        // For example, a fare of 0.0, no destination and typeRate 0 count as free, and the top
        // fare hides unless the book belongs to a trip. A null typeRate never counts as free.
        val isFreeTrip =
            fareAmount == 0.0 && book.destination == null && book.typeRate != null && book.typeRate == 0
        if (book.isFounderFund()) {
            tv_eta_fare_on_top.text =
                CurrencyHelper.formatCurrency(book.currencyISO, book.fare?.toDouble() ?: 0.0)
            tv_eta_fare_on_top.makeVisible()
        } else {
            // && binds tighter than ||, so any trip book shows its fare whatever the lock state.
            if (isBookLocked && !isFreeTrip || !book.tripId.isNullOrEmpty()) {
                tv_eta_fare_on_top.text =
                    CurrencyHelper.formatCurrency(book.currencyISO, fareAmount ?: 0.0)
                tv_eta_fare_on_top.makeVisible()
            } else {
                tv_eta_fare_on_top.gone()
            }
        }

        if (book.promoValue.isNullOrEmpty()) {
            tv_promo_on_top.gone()
        } else {
            tv_promo_on_top.makeVisible()
            if (book.isFounderFund()) {
                imvDetailFounderFund.makeVisible()
                tv_promo_on_top.text = getString(R.string.founder_fund)
                // The founder icon opens a VIEW intent on a fixed uri, and only when the
                // presenter's repository description is non-empty.
                imvDetailFounderFund.onClick {
                    if (!presenter?.repository?.description.isNullOrEmpty()) {
                        val founderIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("com.mivitra.applecabs.driver.founder:")
                        )
                        startActivity(founderIntent)
                    }
                }
            }
        }
        // fleetId!! and vehicleType!! throw when either is missing. The destination becomes
        // editable only when the fleet allows edits, the status is 4 and there are no extra
        // destinations.
        presenter?.getFleetPrices(book.fleetId!!, book.vehicleType!!, book.corporateId.orEmpty())
            ?.observe(viewLifecycleOwner, Observer {
                it?.apply {
                    this@BookDetailFragment.destinationEditable =
                        isEditDestination && book.status == 4 && book.extraDestination.isNullOrEmpty()
                    tvDestination.isClickable = this@BookDetailFragment.destinationEditable
                    if (this@BookDetailFragment.destinationEditable) {
                        imvEditDestination.makeVisible()
                    } else {
                        imvEditDestination.gone()
                    }
                }
            })

        // Skipped on delivery-stop screens, where passengerPhone comes from the stop in
        // bindBookDetail instead.
        observeStatusList()

        book.deliveryInfo?.takeIf { it.cashOnPickUp }?.also {
            tv_delivery_type.apply {
                makeVisible()
                text = context.getString(R.string.cop)
                background = context.getDrawables(R.drawable.bg_tag_cop)
            }
        }

        if (book.deliveryInfo?.isShopForYou == true) {
            vItemToGet.makeVisible()
            tvItemToGet.makeVisible()
        }

        if (isCameraLocked) {
            showCurrentLocation()
        }
        // The call button hides in online mode when VoIP is not to be shown for this book.
        if (!presenter!!.isOfflineMode() && !book.isShowVoip(presenter!!.isOnline())) {
            btn_call.gone()
        }

        bindBook(book)
    }

    /**
     * A null response keeps the rows already shown. Otherwise the rows are rebuilt, one for each
     * item whose validData is set.
     */
    private fun bindBookingPackages(response: ItemListResponse?) {
        if (response == null)
            return
        viewPackageInfo.removeAllViews()
        response.data?.forEach { item ->
            if (item.validData) {
                ModifierRowFactory.create(item, activity!!).apply {
                    viewPackageInfo.addView(this.view)
                }
            }
        }
    }

    /**
     * The map starts from the first location, which may be null. Once the map is ready it sets
     * isCameraLocked and asks for a location again to draw the markers.
     */
    private fun loadMap() {
        requestLocation { location ->
            val userLocation =
                if (location != null) LatLng(location.latitude, location.longitude) else null
            if (isAdded) {
                map.initMap(
                    childFragmentManager,
                    presenter!!.isTripStarted(),
                    userLocation,
                    object : QUpMap.MapListener() {
                        override fun onMapReady() {
                            this@BookDetailFragment.isCameraLocked = true
                            requestLocation { loc -> if (isAdded) updateMapMarkers(LatLng(loc.latitude, loc.longitude)) }
                        }

                        // Any map gesture brings back the location button; showCurrentLocation
                        // hides it again.
                        override fun onGestureChanged(state: Boolean) {
                            btn_location.makeVisible()
                        }
                    })
            }
        }
    }

    private fun observeViewModel() {
        val lifecycleOwner = viewLifecycleOwner
        val vm = presenter!!

        // Events for other books are ignored; the second value of the pair is the status passed to
        // handleStatus.
        vm.getBookEvents().observe(lifecycleOwner, Observer<Pair<String, Int>> {
            it?.takeIf { ev -> ev.first == bookId }?.let { ev -> handleStatus(ev.second) }
        })
        vm.getMessages().observe(lifecycleOwner, Observer {
            // The messages stream carries either a String, which shows the retry dialog, or an
            // Int, which is a drop-off result; any other type is ignored.
            if (it is String) showRetryDialog(it) else if (it is Int) handleDropOffResult(it)
        })
    }

    /**
     * Draws the shared-location dot only when sharing is on and geo exists: grey once sharing has
     * timed out, blue otherwise, with z-index 2. Callers remove any earlier dot first. The
     * presenter's removeBook is called with this bookId before the dot is added.
     */
    private fun showDriverLocation(book: Book) {
        if (book.isShareLocation) {
            val geo = book.geo
            if (geo != null) {
                val iconId = if (book.isShareTimeout) R.drawable.ic_greydot else R.drawable.ic_bluedot
                presenter!!.removeBook(bookId)
                destinationMarker2 = addMarker(
                        2,
                        iconId,
                        LatLng(geo[1], geo[0])
                )
            }
        }
    }

    /**
     * Rebuilds the stop list in viewPersonalInfo in this order: the pickup as marker 0, the
     * merchants as marker 1, and the recipients as i+2. totalStops is the number of recipients.
     * Tapping a merchant opens package info for index 0, and tapping a recipient opens it for its
     * own index.
     */
    private fun showDeliveryInfo(book: Book) {

        book.deliveryInfo?.let { dInfo ->
            dInfo.recipients?.also { listRecipients ->
                val size = listRecipients.size
                val formatAddress = presenter!!.getRadius()
                view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).removeAllViews()

                if (dInfo.pickup?.address != null) {
                    val stopView = DeliveryStopView(
                            context!!,
                            dInfo.pickup,
                            markerId = 0,
                            showMapMarker = true,
                            radius = formatAddress,
                            totalStops = size,
                            action = {}
                    )
                    view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(stopView)
                }

                dInfo.merchants?.forEach { stop ->
                    val stopView = DeliveryStopView(context!!,
                            stop,
                            markerId = 1,
                            showMapMarker = true,
                            radius = formatAddress,
                            totalStops = size,
                            action = { openPackageInfo(book, 0) }
                    )
                    view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(stopView)
                }


                dInfo.recipients?.forEachIndexed { i, stop ->
                    val stopView = DeliveryStopView(context!!,
                            stop,
                            markerId = i + 2,
                            showMapMarker = true,
                            radius = formatAddress,
                            totalStops = size,
                            action = { openPackageInfo(book, i) }
                    )

                    view!!.findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(stopView)
                }

                // With more than one recipient the package panel hides. With one, it loads the
                // price breakdown of the first merchant's menu for shop-for-you orders, or of the
                // first recipient's menu otherwise.
                if (size > 1) {
                    view!!.findViewById<LinearLayout>(R.id.viewPackageInfo).gone()
                } else {
                    view!!.findViewById<LinearLayout>(R.id.viewPackageInfo).makeVisible()
                    var pickupMenuData: DeliveryTask.MenuData? = null
                    if (dInfo.isShopForYou) {
                        pickupMenuData = dInfo.merchants?.get(0)?.menuData
                    } else {
                        pickupMenuData = dInfo.recipients?.get(0)?.menuData
                    }
                    if (pickupMenuData != null) {
                        presenter!!.getPriceBreakdown(
                                pickupMenuData,
                                book.currencyISO ?: ""
                        ).observe(viewLifecycleOwner, Observer {
                            it ?: return@Observer
                            bindBookingPackages(it)
                        })
                    }
                }

            }
        }
    }

    /**
     * The main binder, which every status change and rebind goes through. bindBooking runs first,
     * then the addresses, then the status branch, and finally the delivery-stop overrides. Later
     * steps overwrite earlier ones on shared views such as tvPickUp, btn_arrived and tvDropNumber.
     */
    fun bindBookDetail(book: Book) {
        bindBooking(book)
        (findCachedViewById(R.id.tv_book_id) as TextView).text = bookId
        val pickUp = book.pickup
        (findCachedViewById(R.id.tvPickUp) as TextView).text = pickUp!!.shortAddress(presenter!!.getRadius())
        val destination = book.destination
        if (destination != null) {
            bindDestination(destination)
            if (destinationEditable) {
                (findCachedViewById(R.id.imvEditDestination) as ImageView).makeVisible()
                (findCachedViewById(R.id.imvEditExDestination) as ImageView).makeVisible()
            } else {
                (findCachedViewById(R.id.imvEditDestination) as ImageView).gone()
                (findCachedViewById(R.id.imvEditExDestination) as ImageView).gone()
            }
            (findCachedViewById(R.id.tvDestination) as TextView).makeVisible()
            val exDestinations = book.extraDestination
            if (exDestinations != null && exDestinations.isNotEmpty()) {
                bindExDestination(exDestinations[0])
            }
        }

        val deliveryInfo = book.deliveryInfo
        // Delivery books replace the pickup line with the stop for the status, using the same
        // choice as showNavigationOptions. That stop's phone becomes passengerPhone, so the call
        // button dials it.
        if (deliveryInfo != null) {
            (findCachedViewById(R.id.tvDestination) as TextView).gone()
            val dropOff: DeliveryTask.Stop?
            when (book.status) {
                3, 17 -> {
                    dropOff = if (deliveryInfo.isShopForYou) {
                        if (deliveryInfo.cashOnPickUp)
                            deliveryInfo.pickup
                        else
                            deliveryInfo.merchants?.firstOrNull()
                    } else {
                        deliveryInfo.pickup
                    }
                    passengerPhone = dropOff?.phone
                    val shortAddress: BookingLocation? = dropOff?.address
                    (findCachedViewById(R.id.tv_psg_name) as TextView).makeVisible()
                    (findCachedViewById(R.id.tv_psg_name) as TextView).text = dropOff?.name
                    (findCachedViewById(R.id.tvPickUp) as TextView).text = shortAddress?.shortAddress(presenter!!.getRadius())
                }
                15 -> {
                    dropOff = deliveryInfo.merchants?.firstOrNull()
                    passengerPhone = dropOff?.phone
                    val shortAddress: BookingLocation? = dropOff?.address
                    (findCachedViewById(R.id.tv_psg_name) as TextView).makeVisible()
                    (findCachedViewById(R.id.tv_psg_name) as TextView).text = dropOff?.name
                    (findCachedViewById(R.id.tvPickUp) as TextView).text = shortAddress?.shortAddress(presenter!!.getRadius())
                }
                14 -> {
                    dropOff = book.deliveryInfo?.recipients?.firstOrNull { it.order == recipient?.order }
                    passengerPhone = dropOff?.phone
                    val shortAddress: BookingLocation? = dropOff?.address
                    (findCachedViewById(R.id.tv_psg_name) as TextView).makeVisible()
                    (findCachedViewById(R.id.tv_psg_name) as TextView).text = dropOff?.name
                    (findCachedViewById(R.id.tvPickUp) as TextView).text = shortAddress?.shortAddress(presenter!!.getRadius())
                }
            }
        }

        // Books with neither tripId nor deliveryInfo get the pickup and destination icons and the
        // balance note.
        if (isUnassignedBook(book)) {
            (findCachedViewById(R.id.tvPickUp) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_pick,
                0,
                0,
                0
            )
            (findCachedViewById(R.id.tvDestination) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_des,
                0,
                0,
                0
            )
            (findCachedViewById(R.id.tvExDestination) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_des,
                0,
                0,
                0
            )
            bindBalanceNote(book)
        }

        when (book.status) {
            0, 17, 3 -> {
                when {
                    // Without a pickup time, the destination rows hide when the presenter marks
                    // the vehicle type as paid. With a pickup time, they hide when the type is
                    // cancelled. All other cases show the destination row.
                    book.pickUpTime.isNullOrEmpty() -> {
                        if (presenter!!.isBookPaid(book.vehicleType)) {
                            (findCachedViewById(R.id.llDestination) as LinearLayout).gone()
                            (findCachedViewById(R.id.llExDestination) as LinearLayout).gone()
                        } else {
                            (findCachedViewById(R.id.llDestination) as LinearLayout).makeVisible()
                        }
                    }
                    presenter!!.isBookCancelled(book.vehicleType) -> {
                        (findCachedViewById(R.id.llDestination) as LinearLayout).gone()
                        (findCachedViewById(R.id.llExDestination) as LinearLayout).gone()
                    }
                    else -> {
                        (findCachedViewById(R.id.llDestination) as LinearLayout).makeVisible()
                    }
                }
                if (presenter!!.isMultiStop()) {
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).gone()
                }

                // For these books, the call button shows in offline mode or when VoIP applies; for
                // any other book it always shows.
                if (isUnassignedBook(book)) {
                    if (!presenter!!.isOfflineMode()) {
                        if (book.isShowVoip(presenter!!.isOnline())) {
                            (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                        }
                    } else {
                        (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                    }
                } else {
                    (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                }
                (findCachedViewById(R.id.btn_message) as TextView).makeVisible()
                this.isBusy = false

                // Status 17 depends on the driver profile. A null profile changes nothing. An
                // inactive profile hides no-show. An active profile without countdown shows
                // no-show at once, and an active profile with countdown starts startCountdown.
                // Trip books show no-show on btn_arriving and set isBusy.
                if (book.status == 17) {
                    updateSosVisibility()
                    (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.pick_up)
                    (findCachedViewById(R.id.imv_no_show) as ImageButton).gone()
                    (findCachedViewById(R.id.imv_navigation) as ImageButton).gone()
                    if (book.deliveryInfo == null) {
                        val aa = presenter!!.getDriverProfile()
                        if (aa != null) {
                            if (!aa.isActive) {
                                (findCachedViewById(R.id.imv_no_show) as ImageButton).gone()
                            } else {
                                if (!aa.applyCountDown) {
                                    if (book.tripId.isNullOrEmpty()) {
                                        (findCachedViewById(R.id.imv_no_show) as ImageButton).makeVisible()
                                    } else {
                                        isBusy = true
                                        showNoShowButton()
                                    }
                                } else {
                                    if (book.tripId.isNullOrEmpty()) {
                                        (findCachedViewById(R.id.tv_time) as TextView?)?.makeVisible()
                                    } else {
                                        isBusy = true
                                        showNoShowButton()
                                    }
                                    startCountdown(book)
                                }
                            }
                        }
                    }

                    // Delivery books relabel the main button as collect cash or collect goods and
                    // turn btn_arriving into the help button.
                    if (book.deliveryInfo != null) {
                        if (book.deliveryInfo?.cashOnPickUp == true) {
                            (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.collect_cash)
                        } else {
                            (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.collect_goods)
                        }
                        (findCachedViewById(R.id.imv_no_show) as ImageButton).gone()
                        this.bindArrivingButtons(true, true)
                    }
                } else {
                    // For statuses 0 and 3: an arriving book shows no-show and is busy only with
                    // an active profile. Otherwise the arrive button is set up, the mask warning
                    // shows for non-reservations or immediate dispatch, and the guide helper
                    // appears once for super-helper books.
                    if (book.isArriving) {
                        val aa = presenter!!.getDriverProfile()
                        isBusy = aa != null && aa.isActive
                        showNoShowButton()
                    } else {
                        if (!book.isReservation || book.isDispatchImmediate) {
                            showFaceMaskWarning()
                        }

                        if (book.deliveryInfo != null) {
                            (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.arrived_waiting)
                        } else {
                            (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.arrived)
                        }
                        (findCachedViewById(R.id.cst_sos) as ConstraintLayout).gone()
                        (findCachedViewById(R.id.tvPickUp) as TextView).makeVisible()
                        (findCachedViewById(R.id.imv_navigation) as ImageButton).makeVisible()
                        if (!book.tripId.isNullOrEmpty()) {
                            isBusy = true
                        }
                        if (book.superHelper && isFirstLoad) {
                            isFirstLoad = false
                            showGuideHelper(book.vehicleType ?: "")
                        }
                    }
                }
                // Runs after the branches above, so for trip books the main button always ends as
                // pick-up, the cancel button and fare tags are hidden, and the drop number shows
                // position.
                if (!book.tripId.isNullOrEmpty()) {
                    updateSosVisibility()
                    (findCachedViewById(R.id.btn_cancel) as TextView).gone()
                    (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.pick_up)
                    (findCachedViewById(R.id.imv_navigation) as ImageButton).makeVisible()
                    (findCachedViewById(R.id.llDestination) as LinearLayout).gone()
                    (findCachedViewById(R.id.llExDestination) as LinearLayout).gone()
                    (findCachedViewById(R.id.tv_eta_fare_on_top) as TextView).gone()
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).gone()
                    (findCachedViewById(R.id.imvDetailFounderFund) as AppCompatImageView).gone()
                    (findCachedViewById(R.id.tv_promo_on_top) as TextView).gone()
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvDropNumber) as TextView).text = position.toString()
                }
            }

            // Status 4: cash books (paymentType 1) in a trip get a collect-cash note. The main
            // button becomes a red drop-off button, and the countdown is cancelled.
            4 -> {
                (findCachedViewById(R.id.tvNoteNew) as TextView).gone()
                if (book.paymentType == 1) {
                    if (!book.tripId.isNullOrEmpty()) {
                        (findCachedViewById(R.id.tvNoteNew) as TextView).makeVisible()
                        val total: Double? = if (book.deliveryInfo != null) {
                            book.fare ?: 0.0
                        } else if (book.tripId != null) {
                            book.fare ?: 0.0
                        } else {
                            if (showTotalWithoutPromo) book.totalWithoutPromo else book.fare ?: 0.0
                        }
                        (findCachedViewById(R.id.tvNoteNew) as TextView).text = getString(
                            R.string.collect_cash_money,
                            CurrencyHelper.formatCurrency(book.currencyISO, total ?: 0.0)
                        )
                    }
                }
                (findCachedViewById(R.id.llDestination) as LinearLayout).makeVisible()
                if (book.paymentText != 0) {
                    val activity = activity
                    if (book.isOfflinePayment()) {
                        (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).background =
                            activity?.let { UiUtils.getDrawables(it, R.drawable.bg_tag_offline) }
                    } else {
                        (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).background =
                            activity?.let { UiUtils.getDrawables(it, R.drawable.bg_tag_online) }
                    }
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).setText(book.paymentText)
                } else {
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).gone()
                }

                updateSosVisibility()
                (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.drop_off)
                val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                (findCachedViewById(R.id.btn_arrived) as AppCompatButton).supportBackgroundTintList = list
                (findCachedViewById(R.id.tvPickUp) as TextView).gone()
                // Super-helper books keep the call button and also show messaging unless bookFrom
                // is exactly "CC", since the false argument makes the comparison case-sensitive.
                if (book.superHelper) {
                    (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                    findCachedViewById(R.id.viewLine)!!.makeVisible()
                    if ("CC".equals(book.bookFrom, false)) {
                        (findCachedViewById(R.id.btn_message) as TextView).gone()
                    } else
                        (findCachedViewById(R.id.btn_message) as TextView).makeVisible()
                } else {
                    (findCachedViewById(R.id.btn_call) as TextView).gone()
                    findCachedViewById(R.id.viewLine)!!.gone()
                    (findCachedViewById(R.id.btn_message) as TextView).gone()
                }
                (findCachedViewById(R.id.btn_cancel) as TextView).gone()
                (findCachedViewById(R.id.tv_time) as TextView).gone()
                (findCachedViewById(R.id.tvDestination) as TextView).makeVisible()
                (findCachedViewById(R.id.imv_no_show) as ImageButton).gone()
                (findCachedViewById(R.id.imv_navigation) as ImageButton).makeVisible()
                this.isBusy = false

                val extraDestination = book.extraDestination
                // The drop number reads "1" while the first extra destination is pending. It reads
                // "2" once that stop is dropped, and the waypoint marker is removed at the same
                // time.
                if (!extraDestination.isNullOrEmpty()) {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    if (extraDestination[0].isDropped == true) {
                        (findCachedViewById(R.id.tvDropNumber) as TextView).text = "2"
                        (findCachedViewById(R.id.tvExDestination) as TextView).gone()
                        driverMarker?.remove()
                    } else {
                        (findCachedViewById(R.id.tvDropNumber) as TextView).text = "1"
                    }
                } else {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).gone()
                }

                countDownTimer?.cancel()
                // Trip and delivery books then replace that number with position.
                if (!isUnassignedBook(book)) {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvDropNumber) as TextView).text = position.toString()
                    (findCachedViewById(R.id.tvPickUp) as TextView).gone()
                }
            }

            // Statuses 5 and 6 show the destination and ask the presenter for a fresh status.
            5, 6 -> {
                (findCachedViewById(R.id.llDestination) as LinearLayout).makeVisible()
                presenter!!.checkStatus(bookId)
                updateSosVisibility()
            }

            14 -> {
                updateSosVisibility()
                val size = book.deliveryInfo?.recipients?.size ?: 0
                if (size > 1) {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvDropNumber) as TextView).text = position.toString()
                }
                // The stop's own statusInt sets the button: 3 shows arrived-waiting with
                // navigation, and 17 shows a red deliver button plus help. Any other value leaves
                // the button as it was.
                val stop = book.deliveryInfo?.recipients?.firstOrNull { it.order == recipient?.order }
                when (stop?.statusInt) {
                    3 -> {
                        (findCachedViewById(R.id.imv_navigation) as ImageButton).makeVisible()
                        (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.arrived_waiting)
                    }
                    17 -> {
                        val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                        (findCachedViewById(R.id.btn_arrived) as AppCompatButton).supportBackgroundTintList = list
                        bindArrivingButtons(true, true)
                        (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.deliver)
                    }
                }
            }

            15 -> {
                updateSosVisibility()
                this.bindArrivingButtons(true, true)
                (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.collect_goods)
                if (!book.isReservation) {
                    val delivery = book.deliveryInfo
                    if (delivery != null && !delivery.cashOnPickUp) {
                        showFaceMaskWarning()
                    }
                }
            }
        }

        // Delivery-stop screens hide the cancel, other and address areas. They show the whole-trip
        // fare for statuses 3 and 17 or this stop's fare otherwise, tag COD stops, write the
        // status note and rebuild the stop list.
        if (recipient != null) {
            (findCachedViewById(R.id.btn_cancel) as TextView).gone()
            (findCachedViewById(R.id.cst_other) as ConstraintLayout).gone()
            (findCachedViewById(R.id.viewAddressInfo) as ConstraintLayout).gone()
            val fares: String? = when (book.status) {
                3, 17 -> getTotalFare(book)
                else -> getFareForRecipient(book, recipient?.order)
            }
            fares?.let {
                (findCachedViewById(R.id.tv_eta_fare_on_top) as TextView).makeVisible()
                (findCachedViewById(R.id.tv_eta_fare_on_top) as TextView).text = it
            }

            if (recipient?.isCOD == true) {
                (findCachedViewById(R.id.tv_delivery_type) as TextView).apply {
                    makeVisible()
                    text = context.getString(R.string.cod)
                    background = UiUtils.getDrawables(context, R.drawable.bg_tag_cod)
                }
            }

            this.bindNote(book, recipient)
            showDeliveryInfo(book)
        }

        //gone msg button when open from CC, API, dmc, Kiosk, Web booking, mDispatcher
        if (arrayOf("CC", "API", "dmc", "Kiosk", "Web booking", "mDispatcher").contains(book.bookFrom)) {
            (findCachedViewById(R.id.btn_message) as TextView).gone()
        }

        // A canceled value of 1 shows a progress indicator; nothing in this binder hides it again.
        if (book.canceled == 1) {
            activity?.let { UiUtils.showProgress(it) }
        }
    }

    /**
     * Bus location updates move the driver marker only while isBusy. The marker is created on
     * first use with z-index 1.
     */
    @Subscribe
    fun onLocationUpdate(location: Location) {
        if (!isBusy) return

        val latLng = LatLng(location.latitude, location.longitude)

        if (pickupMarker == null) {
            pickupMarker = addMarker(1, R.drawable.ic_driver, latLng)
        }

        animateDriverMarker(latLng)
    }

    /**
     * For this book only: sharing off removes the dot. Sharing on with no dot draws one, but only
     * while busy. An existing dot gets the current colour and is animated to the new geo.
     */
    @Subscribe
    fun onShareLocation(response: ShareLocationEvent) {
        if (response.bookId != bookId) return

        findCurrentBook()?.also { book ->
            if (!book.isShareLocation) {
                destinationMarker2?.remove()
                destinationMarker2 = null
            } else if (destinationMarker2 == null) {
                if (isBusy) showDriverLocation(book) else Unit
            } else {
                book.geo?.let { geo ->
                    val icon = when (book.isShareTimeout) {
                        true -> R.drawable.ic_greydot
                        false -> R.drawable.ic_bluedot
                    }
                    destinationMarker2!!.setIcon(icon)

                    // getMarker()!! requires the dot to have been added to the map.
                    MarkerAnimator(destinationMarker2!!.getMarker()!!).animate(LatLng(geo[1], geo[0]))
                }
            }
        }
    }

    /**
     * Action 1 does nothing, 2 shows the customer-cancel message and then leaves, 4 dismisses the
     * dialog and leaves, and 3 asks whether to call the help centre. Every other action refreshes
     * the status.
     */
    @Subscribe
    fun onBookAction(action: BookActionEvent) {
        when (action.action) {
            1 -> {
            }

            2 -> {
                activity?.showMessage(R.string.book_canceled_by_customer) {
                    openMainActivity()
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
                presenter!!.checkStatus(bookId)
            }
        }
    }

    /**
     * Acts only on this book and only when activityCode is 3. updateStatus 1 rebinds and shows any
     * message, 3 offers a call to the help centre or continuing, and -1 or -2 show the message and
     * then leave for the main screen or BooksActivity.
     */
    @Subscribe
    fun onBookUpdate(event: BookUpdateEvent) {
        val book = event.book ?: return
        if ((book.bookId == bookId) && activityCode == 3) {
            startPresenter()
            when (book.updateStatus) {
                1 -> {
                    bindBookDetail(book)
                    if (book.msg.isNotEmpty()) {
                        activity?.showMessage(book.msg)
                    }
                }

                3 -> {
                    startPresenter()
                    activity?.showMessageConfirm(
                        book.msg,
                        R.string.call,
                        R.string.continue_ride,
                        {
                            openHelpCentre()
                        },
                        {
                            openBookDetails(bookId)
                        }
                    )
                }

                -1, -2 -> {
                    activity?.showMessage(book.msg) {
                        if (isUnassignedBook(book)) {
                            openMainActivity()
                        } else {
                            openBooksActivity(bookId)
                        }
                    }
                }
            }
        }
    }


    /**
     * Does nothing until the driver marker exists and holds its native marker.
     */
    private fun animateDriverMarker(latLng: LatLng) {
        pickupMarker?.getMarker()?.let {
            MarkerAnimator(it).animate(latLng)
        }
    }


    /**
     * Centres on the driver, places or moves the driver marker, then removes every target marker
     * and rebuilds them for the book's status. The camera fits all points only when the target is
     * more than 200 m from the driver.
     */
    private fun updateMapMarkers(driverPos: LatLng) {
        val book = findCurrentBook() ?: return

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

            // The old markers are removed from the map, while the list itself is replaced later by
            // addRecipientMarkers or includeMarkerBounds.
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
                    // For example, with one pending extra destination the waypoint gets a marker
                    // numbered 1 and the destination a marker numbered 2. Once the waypoint is
                    // dropped, only the marker numbered 2 is drawn.
                    if (book.extraDestination != null && book.extraDestination!!.isNotEmpty()) {
                        markerIcon =
                            createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                        if (book.extraDestination!![0].isDropped != true) {
                            val icon =
                                createMarkerBitmap(R.drawable.ic_marker_red_number, 1)
                            waypointPos = book.extraDestination!![0].latLng
                            driverMarker = addBitmapMarker(icon, book.extraDestination!![0].latLng)
                        }
                        destPosition = book.destination?.latLng
                    } else {
                        markerIcon = if (book.tripId.isNullOrEmpty()) {
                            createMarkerBitmap(R.drawable.ic_marker_red)
                        } else {
                            createMarkerBitmap(R.drawable.ic_marker_red_number, position)
                        }
                        destPosition = book.destination?.latLng
                    }
                }

                3, 17 -> {
                    // Delivery books and trip-less rides use the primary marker, while trip rides
                    // use a green marker numbered with position. The target position follows the
                    // same choice as showNavigationOptions.
                    markerIcon = if (book.deliveryInfo != null) {
                        createMarkerBitmap(R.drawable.ic_marker_primary)
                    } else {
                        if (book.tripId.isNullOrEmpty()) {
                            createMarkerBitmap(R.drawable.ic_marker_primary);
                        } else {
                            createMarkerBitmap(R.drawable.ic_marker_green, position)
                        }
                    }

                    destPosition = when {
                        book.deliveryInfo == null -> {
                            book.pickup!!.latLng
                        }

                        book.deliveryInfo!!.isShopForYou -> {
                            if (book.deliveryInfo!!.cashOnPickUp) {
                                book.deliveryInfo!!.pickup?.address?.latLng
                            } else {
                                book.deliveryInfo!!.merchants?.firstOrNull()?.address?.latLng
                            }
                        }

                        else -> {
                            book.deliveryInfo!!.pickup?.address?.latLng
                        }
                    }
                }

                14 -> {
                    // The stop of this screen's recipient, matched by its order
                    val recipient = if (book.deliveryInfo == null) {
                        null
                    } else {
                        book.deliveryInfo!!.recipients?.find {
                            it.order == this.recipient?.order
                        }
                    }


                    // With several recipients, the other recipients are drawn in blue and this one
                    // is numbered with position; a single recipient gets the plain red marker.
                    if ((book.deliveryInfo?.recipients?.size ?: 0) > 1) {
                        addRecipientMarkers(book, builder)
                        markerIcon = createMarkerBitmap(R.drawable.ic_marker_red_number, position)
                    } else {
                        markerIcon = createMarkerBitmap(R.drawable.ic_marker_red)
                    }

                    destPosition = recipient?.address?.latLng
                }

                15 -> {
                    markerIcon =
                        createMarkerBitmap(R.drawable.ic_marker_merchant)

                    val merchant = book.deliveryInfo?.merchants?.firstOrNull()

                    destPosition = if (book.deliveryInfo == null ||
                        book.deliveryInfo!!.merchants == null ||
                        merchant == null ||
                        merchant.address == null
                    ) null else merchant.address.latLng
                }
            }

            // The shared-location dot is drawn for every status except 4.
            if (book.status != 4) {
                showDriverLocation(book)
            }

            // Trip books also draw and frame the pickup or drop-off of the trip's other books.
            if (!book.tripId.isNullOrEmpty()) {
                includeMarkerBounds(builder)
            }

            // Nothing is added or framed unless both a target and an icon were found. The bounds
            // then take in the driver, the target, any waypoint and any shared dot.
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
                    map.fitBounds(builder.build())
                }
            }
        }
    }


    /**
     * Used by the no-show buttons: the location result is handled by a NoShowLocationHandler that
     * is given this fragment.
     */
    private fun requestLocationUpdates() {
        requestLocation(NoShowLocationHandler(this))
    }

    /**
     * True when the book has no tripId and no deliveryInfo. Many branches use this to separate
     * plain bookings from trip and delivery screens.
     */
    private fun isUnassignedBook(book: Book): Boolean {
        return book.tripId.isNullOrEmpty() && book.deliveryInfo == null
    }

    private fun requestCurrentLocation() {
        requestLocation {
            if (it != null && isAdded) {
                presenter?.noShowCountDown(bookId, tripId, it)
            }
        }
    }

    /**
     * Delivery-stop screens always dial passengerPhone directly. Other bookings use the
     * call-option sheet when VoIP applies, and in that sheet the plain call button is shown only
     * in offline mode.
     */
    private fun callPassenger() {
        val isDelivery: Boolean = recipient != null
        val book = findCurrentBook()
        if (book != null) {
            if (!isDelivery && book.isShowVoip(presenter!!.isOnline())) {
                showCallOption(
                    voipId = book.voipAccount,
                    phone = passengerPhone,
                    name = book.psgName,
                    showCallBtn = presenter!!.isOfflineMode(),
                    bookId = book.bookId
                )
            } else {
                dialPhone(passengerPhone)
            }
        }
    }


    /**
     * The SOS area is visible only while the presenter reports pending updates.
     */
    private fun updateSosVisibility() {
        if (presenter?.hasPendingUpdates() == true) {
            view!!.findViewById<ConstraintLayout>(R.id.cst_sos).makeVisible()
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cst_sos).gone()
        }
    }

    /**
     * The number comes from the presenter's getPaymentMethod. While tracking, it goes through the
     * call-option sheet; otherwise it is dialled directly.
     */
    private fun openHelpCentre() {
        presenter!!.run {
            val phone = getPaymentMethod()
            if (isTracking()) {
                showCallOption(getDeviceId(), phone, getString(R.string.help_centre), isMultiStop())
            } else {
                dialPhone(phone)
            }
        }
    }

    /**
     * The signature string names the role of the stop being confirmed: "sender", "buyer" or
     * "recipient".
     */
    private fun callArrived(
        book: Book,
        location: Location,
        recipient: DeliveryTask.Stop?,
        signature: String
    ) {
        presenter!!.callArrived(
            book, location, recipient, signature
        )
    }

    /**
     * Uses view?., so it does nothing when the view is gone, as it may be when a countdown
     * finishes late.
     */
    private fun showNoShowButton() {
        view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)?.setText(R.string.noshow)

        (view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving))
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, R.drawable.ic_no_show_2, 0, 0
            )
    }


    /**
     * Without delivery photos, the photo-and-signature dialog opens with code 1234, and the upload
     * result then refreshes the status. With photos already present, the stop is delivered
     * straight away.
     */
    private fun confirmDeliveryPhotos(book: Book, location: Location) {
        if (book.deliveryPhotos.isNullOrEmpty()) {
            deliveryRequestCode = 1234
            val title = getString(R.string.book_delivery)
            showPhotoDialog(title, true)
        } else {
            presenter!!.deliver(book, location, recipient)
        }
    }


    private fun confirmDropOff(book: Book, location: Location?) {
        // The leading space keeps the name apart from the message text; an empty name adds
        // nothing.
        val passengerInfo = if (book.psgName.isNullOrEmpty()) "" else " ${book.psgName}"
        activity?.showMessageConfirm(getString(R.string.confirm_drop_off, passengerInfo)) {
            presenter?.handleArrival(bookId, location)
        }
    }


    private fun confirmPickUp(book: Book, location: Location) {
        val passengerInfo = if (book.psgName.isNullOrEmpty()) "" else " ${book.psgName}"
        activity?.showMessageConfirm(getString(R.string.confirm_pick_up, passengerInfo)) {
            presenter?.callPickup(book, location)
        }
    }


    /**
     * Dismisses the SOS dialog before dialling, so it does not stay open behind the dialler.
     */
    private fun onErrorDismiss(phone: String?) {
        dialog?.dismiss()
        dialPhone(phone)
    }

    /**
     * The handler for status 9: a screen without a tripId goes back to the main activity, and one
     * with a tripId goes back to BooksActivity.
     */
    private fun onCancelClicked() {
        if (tripId.isNullOrEmpty()) {
            openMainActivity()
        } else {
            openBooksActivity(bookId)
        }
    }


    private fun onCompleteClicked() {
        findCurrentBook()?.let {
            if (it.tripId.isNullOrEmpty()) {
                bindBookDetail(it)
            } else {
                openBooksActivity(bookId)
            }
        }
    }

    private fun openMessages() {
        // Inside run, startActivityForResult still resolves to the fragment's method, because
        // Context has none; the request code is 1001.
        context!!.run {
            startActivityForResult(
                MessagesActivity.newIntent(this, bookId),
                1001
            )
        }
    }

    private fun redrawBookRoute() {
        findCurrentBook()?.let {
            bindBookDetail(it)
        }
    }

    /**
     * After the user confirms the message, a trip-less book goes to the main screen and a trip
     * book to BooksActivity.
     */
    private fun onBookDetailChanged() {
        activity?.showMessage(R.string.book_detail_changed) {
            findCurrentBook()?.let {
                if (it.tripId.isNullOrEmpty()) {
                    openMainActivity()
                } else {
                    openBooksActivity(bookId)
                }
            }
        }
    }

    /**
     * The keys must match those read in onViewCreated. psgPhone is stored only here, since the
     * arguments never carry it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putString("tripId", tripId)
        outState.putString("psgPhone", passengerPhone)
        outState.putInt("position", position)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }

    /**
     * Saved state wins over the arguments. The presenter observers must be set up before
     * bindBookDetail runs, and the map is scheduled rather than built inline.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId")!!
            tripId = savedInstanceState.getString("tripId")
            passengerPhone = savedInstanceState.getString("psgPhone")
            position = savedInstanceState.getInt("position")
            recipient = savedInstanceState.getSerializable("recipient") as DeliveryTask.Stop?
        } else {
            val args = arguments!!
            bookId = args.getString("bookId")!!
            tripId = args.getString("tripId")
            position = args.getInt("position")
            recipient = args.getSerializable("recipient") as DeliveryTask.Stop?
        }
        presenter!!.let {
            // hasActiveBook decides which fare the views show for trip-less ride books.
            showTotalWithoutPromo = it.hasActiveBook()
            tripId2 = it.getPassengerName()
            // Falls back to the fetched SOS number only when the default is empty, not when it is null.
            if(tripId2!=null && tripId2!!.isEmpty()) tripId2 = it.getCurrentTripId()
            // Restores the countdown time already used, so startCountdown resumes from it.
            elapsedMillis = it.getBookDuration(bookId)
            customerNote = it.getCurrency()
            it.getErrorEvents().observe(viewLifecycleOwner, androidx.lifecycle.Observer { messageRes ->
                activity?.let {
                    UiUtils.showMessageRes(it, messageRes)
                }
            })
            it.recipientEvents.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                // The pair is matched against this fragment's book id and stop order, so with no
                // recipient only updates carrying a null order reopen the trip screen at the next step
                // (a delivered recipient's payment).
                if (bookId == it.first && it.second == recipient?.order) {
                    openBooksActivity(bookId)
                }
            })
            // A null alert list also hides the contacts list, if the SOS dialog has built one.
            it.getAlerts().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                if (it != null) {
                    emergencyContacts.clear()
                    emergencyContacts.addAll(it)
                } else {
                    emergencyContacts.clear()
                    contactsList?.let { list -> UiUtils.gone(list) }
                }
            })
        }

        // The three toggles share this one behavior, so each sees the state the others left.
        val behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.cst_slide))

        // Each of these toggles the bottom sheet between expanded and collapsed
        val layout = requireView().findViewById<ConstraintLayout>(R.id.ctlAdditionInfo)
        UiUtils.onClick(layout) {
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }

        val vItemToGet = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.vItemToGet)
        UiUtils.onClick(vItemToGet) {
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }

        val tvItemToGet = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvItemToGet)
        UiUtils.onClick(tvItemToGet) {
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
        val view = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_call)
        UiUtils.onClick(view) { callPassenger() }
        val view2 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_message)
        UiUtils.onClick(view2) { openMessages() }
        val button = requireView().findViewById<AppCompatButton>(R.id.btn_arrived)
        // The main button goes through handleArrival(false), which picks the step from the book's
        // status.
        UiUtils.onClick(button) { handleArrival(false) }
        val button2 = requireView().findViewById<FloatingActionButton>(R.id.btn_location)
        UiUtils.onClick(button2) { showCurrentLocation() }
        val view3 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_cancel)
        UiUtils.onClick(view3) { confirmCancelBooking() }
        val button3 = requireView().findViewById<ImageButton>(R.id.imv_no_show)
        UiUtils.onClick(button3) { requestLocationUpdates() }
        val button4 = requireView().findViewById<ImageButton>(R.id.imv_navigation)
        UiUtils.onClick(button4) { showNavigationOptions() }



        val view4 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)
        // Delivery stops and bookings not yet arriving run handleArrival(true). For an arriving
        // status-3 booking, an active profile without countdown asks for no-show, and anything
        // else confirms pick-up. For other statuses the button acts only while its label reads
        // no-show.
        UiUtils.onClick(view4) {
            val book = findCurrentBook()
            if (book != null) {
                if (recipient != null) {
                    handleArrival(true)
                } else if (!book.isArriving) {
                    handleArrival(true)
                } else if (book.status == 3) {
                    val noShowPolicy = presenter!!.getDriverProfile()
                    if (noShowPolicy != null && noShowPolicy.isActive && !noShowPolicy.applyCountDown) {
                        requestLocationUpdates()
                    } else {
                        requestLocation { loc -> if (isAdded) confirmPickUp(book, loc) }
                    }
                } else {
                    val btnArriving = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)
                    // Compares the shown label with the no-show string, so this branch depends on
                    // showNoShowButton having run.
                    if (btnArriving.text == getString(R.string.noshow)) {
                        requestLocationUpdates()
                    }
                }
            }
        }





        val layout2 = requireView().findViewById<ConstraintLayout>(R.id.cst_sos)
        UiUtils.onClick(layout2) { fetchLocationInfo() }
        val view5 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tv_sos)
        UiUtils.onClick(view5) { fetchLocationInfo() }
        val button5 = requireView().findViewById<ImageButton>(R.id.imv_sos)
        UiUtils.onClick(button5) { fetchLocationInfo() }


        val view6 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination)
        // Both the destination text and the edit icon open LocationActivity with code 1331, which
        // onActivityResult turns into a change request.
        UiUtils.onClick(view6) {
            val destination = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text.toString()
            startActivityForResult(LocationActivity.newIntent(context!!, destination), 1331)
        }
        val imageView = requireView().findViewById<ImageView>(R.id.imvEditDestination)
        UiUtils.onClick(imageView) {
            val destination = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text.toString()
            startActivityForResult(LocationActivity.newIntent(context!!, destination), 1331)
        }





        // Keeps the bottom sheet above the map.
        requireView().findViewById<View>(R.id.cst_slide).bringToFront()
        observeViewModel()
        schedule {
            loadMap()
        }



        // While the presenter is syncing, a cancelable tooltip points at the up arrow.
        if(presenter!!.isSyncing()) {
            val builder = Tooltip.TooltipBuilder(context!!)
            val imageView2 = requireView().findViewById<ImageView>(R.id.imvUp)
            builder.anchor(imageView2)
            builder.text(getString(R.string.show_more))
            builder.layout(R.layout.tooltip)
            builder.gravity(48)
            builder.backgroundColor(Color.parseColor("#5891D8"))
            builder.cancelable(true)
            builder.elevation(0f)
            builder.showArrow(true)
            builder.build().show()
        }
        val activity = activity!!
        val intent = activity.intent
        // A launch with isFCM set re-reads the status instead of binding the stored book, so the
        // screen updates through the book events.
        if(intent.getBooleanExtra("isFCM", false)){
            // fcm book
            presenter!!.checkStatus(bookId, true)
        } else {
            val currentOrder = findCurrentBook()
            if (currentOrder != null) {
                bindBookDetail(currentOrder)
                // The documents button shows, and opens DocumentsActivity, only when auto-navigate
                // is on.
                if (presenter!!.isAutoNavigate()) {
                    val button6 = requireView().findViewById<FloatingActionButton>(R.id.btn_document)
                    UiUtils.makeVisible(button6)
                    val btnDocuments = requireView().findViewById<FloatingActionButton>(R.id.btn_document)
                    UiUtils.onClick(btnDocuments) { startActivity(Intent(context, DocumentsActivity::class.java)) }
                } else {
                    val btnDocuments = requireView().findViewById<FloatingActionButton>(R.id.btn_document)
                    UiUtils.gone(btnDocuments)
                }
            }
        }
    }

    /**
     * The SMS is sent at once. The SOS call with coordinates follows only if a location comes back
     * while the fragment is attached.
     */
    fun startLocationTracking() {
        presenter!!.sendSms(bookId)
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.callSOSToCC(
                    location.latitude,
                    location.longitude,
                    bookId
                )
            }
        }
    }




    /**
     * Only results equal to -1, the value of Activity.RESULT_OK, are handled. Code 1331 sends the
     * destination change, 3 opens the cropper, and 4 and 1236 upload the returned file tagged with
     * deliveryRequestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1) {
            if(requestCode == 1331) {
                if (data == null) return
                // The cast throws when the result lacks "key_destination". A null change result
                // shows the error toast.
                val serializableExtra: BookingLocation = data.getSerializableExtra("key_destination") as BookingLocation
                presenter?.let {
                    it.confirmChangeDes(serializableExtra, bookId)?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                        if(it!=null) {
                            updateRouteMap(it)
                        } else {
                            showChangeDestinationError()
                        }
                    })
                }
            } else if (requestCode == 4) {
                if (data != null && data.hasExtra("file")) {
                    val file = File(data.getStringExtra("file")!!)
                    uploadImage(file,bookId,deliveryRequestCode,recipient)
                }
            } else if (requestCode == 3) {
                if (photoUri != null) {
                    openCropper(photoUri!!)
                }
            } else if (requestCode == 1236) {
                if (data != null && data.hasExtra("file")) {
                    val img = File(data.getStringExtra("file")!!)
                    uploadImage(img,bookId,deliveryRequestCode,recipient)
                }
            }
        }
    }

    /**
     * The used countdown time is saved before the timer is cancelled, so the next view resumes
     * from it.
     */
    override fun onDestroyView() {
        presenter?.setBookTimestamp(bookId,elapsedMillis)
        countDownTimer?.cancel()
        countDownTimer = null
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    /**
     * The map is detached on pause and attached again in onResume.
     */
    override fun onPause() {
        requireView().findViewById<QUpMap>(R.id.map).suspendAttach()
        super.onPause()
    }

    /**
     * Only the first grant result is checked. A denied request does nothing, and codes other than
     * 103 and 1221 go to the superclass only when granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            if (requestCode == 103) {
                openCamera()
            } else if (requestCode == 1221) {
                showCurrentLocation()
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<QUpMap>(R.id.map).resumeAttach()
        // Every resume also calls openBookDetails with this bookId.
        openBookDetails(bookId)
    }

    /**
     * The size check is on deliveryInfo.size, not the recipients list. Each recipient other than
     * this screen's one, and with a position, gets a blue marker labelled with its order and is
     * added to the bounds.
     */
    fun addRecipientMarkers(currentOrder: Book, bounds: LatLngBounds.Builder) {
        if ((currentOrder.deliveryInfo?.size ?: 0) > 1) {
            markers = ArrayList()
            currentOrder.deliveryInfo?.let { info ->
                info.recipients?.forEach { recipient ->
                    if (recipient.order != this.recipient?.order) {
                        val latLng = recipient.address?.latLng
                        if (latLng != null) {
                            markers?.add(
                                createMarker(
                                    createMarkerBitmap(
                                        R.drawable.ic_marker_blue,
                                        recipient.order
                                    ),
                                    latLng
                                )
                            )
                            bounds.include(latLng)
                        }
                    }
                }
            }

        }
    }

    /**
     * Delivery-stop screens skip this, so their passengerPhone stays the stop's phone.
     */
    private fun observeStatusList() {
        if (recipient != null) return
        presenter!!.phone.observe(viewLifecycleOwner, Observer<ArrayList<String>> {
            if (it != null) {
                updatePassengerPhone(it)
            }
        })
    }

    /**
     * Without a destination, the text collapses to no top margin and zero weight; with one, it
     * gets the pad_8 margin and full weight.
     */
    private fun bindDestination(destination: BookingLocation?) {
        val address = destination?.shortAddress(presenter!!.getRadius())
        tvDestination.text = address
        val lp = tvDestination.layoutParams as LinearLayout.LayoutParams
        if (destination == null) {
            lp.topMargin = 0
            lp.weight = 0f
        } else {
            lp.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
            lp.weight = 1f
        }
        tvDestination.layoutParams = lp
    }

    /**
     * The "wod" wording is used only when there is no pickup time, the pricingType is not 1, and
     * the presenter reports a cash payment. The cancel request is skipped if the fragment has
     * detached before confirmation.
     */
    private fun confirmCancelBooking() {
        val book = findCurrentBook() ?: return
        val msg = when {
            book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
            book.pricingType == 1 -> getString(R.string.confirm_cancel_booking)
            else -> if (presenter!!.hasCashPayment()) getString(R.string.confirm_cancel_booking_wod) else getString(
                R.string.confirm_cancel_booking
            )
        }
        UiUtils.showConfirmMessage(activity ?: return, msg) { if (isAdded) presenter?.cancel(bookId, book.pricingType) }
    }

    /**
     * Always shows the extra-destination row, even when the destination passed in is null.
     */
    private fun bindExDestination(destination: BookingLocation?) {
        llExDestination.visible()
        val address = destination?.shortAddress(presenter!!.getRadius())
        tvExDestination.text = address
        val lp = tvExDestination.layoutParams as LinearLayout.LayoutParams
        if (destination == null) {
            lp.topMargin = 0
            lp.weight = 0f
        } else {
            lp.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
            lp.weight = 1f
        }
        tvExDestination.layoutParams = lp
    }

    /**
     * Everything waits for a location. Status 3 arrives, or confirms pick-up for trip books when
     * not arriving. Status 4 confirms drop-off. Status 14 arrives at a stop whose statusInt is 3
     * and otherwise asks for delivery photos. Status 15 asks for merchant goods photos.
     */
    private fun handleArrival(isArriving: Boolean) {
        requestLocation { loc ->
            if (loc == null || !isAdded) return@requestLocation
            val book = findCurrentBook() ?: return@requestLocation
            when (book.status) {
                3 -> {
                    if (isArriving) {
                        callArrived(book, loc, recipient, "sender")
                    } else {
                        when {
                            !book.tripId.isNullOrEmpty() -> confirmPickUp(book, loc)
                            book.deliveryInfo != null && book.deliveryInfo!!.cashOnPickUp -> callArrived(book, loc, recipient, "buyer")
                            else -> callArrived(book, loc, recipient, "sender")
                        }
                    }
                }

                4 -> {
                    confirmDropOff(book, loc)
                }

                14 -> {
                    val stop = book.deliveryInfo?.recipients?.find { it.order == recipient?.order }
                    if (stop != null && stop.statusInt == 3) {
                        callArrived(book, loc, stop, "recipient")
                    } else {
                        confirmDeliveryPhotos(book, loc)
                    }
                }

                17 -> {
                    // other books of the trip must be finished before this one can go on
                    if (presenter!!.isRouteActive() && hasUnfinishedBook(book)) {
                        activity?.let { UiUtils.showMessage(it, R.string.error_has_book_not_complete, false) }
                        return@requestLocation
                    }
                    // The non-trip path: rides confirm pick-up, cash-on-pickup deliveries confirm
                    // the cash collection, and other deliveries ask for goods photos from the
                    // sender.
                    if (book.deliveryInfo == null) {
                        confirmPickUp(book, loc)
                    } else if (book.deliveryInfo != null) {
                        if (book.deliveryInfo!!.cashOnPickUp) {
                            confirmCollectCash(book, loc)
                        } else {
                            requestGoodPhotos(book, loc, "sender")
                        }
                    }
                }

                15 -> requestGoodPhotos(book, loc, "merchant")
            }
        }
    }

    /**
     * An empty or null note leaves tvNoteNew as it was.
     */
    private fun bindNote(book: Book, recipient: Stop?) {
        val note = buildStatusMessage(book, recipient?.order)
        if(!note.isNullOrEmpty()) {
            tvNoteNew.visible()
            tvNoteNew.text = note
        }
    }

    /**
     * Other books of the current trip are framed at their pickup when their status is 3, or at
     * their destination otherwise. For example, a pickUpOrder of 0 gets the label 1. Without a
     * current trip, markers is left unchanged.
     */
    fun includeMarkerBounds(builder: LatLngBounds.Builder) {
        val tripId = presenter!!.getCurrentTrip() ?: return
        markers = arrayListOf()
        val books: List<Book> = presenter!!.getBooksForTrip(tripId)
        for (book in books) {
            if (book.bookId != bookId) {
                val latLng = if (book.status == 3) {
                    book.pickup?.latLng
                } else {
                    book.destination?.latLng
                }
                if (latLng != null) {
                    val order = if(book.status == 3) {
                        book.pickUpOrder
                    } else book.dropOffOrder
                    // marker labels are 1-based
                    val marker = createMarker(createMarkerBitmap(R.drawable.ic_marker_blue, (order ?: 0) + 1), latLng)
                    markers?.add(marker)
                    builder.include(latLng)
                }
            }
        }
    }

    /**
     * When the book is missing, this also opens the main screen and finishes the activity, so
     * callers that get null just return.
     */
    fun findCurrentBook(): Book? {
        val book = presenter?.getBook(bookId)
        if (book == null) {
            openMainActivity()
        }
        return book
    }

    /**
     * The note shows only with a route, paymentType 13, a remaining amount above 0 and a status of
     * 3, 4 or 17. For example, a remaining amount of 20 at status 4 shows the collect reminder
     * with 20 formatted in the book's currency.
     */
    private fun bindBalanceNote(book: Book) {
        if (presenter!!.hasRoute() && book.paymentType == 13 && book.remainingAmount > 0) {
            if (arrayOf(17, 4, 3).contains(book.status)) {
                val currency = CurrencyHelper.formatCurrency(book.currencyISO, book.remainingAmount)
                tvNoteBalance.text = getString(R.string.remind_collect_money, currency)
                tvNoteBalance.visible()
                return
            }
            tvNoteBalance.gone()
            return
        }
        tvNoteBalance.gone()
    }

    private fun confirmCollectCash(book: Book, location: Location) {
        UiUtils.showConfirmYesOnly(activity ?: return, R.string.confirm_collect_cash) {
            presenter?.collectGoodsByBuyer(book, location, recipient)
        }
    }

    /**
     * isShow turns the button into the help button, and isWalk shows or hides it together with its
     * divider. Every call in this class passes true for both.
     */
    private fun bindArrivingButtons(isWalk: Boolean, isShow: Boolean) {
        if(isShow) {
            btn_arriving.setText(R.string.button_help)
            btn_arriving.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_help, 0, 0)
        }
        if (isWalk) {
            btn_arriving.visible()
            viewLineNoShow.visible()
        } else {
            btn_arriving.gone()
            viewLineNoShow.gone()
        }
    }

    /**
     * Without goods photos, the photo dialog opens with code 1235, titled for a receipt on
     * shop-for-you orders. With photos, the goods are collected using the given signature role.
     */
    private fun requestGoodPhotos(book: Book, location: Location, sellerSignature: String) {
        if (book.goodPhotos.isNullOrEmpty()) {
            this.deliveryRequestCode = 1235
            val title = if (book.deliveryInfo?.isShopForYou == true) getString(R.string.take_photo_receipt) else getString(R.string.take_photo_goods)
            showPhotoDialog(title)
        } else {
            presenter!!.collectGoods(book, location, recipient, sellerSignature)
        }
    }

    override val layoutResId: Int get() {
        return R.layout.book_detail_frag
    }

    /**
     * One choice calls the help centre; the other continues by reopening the book details.
     */
    private fun showOvertimeDialog() {
        UiUtils.showConfirmResTwoListeners(activity ?: return,
            R.string.book_canceled_overtime,
            R.string.call,
            R.string.continue_ride, {
                openHelpCentre()
            }) {
            openBookDetails(bookId)
        }
    }

    /**
     * The signature option and the labels appear only when showSignature is true. Both choices
     * close the dialog first: the signature returns through code 1236, and the photo goes through
     * openCamera.
     */
    @SuppressLint("InflateParams")
    fun showPhotoDialog(title: String, showSignature: Boolean = false) {
        val childActivity = this.activity!!
        val dialogBuilder = JsonUtils.createBuilder(childActivity)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.take_photo_signature_dialog, null, false)
        val imvTakePhoto = view.findViewById<View>(R.id.imvTakePhoto) as ImageView
        val imvSignature = view.findViewById<View>(R.id.imvSignature) as ImageView
        val tv = view.findViewById<View>(R.id.tvTitle) as TextView
        tv.text = title
        if(showSignature) {
            imvSignature.visible()
            val tvTakePhoto = view.findViewById<View>(R.id.tvTakePhoto) as TextView
            tvTakePhoto.visible()
            val tvSignature = view.findViewById<View>(R.id.tvSignature) as TextView
            tvSignature.visible()
        }

        dialogBuilder.setCancelable(true)
        val alterDialog = dialogBuilder.create()
        alterDialog.setView(view)
        UiUtils.addOnClick(imvSignature) {
            alterDialog.cancel()
            startActivityForResult(SignatureActivity.createIntent(activity!!), 1236)
        }
        UiUtils.addOnClick(imvTakePhoto) {
            alterDialog.cancel()
            openCamera()
        }
        alterDialog.show()
    }

    /**
     * The value passed as icon becomes the z-index, and number is the icon resource. Calls pass 1
     * for the driver marker and 2 for the shared dot. The anchor is the centre of the icon.
     */
    private fun addMarker(icon: Int, number: Int, position: LatLng): MapMarker<Any> {
        val builder = MapMarker.Builder<Any>()
        builder.setIcon(number)
        builder.setAnchorU(0.5f)
        builder.setAnchorV(0.5f)
        builder.zIndex = icon.toFloat()
        builder.setLatitude(position.latitude)
        builder.setLongitude(position.longitude)
        val marker = builder.build()
        val nativeMarker = map.addMarker(marker)
        marker.setMarker(nativeMarker)
        return marker
    }

    /**
     * Target markers get z-index 3, so they draw above the driver marker and the shared dot.
     */
    private fun addBitmapMarker(bitmap: Bitmap, position: LatLng): MapMarker<Any> {
        val builder = MapMarker.Builder<Any>()
        builder.setIcon(bitmap)
        builder.setLatitude(position.latitude)
        builder.setLongitude(position.longitude)
        builder.zIndex = 3f
        val marker = builder.build()
        val nativeMarker = map.addMarker(marker)
        marker.setMarker(nativeMarker)
        return marker
    }

    @SuppressLint("InflateParams")
    fun showAddServicesDialog(services: List<BookService>?, currencyISO: String?) {
        // Lists only the active services, with prices in the given currency. The cancel button is
        // hidden, so OK is the only way out.
        if (services == null || services.isEmpty()) return

        val activeServices = services.filter { it.active }.toMutableList()
        val dialogBuilder = JsonUtils.createBuilder(activity!!)
        val viewInflate = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvAddService = viewInflate.findViewById<View>(R.id.rvAddService) as RecyclerView?
        val btnOk = viewInflate.findViewById<View>(R.id.btnOk) as Button
        val btnCancel = viewInflate.findViewById<View>(R.id.btnCancel) as Button
        btnCancel.gone()
        dialogBuilder.setView(viewInflate)

        rvAddService?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ServiceAdapter(activeServices, currencyISO, true)
        }

        val dialog = dialogBuilder.create()

        UiUtils.addOnClick(btnOk) { dialog.dismiss() }

        dialog.show()
    }

    // region factory
    companion object {
        /**
         * Stores the same keys that onViewCreated reads when no saved state exists.
         */
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            stops: DeliveryTask.Stop?
        ): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            args.putSerializable("recipient", stops)
            fragment.arguments = args

            return fragment
        }
    }
    // endregion
}
