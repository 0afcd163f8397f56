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
import androidx.appcompat.app.AlertDialog

class BookDetailFragment @Inject constructor() : AppFragment<BooksViewModel>() {

    private lateinit var bookId: String
    private var tripId: String? = null
    private var recipient: DeliveryTask.Stop? = null
    private var bookIds: ArrayList<String>? = null
    private var photoUri: Uri? = null
    private var customerNote: String? = null
    private var showTotalWithoutPromo = false
    private var isBusy = false
    private var pickupMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var driverMarker: MapMarker<Any>? = null
    private var destinationMarker2: MapMarker<Any>? = null
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var countDownTimer: CountDownTimer? = null
    private var elapsedMillis: Long = 0
    private var passengerPhone: String? = null

    private var dialog: AlertDialog? = null
    private var helper: AlertDialog? = null
    private var tripId2: String? = ""
    private var destinationEditable = false
    private var contactsList: RecyclerView? = null
    private val emergencyContacts: MutableList<EmergencyContact> = ArrayList()
    private var position = -1
    private var deliveryRequestCode = -1

    /**
     * Needs the fragment's view, and throws once it is gone. The marker added to the map is stored
     * back on the returned object, so it stays reachable from it.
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

    private var isFirstLoad = true

    @SuppressLint("InflateParams")
    private fun showFaceMaskWarning() {
        // Does nothing unless verification is enabled and this book is active.
        if (!presenter!!.isVerifyEnabled || !presenter!!.isBookActive(bookId)) return
        val mActivity = activity ?: return
        val view = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
        val btnOK = view.findViewById<Button>(R.id.btnNo)
        val builder = createDialogBuilder(mActivity)
        builder.setView(view)
        val dialog = builder.show()
        btnOK.onClick { dialog.cancel() }
    }

    private fun openCropper(uri: Uri) {
        try {
            val intent = CropActivity.newIntent(activity!!, uri, true)
            // The crop result comes back through onActivityResult with request code 4. Any failure
            // here, including a null activity, is only logged.
            startActivityForResult(intent, 4)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @SuppressLint("InflateParams")
    fun showGuideHelper(driverFullName: String?) {
        val unreadCount = presenter!!.unreadCount
        // The guide is shown only until it has been seen three times
        if (unreadCount <= 2) {
            val view = layoutInflater.inflate(R.layout.guide_helper_view, null)
            val builder = createDialogBuilder(activity!!)
            builder.setView(view)
            val helperDialog = builder.create()
            val btnOK = view.findViewById<Button>(R.id.btnOk)
            val lblMsg = view.findViewById<TextView>(R.id.tvTitle)
            lblMsg.text = getString(R.string.super_help_guide_title, driverFullName)
            btnOK.onClick { helperDialog.cancel() }
            helperDialog.setContentView(view)
            helperDialog.show()
            // The stored count goes up once per showing, which is what ends the guide after the
            // third time.
            presenter!!.setDriverStatus(unreadCount + 1)
        }
    }

    /**
     * Null when the book has no delivery info, no recipients, or no recipient whose order equals
     * orderNo. Otherwise the text depends on status and payment type, and several lines are joined
     * with "\n".
     */
    private fun buildStatusMessage(book: Book, orderNo: Int?): String? {
        val status = book.status
        val messages: MutableList<String>

        val deliveryInfo = book.deliveryInfo ?: return null
        val recipients = deliveryInfo.recipients ?: return null
        val recipient = recipients.firstOrNull { it.order == orderNo } ?: return null
        val paymentMethod = book.paymentType
        val fare = getFareForRecipient(book, orderNo)

        // Cash-on-pickup is checked first, so a book flagged for both pickup and delivery cash
        // never reaches the cash-on-delivery branch.
        if (deliveryInfo.cashOnPickUp) {
            when (status) {
                3, 17 -> {
                    val total = deliveryInfo.totalAmountCOP
                    // A missing pickup total is formatted as an empty string, so the message is
                    // still shown, just without an amount.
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
            messages = ArrayList()
            when (status) {
                3, 17 -> {
                    val totalCOD = deliveryInfo.totalAmountCOD
                    messages.add(getString(R.string.pay_x_for_goods, totalCOD ?: ""))
                    // At statuses 3 and 17 the fee is the whole booking's fare; at status 14 it is
                    // this recipient's fare.
                    if (paymentMethod != null && paymentMethod == 16) messages.add(getString(R.string.collect_x_for_delivery_fee, getTotalFare(book)))
                }
                14 -> {
                    // Here nothing is collected at status 14 unless this recipient is marked COD,
                    // even for payment type 17.
                    if (recipient.isCOD) {
                        val amountCOD = recipient.amountCOD
                        messages.add(getString(R.string.collect_x_for_goods, amountCOD ?: ""))
                        if (paymentMethod != null && paymentMethod == 17)
                            messages.add(getString(R.string.collect_x_for_delivery_fee, fare))
                    }
                }
                else -> return null
            }
            // An empty list gives null rather than an empty string, so a missing message can be
            // tested with a null check.
            if (messages.size > 0) {
                return messages.joinToString("\n")
            }
            return null
        } else {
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
        val builder = createDialogBuilder(mActivity)
        val view = layoutInflater.inflate(R.layout.sos_dialog, null)
        val btnCallPolice = view.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val btnCommandCenter = view.findViewById<Button>(R.id.btnCommandCenter)
        // The command-centre button is hidden unless the driver is tracking or on a multi-stop
        // trip.
        val isBookedStatus = !presenter!!.isTracking && !presenter!!.isMultiStop
        if (isBookedStatus) {
            btnCommandCenter.gone()
        }
        btnCommandCenter.onClick {
            val paymentMethod1 = presenter!!.paymentMethod
            val deviceId = presenter!!.deviceId
            val isDelivery = presenter!!.isMultiStop
            val title = getString(R.string.help_centre)
            openCommandCenter(paymentMethod1, deviceId, title, isDelivery)
        }
        val isPassenger = hasTripId()

        contactsList = view.findViewById(R.id.rvEmergenciesContact)
        contactsList?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = ContactsAdapter(emergencyContacts) { contact ->
                startLocationTracking()
                // Throws if the contact has no phone.
                onErrorDismiss(contact.phone!!.full)
            }
        }

        if (isPassenger) {
            // The police label is used only when tripId2 is non-empty. It starts as "", so the
            // command-centre label is the default.
            val contactPolice = if (tripId2 != null && tripId2!!.isNotEmpty()) getString(R.string.police) else getString(
                R.string.notify_command_center)
            btnCallPolice.text = contactPolice
        } else btnCallPolice.text = getString(R.string.notify_command_center)
        builder.setView(view)
        builder.d(false)
        // Kept in a field because the click handlers read it when clicked, not when they are
        // registered.
        dialog = builder.create()
        btnCallPolice.onClick {
            startLocationTracking()
            if (isPassenger) onErrorDismiss(tripId2) else dialog?.cancel()
        }
        btnCancel.onClick { dialog?.cancel() }
        dialog?.show()
    }

    // region factory
    companion object {
        /**
         * The bundle keys must match the ones read back from the arguments. The Stop is stored
         * with putSerializable, and tripId and the stop may be null.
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
