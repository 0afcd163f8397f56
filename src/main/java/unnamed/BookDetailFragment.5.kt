package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.mapprovider.map.QUpMap

class BookDetailFragment : AppFragment<BooksViewModel>() {
    private var isCameraLocked = false
    private var showTotalWithoutPromo = false
    private lateinit var countDownTimer: CountDownTimer
    private var helper: DetailDialog? = null

    private var isFirstLoad = true

    companion object Factory {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryTask.Stop?) =
            BookDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    putSerializable("recipient", recipient)
                }
            }
    }

    private fun bindBooking(book: Book) {
        val services = book.services
        val listString = mutableListOf<String>()
        services?.filter { it.active }?.forEach { service -> listString.add(service.name!!) }
        if (listString.isNotEmpty()) {
            tvAdditionalNew?.makeVisible()
            tvAdditional?.makeVisible()

            tvAdditionalNew?.text = StringUtils.join(listString, ", ")
            tvAdditional?.text = StringUtils.join(listString, ", ")
        } else {
            tvAdditionalNew?.gone()
            tvAdditional?.gone()
        }

        tvAdditionalNew.onClick {
            showAdditionalServices(services, book.currencyISO)
        }
        tvAdditional.onClick {
            showAdditionalServices(services, book.currencyISO)
        }

        // Without a trip, the top name, pax and luggage views are hidden. The combined bottom line
        // appears only when both counts are present.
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
        // These branches only set text, so views hidden above for trip-less bookings stay hidden.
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
                tvNoteNew.setOnClickWithDelay {
                    activity?.showTitledMessage(getString(R.string.note), book.note!!)
                }
            }
        }

        // paymentText holds a string resource id, and 0 means no payment label, so the tag is
        // hidden.
        book.paymentText.takeIf { it != 0 }?.also { paymentText ->
            if (book.isOfflinePayment) {
                tvPaymentMethodOnTop.background = activity?.getDrawables(R.drawable.bg_tag_offline)
            } else {
                tvPaymentMethodOnTop.background = activity?.getDrawables(R.drawable.bg_tag_online)
            }
            tvPaymentMethodOnTop.setText(paymentText)
        } ?: tvPaymentMethodOnTop.gone()

        val isBookLocked = presenter!!.isBookLocked(book.vehicleType)
        // Delivery and trip bookings always show the stored fare; the promo-free total is used
        // only for plain bookings while showTotalWithoutPromo is set. A missing fare counts as
        // 0.0.
        val fareAmount = if (book.deliveryInfo != null) {
            book.fare?.toDouble() ?: 0.0
        } else if (book.tripId != null) {
            book.fare?.toDouble() ?: 0.0
        } else if (showTotalWithoutPromo) {
            book.totalWithoutPromo
        } else {
            book.fare?.toDouble() ?: 0.0
        }
        // A booking is free only when all three hold: the fare is 0.0, there is no destination and
        // typeRate is exactly 0. A null typeRate is never free.
        val isFreeTrip =
            fareAmount == 0.0 && book.destination == null && book.typeRate != null && book.typeRate == 0
        // Founder-fund bookings show the raw fare whatever the lock or promo toggle says.
        if (book.isFounderFund) {
            tv_eta_fare_on_top.text =
                CurrencyHelper.formatCurrency(book.currencyISO, book.fare?.toDouble() ?: 0.0)
            tv_eta_fare_on_top.makeVisible()
        } else {
            // && binds tighter than ||, so a booking with a trip id always shows its fare. Other
            // bookings show it only when the vehicle type is locked and the trip is not free.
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
            if (book.isFounderFund) {
                imvDetailFounderFund.makeVisible()
                tv_promo_on_top.text = getString(R.string.founder_fund)
                imvDetailFounderFund.onClick {
                    if (!founderFundLink.isNullOrEmpty()) {
                        val founderIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("com.mivitra.applecabs.driver.founder:")
                        )
                        startActivity(founderIntent)
                    }
                }
            }
        }
        presenter?.getFleetPrices(book.fleetId!!, book.vehicleType!!, book.corporateId.orEmpty())
            ?.observe(viewLifecycleOwner, Observer {
                it?.apply {
                    // The destination is editable only when the fleet allows it, the status is 4
                    // and no extra destination exists. This is re-evaluated on every emission
                    // while the view lifecycle lasts.
                    this@BookDetailFragment.isDestinationEditable =
                        isEditDestination && book.status == 4 && book.extraDestination.isNullOrEmpty()
                    tvDestination.isClickable = this@BookDetailFragment.isDestinationEditable
                    if (this@BookDetailFragment.isDestinationEditable) {
                        imvEditDestination.makeVisible()
                    } else {
                        imvEditDestination.gone()
                    }
                }
            })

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
        // In offline mode the call button is never hidden here.
        if (!presenter!!.isOfflineMode && !book.isShowVoip(presenter!!.isOnline)) {
            btn_call.gone()
        }

        bindBook(book)
    }

    private fun bindBookingPackages(response: ItemListResponse?) {
        // A null response keeps the current rows. Otherwise rows are rebuilt from scratch, and
        // items without valid data are skipped.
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

    private fun loadMap() {
        requestLocation { location ->
            val userLocation =
                if (location != null) LatLng(location.latitude, location.longitude) else null
            // The location callback can arrive after the fragment is detached, so the map is set
            // up only while it is added.
            if (isAdded) {
                map.initialize(
                    childFragmentManager,
                    presenter!!.isTripStarted,
                    userLocation,
                    object : QUpMap.MapCallback {
                        override fun onMapLoaded() {
                            // Once the map has loaded, later bindBooking calls recentre on the
                            // current location.
                            this@BookDetailFragment.isCameraLocked = true
                            setupMap()
                        }

                        override fun onLocationAvailable() {
                            btn_location.makeVisible()
                        }
                    })
            }
        }
    }
}
