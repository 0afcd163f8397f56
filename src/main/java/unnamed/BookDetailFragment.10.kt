package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.signature.SignatureActivity
import com.mivitra.applecabs.driver.R
import kotlinx.android.synthetic.main.book_detail_frag.*

class BookDetailFragment : AppFragment<BooksViewModel>() {
    lateinit var bookId: String
    lateinit var tripId2: String
    var tripId: String = ""
    var deliveryRequestCode : Int = -1
    var recipient : Stop? = null
    var customerNote : String? = null
    var markers: ArrayList<MapMarker<Any>>? = null

    companion object {
        /**
         * Builds the fragment with its arguments in a Bundle. tripId may be null and stored as
         * such. The stop goes in as Serializable under "recipient", so Stop must stay
         * Serializable.
         */
        fun newInstance(bookId: String,
                        tripId: String?,
                        position: Int,
                        stop: Stop?): BookDetailFragment = BookDetailFragment().apply {
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            args.putSerializable("recipient", stop)
            arguments = args
        }
    }

    private fun observeStatusList() {
        // The phone list is only applied when no recipient is set; with a recipient this observer
        // is never registered.
        if (recipient != null) return
        viewModel!!.getPhone().observe(viewLifecycleOwner, Observer<ArrayList<String?>?> {
            if (it != null) {
                applyRecipients(it!!)
            }
        })
    }

    private fun bindDestination(destination: BookingLocation?) {
        val address = destination?.shortAddress(viewModel!!.getRadius())
        tvDestination.text = address
        val lp = tvDestination.layoutParams as LinearLayout.LayoutParams
        // A null destination collapses the row: no top margin and no weight, so it takes none of
        // the leftover space.
        if (destination == null) {
            lp.topMargin = 0
            lp.weight = 0f
        } else {
            lp.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
            lp.weight = 1f
        }
        // The params are assigned back so the change to the same object is laid out again.
        tvDestination.layoutParams = lp
    }

    private fun confirmCancelBooking() {
        val book = findCurrentBook() ?: return
        val msg = when {
            // The cash-payment wording is used only when there is no pickup time and pricingType
            // is not 1.
            book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
            book.pricingType == 1 -> getString(R.string.confirm_cancel_booking)
            else -> if (viewModel!!.hasCashPayment()) getString(R.string.confirm_cancel_booking_wod) else getString(
                R.string.confirm_cancel_booking
            )
        }
        // The dialog can outlive the fragment, so cancel runs only while it is still added.
        showConfirmMessage(activity ?: return, msg) { if (isAdded) viewModel?.cancel(bookId, book.pricingType) }
    }

