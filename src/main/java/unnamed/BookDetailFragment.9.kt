package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.mapprovider.map.QUpMap

import java.io.File

class BookDetailFragment : AppFragment<BooksViewModel>() {

    private lateinit var bookId: String
    private var tripId: String? = null
    private var passengerPhone: String? = null
    private var position: Int = -1
    private var isFirstLoad: Boolean = true
    private var deliveryRequestCode: Int = -1

    private val emergencyContacts = arrayListOf<EmergencyContact>()

    private var pickupMarker: MapMarker<Any>? = null
    private var markers: ArrayList<MapMarker<Any>>? = null

    private var tripId2:String? = ""

    private var elapsedMillis : Long = 0
    private var showTotalWithoutPromo : Boolean = false
    private var customerNote:String? = null

    private var recipient:DeliveryTask.Stop? = null
    private var bookIds:ArrayList<String>? = null
    private var photoUri: Uri? = null
    private var controller: Controller? = null

    /**
     * These keys must match the ones read back in onViewCreated. psgPhone is only ever restored
     * from here, never from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putString("tripId", tripId)
        outState.putString("psgPhone", passengerPhone)
        outState.putInt("position", position)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // bookId must always be present, otherwise the !! throws.
            bookId = savedInstanceState.getString("bookId")!!
            tripId = savedInstanceState.getString("tripId")
            passengerPhone = savedInstanceState.getString("psgPhone")
            position = savedInstanceState.getInt("position")
            recipient = savedInstanceState.getSerializable("recipient") as DeliveryTask.Stop?
        } else {
            // The arguments come from newInstance. A fragment created without them throws here.
            val args = arguments!!
            bookId = args.getString("bookId")!!
            tripId = args.getString("tripId")
            position = args.getInt("position")
            recipient = args.getSerializable("recipient") as DeliveryTask.Stop?
        }
        presenter!!.let {
            showTotalWithoutPromo = it.hasActiveBook
            tripId2 = it.passengerName
            // Falls back to the current trip id only when the name is empty, not when it is null.
            if(tripId2!=null && tripId2!!.isEmpty()) tripId2 = it.currentTripId
            elapsedMillis = it.getBookDuration(bookId)
            customerNote = it.currency
            it.errorEvents.observe(viewLifecycleOwner, androidx.lifecycle.Observer { messageRes ->
                activity?.let {
                    UiUtils.showMessageRes(it, messageRes)
                }
            })
            it.recipientUpdates.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                // The pair is matched against this fragment's book id and stop order, so with no
                // recipient only updates carrying a null order close the trip.
                if (bookId == it.first && it.second == recipient?.order) {
                    onCancelTrip()
                }
            })
            // A null list clears the contacts and hides the list view, while a non-null list
            // replaces the contents.
            it.alerts.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                if (it != null) {
                    emergencyContacts.clear()
                    emergencyContacts.addAll(it)
                } else {
                    emergencyContacts.clear()
                    contactsList?.let { list -> UiUtils.gone(list) }
                }
            })
        }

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
        UiUtils.onClick(view2) { messagePassenger() }
        val button = requireView().findViewById<AppCompatButton>(R.id.btn_arrived)
        UiUtils.onClick(button) { onArrived() }
        val button2 = requireView().findViewById<FloatingActionButton>(R.id.btn_location)
        UiUtils.onClick(button2) { moveToMyLocation() }
        val view3 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_cancel)
        UiUtils.onClick(view3) { cancelBooking() }
        val button3 = requireView().findViewById<ImageButton>(R.id.imv_no_show)
        UiUtils.onClick(button3) { reportNoShow() }
        val button4 = requireView().findViewById<ImageButton>(R.id.imv_navigation)
        UiUtils.onClick(button4) { openNavigation() }



        val view4 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)
        // Order matters here. A delivery stop arrives at the recipient, and a book that is not
        // arriving is first marked arriving. At status 3, an active no-show policy without a
        // countdown reports a no-show, otherwise the passenger is picked up. In any other state,
        // the tap acts only while the button shows the no-show label.
        UiUtils.onClick(view4) {
            val book = getBook()
            if (book != null) {
                if (recipient != null) {
                    arriveAtRecipient()
                } else if (!book.isArriving) {
                    updateArriving(true)
                } else if (book.status == 3) {
                    val noShowPolicy = presenter!!.noShowPolicy
                    if (noShowPolicy != null && noShowPolicy.isActive && !noShowPolicy.applyCountDown) {
                        reportNoShow()
                    } else {
                        pickUpPassenger()
                    }
                } else {
                    val btnArriving = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)
                    if (btnArriving.text == getString(R.string.noshow)) {
                        reportNoShow()
                    }
                }
            }
        }





        val layout2 = requireView().findViewById<ConstraintLayout>(R.id.cst_sos)
        UiUtils.onClick(layout2) { showSos() }
        val view5 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tv_sos)
        UiUtils.onClick(view5) { showSos() }
        val button5 = requireView().findViewById<ImageButton>(R.id.imv_sos)
        UiUtils.onClick(button5) { showSos() }


        val view6 = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination)
        UiUtils.onClick(view6) {
            val destination = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text.toString()
            // The request code 1331 must match the destination branch in onActivityResult.
            startActivityForResult(LocationActivity.newIntent(context!!, destination), 1331)
        }
        val imageView = requireView().findViewById<ImageView>(R.id.imvEditDestination)
        UiUtils.onClick(imageView) {
            val destination = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvDestination).text.toString()
            startActivityForResult(LocationActivity.newIntent(context!!, destination), 1331)
        }





        // Raises the sheet to the top of its parent's drawing order so it stays above its
        // siblings.
        requireView().findViewById<View>(R.id.cst_slide).bringToFront()
        observeViewModel()
        schedule {
            refreshDisplay()
        }



        if(presenter!!.isSyncing) {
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
        // When opened from a push message, the status is checked again instead of binding the
        // local book.
        if(intent.getBooleanExtra("isFCM", false)){
            // fcm book
            presenter!!.checkStatus(bookId, true)
        } else {
            val currentOrder = findCurrentBook()
            if (currentOrder != null) {
                bindBooking2(currentOrder)
                // The documents button is shown and clickable only under auto-navigate, and is
                // hidden otherwise.
                if (presenter!!.isAutoNavigate) {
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

    fun startLocationTracking() {
        presenter!!.sendSms(bookId)
        // The SMS is sent before the location is requested and does not depend on it. A null
        // location, or a fragment no longer added, skips the call to the control centre.
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.callSosToCc(
                    location.latitude,
                    location.longitude,
                    bookId
                )
            }
        }
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so cancelled results are ignored for every request code.
        if (resultCode == -1) {
            if(requestCode == 1331) {
                if (data == null) return
                // The cast throws if the extra is missing or of another type.
                val serializableExtra: BookingLocation = data.getSerializableExtra("key_destination") as BookingLocation
                presenter?.let {
                    // A null LiveData means nothing is observed. A non-null value selects payment,
                    // and a null value finishes the pickup.
                    it.updateDestination(serializableExtra, bookId)?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                        if(it!=null) {
                            onPaymentSelected(it)
                        } else {
                            onPickupDone()
                        }
                    })
                }
            } else if (requestCode == 4) {
                // The same delivery request code and recipient are used for uploads from both
                // request 4 and request 1236.
                if (data != null && data.hasExtra("file")) {
                    val file = File(data.getStringExtra("file")!!)
                    uploadImage(file,bookId,deliveryRequestCode,recipient)
                }
            } else if (requestCode == 3) {
                // The result data is not used here. The cropper reads the image from the photoUri
                // stored before the camera was launched.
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

    override fun onDestroyView() {
        // The duration read in onViewCreated is written back before the view goes away.
        presenter?.setBookTimestamp(bookId,elapsedMillis)
        super.onDestroyView()
    }

    override fun onPause() {
        requireView().findViewById<QUpMap>(R.id.map).onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked. A denied or empty result does nothing, and
        // unknown codes reach super only when granted.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            if (requestCode == 103) {
                openCamera()
            } else if (requestCode == 1221) {
                observeLocationUpdates()
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<QUpMap>(R.id.map).onResume()
        // The book details are reopened on every resume, not only the first one.
        openBookDetails(bookId)
    }

    fun addRecipientMarkers(currentOrder: Book, bounds: LatLngBounds.Builder) {
        // Markers are built only for more than one delivery entry, and the list is replaced on
        // each call. The stop shown by this fragment and stops without coordinates are skipped.
        // For example, with stops 1, 2 and 3 and this recipient at order 2, stops 1 and 3 get
        // markers and extend the bounds.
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

    companion object {
        /**
         * The argument keys must match the ones read in onViewCreated.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryTask.Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            args.putSerializable("recipient", recipient)
            fragment.setArguments(args)
            return fragment
        }
    }
}