    private fun bindExDestination(destination: BookingLocation?) {
        llExDestination.visible()
        val address = destination?.shortAddress(viewModel!!.getRadius())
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

    private fun handleArrival(isArriving: Boolean) {
        requestLocation { loc ->
            if (loc == null || !isAdded) return@requestLocation
            val book = currentOrder ?: return@requestLocation
            when (book.status) {
                3 -> {
                    if (isArriving) {
                        onRouteAction(book, loc, recipient, "sender")
                    } else {
                        // Order matters. A book in a trip goes to drop-off before the
                        // cash-on-pickup check, which routes to "buyer". Everything else routes to
                        // "sender".
                        when {
                            !book.tripId.isNullOrEmpty() -> onDropoffLocation(book, loc)
                            book.deliveryInfo != null && book.deliveryInfo!!.cashOnPickUp -> onRouteAction(book, loc, recipient, "buyer")
                            else -> onRouteAction(book, loc, recipient, "sender")
                        }
                    }
                }

                4 -> {
                    onPickupLocation(book, loc)
                }

                14 -> {
                    // The stop is matched by the order of the current recipient. With no
                    // recipient, this matches stops whose order is null.
                    val stop = book.deliveryInfo?.recipients?.find { it.order == recipient?.order }
                    if (stop != null && stop.statusInt == 3) {
                        onRouteAction(book, loc, stop, "recipient")
                    } else {
                        onDriverLocation(book, loc)
                    }
                }

                17 -> {
                    // other books of the trip must be finished before this one can go on
                    if (viewModel!!.requireCompleteBooks() && hasUnfinishedBook(book)) {
                        activity?.let { showMessage(it, R.string.error_has_book_not_complete, false) }
                        return@requestLocation
                    }
                    if (book.deliveryInfo == null) {
                        onDropoffLocation(book, loc)
                    } else if (book.deliveryInfo != null) {
                        if (book.deliveryInfo!!.cashOnPickUp) {
                            onOrderUpdated(book, loc)
                        } else {
                            onOrderMessage(book, loc, "sender")
                        }
                    }
                }

                15 -> onOrderMessage(book, loc, "merchant")
            }
        }
    }

    private fun bindNote(book: Book?, recipient: Stop?) {
        val note = buildStatusMessage(book, recipient?.order)
        if(!note.isNullOrEmpty()) {
            tvNoteNew.visible()
            tvNoteNew.text = note
        }
    }

    fun includeMarkerBounds(builder: LatLngBounds.Builder) {
        val tripId = viewModel!!.getCurrentTrip() ?: return
        // The list is rebuilt on each call. With no current trip it returns first, leaving earlier
        // markers as they were.
        markers = arrayListOf()
        val books: MutableList<Book> = viewModel!!.getBooksForTrip(tripId)
        for (book in books) {
            // The current book is left out; the other books of the trip get blue numbered markers.
            if (book.bookId != bookId) {
                // Status 3 books are marked at pickup, all others at destination. Books without
                // coordinates get no marker and do not widen the bounds.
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

    fun findCurrentBook(): Book? {
        val book = viewModel?.getBook(bookId)
        // With no book this leaves for the main activity but still returns null, so callers must
        // stop on null.
        if (book == null) {
            openMainActivity()
        }
        return book
    }

    private fun bindBalanceNote(book: Book) {
        // The reminder shows only with a route, payment type 13, a positive remaining amount and
        // status 17, 4 or 3. Every other case hides it.
        if (viewModel!!.hasRoute() && book.paymentType == 13 && book.remainingAmount > 0) {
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
        showConfirmYesOnly(activity ?: return, R.string.confirm_collect_cash) {
            viewModel?.collectGoodsByBuyer(book, location, recipient)
        }
    }

    private fun bindArrivingButtons(isWalk: Boolean, isShow: Boolean) {
        if(isShow) {
            btn_arriving.setText(R.string.button_help)
            btn_arriving.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_help, 0, 0)
        }
        // Visibility follows isWalk only. isShow just relabels the button and is never undone
        // here.
        if (isWalk) {
            btn_arriving.visible()
            viewLineNoShow.visible()
        } else {
            btn_arriving.gone()
            viewLineNoShow.gone()
        }
    }

    private fun requestGoodPhotos(book: Book, location: Location, sellerSignature: String) {
        // Goods are collected only once photos exist. Otherwise 1235 is kept in
        // deliveryRequestCode and the photo dialog is shown.
        if (book.goodPhotos.isNullOrEmpty()) {
            this.deliveryRequestCode = 1235
            val title = if (book.deliveryInfo?.isShopForYou == true) getString(R.string.take_photo_receipt) else getString(R.string.take_photo_goods)
            showPhotoDialog(title)
        } else {
            viewModel!!.collectGoods(book, location, recipient, sellerSignature)
        }
    }

    override val layoutResId: Int get() {
        return R.layout.book_detail_frag
    }

    private fun showOvertimeDialog() {
        showConfirmResTwoListeners(activity ?: return,
            R.string.book_canceled_overtime,
            R.string.call,
            R.string.continue_ride, {
                clearRoute()
            }) {
            openBookDetails(bookId)
        }
    }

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
        // The signature icon and both captions stay as the layout defines them unless
        // showSignature is true.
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
        addOnClick(imvSignature) {
            // The dialog is closed before the signature screen opens. Its result comes back under
            // request code 1236.
            alterDialog.cancel()
            startActivityForResult(SignatureActivity.createIntent(activity!!), 1236)
        }
        addOnClick(imvTakePhoto) {
            alterDialog.cancel()
            onCompleteTrip()
        }
        alterDialog.show()
    }

    private fun addMarker(icon: Int, number: Int, position: LatLng): MapMarker<Any> {
        val builder = MapMarker.Builder<Any>()
        builder.setLabel(number)
        // Anchors of 0.5 centre the icon on the position.
        builder.setAnchorX(0.5f)
        builder.setAnchorY(0.5f)
        builder.setIcon(icon)
        builder.setLatitude(position.latitude)
        builder.setLongitude(position.longitude)
        val marker = builder.build()
        val nativeMarker = map.addMarker(marker)
        // The map's own marker is kept on the wrapper so it can be reached later.
        marker.nativeMarker = nativeMarker
        return marker
    }

    private fun addBitmapMarker(bitmap: Bitmap, position: LatLng): MapMarker<Any> {
        val builder = MapMarker.Builder<Any>()
        builder.setBitmap(bitmap)
        builder.setLatitude(position.latitude)
        builder.setLongitude(position.longitude)
        builder.setIcon(3)
        val marker = builder.build()
        val nativeMarker = map.addMarker(marker)
        marker.nativeMarker = nativeMarker
        return marker
    }

    @SuppressLint("InflateParams")
    fun showAddServicesDialog(services: List<BookService>?, bookId: String) {
        // A null or empty list shows no dialog.
        if (services == null || services.isEmpty()) return

        // Only active services are listed. If none are active, the dialog still opens with an
        // empty list.
        val activeServices = services.filter { it.active }.toMutableList()
        val dialogBuilder = JsonUtils.createBuilder(activity!!)
        val viewInflate = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvAddService = viewInflate.findViewById<View>(R.id.rvAddService) as RecyclerView?
        val btnOk = viewInflate.findViewById<View>(R.id.btnOk) as Button
        val btnCancel = viewInflate.findViewById<View>(R.id.btnCancel) as Button
        // Cancel is hidden, so OK is the only button and just closes the dialog.
        btnCancel.gone()
        dialogBuilder.setView(viewInflate)

        rvAddService?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ServiceAdapter(activeServices, bookId, true)
        }

        val dialog = dialogBuilder.create()

        addOnClick(btnOk) { dialog.dismiss() }

        dialog.show()
    }
}
