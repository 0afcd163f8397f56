package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.view.isGone
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.applecabs.driver.R
import java.util.Calendar
import androidx.appcompat.app.AlertDialog

class BookDetailFragment : AppFragment<BooksViewModel>() {
    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipientStop: DeliveryTask.Stop?) =
            BookDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    putSerializable("recipient", recipientStop)
                }
            }
    }
    private lateinit var bookId: String
    private var tripId: String = ""
    private val items = mutableListOf<EmergencyContact>()
    private var destinationEditable = false
    private var markers: ArrayList<MapMarker<Any>>? = null
    private var countDownTimer: CountDownTimer? = null
    private var helper: AlertDialog? = null
    private var isFirstLoad = true
    private var recipientStop: DeliveryTask.Stop? = null
    private var showTotalWithoutPromo = false
    private fun bindBook(book: Book) {
        // This uses the bookId field rather than the book, so bookId must already be set or this
        // throws.
        tvBookId.text = String.format("#%s", bookId)
        tv_vehicle_type.text = book.vehicleType
        val title = when {
            book.psgName.isNullOrEmpty() -> getString(R.string.no_name)
            else -> book.psgName
        }
        tvPaxName.text = title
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

        val type = when (book.type) {
            0 -> R.string.on_curb
            1 -> R.string.meet_greet
            else -> 0
        }
        // With no type label, the flight info alone is shown, and the view is hidden if that is
        // empty too.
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
        // The detail arrow appears only when ident is present, which is the same condition the
        // click handler needs before it fetches history.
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
                        FlightInfoDialog(activity!!, kc, presenter!!.hasPendingCompletion(), book)
                            .display()
                    })
            }
        }

        val nowCal = Calendar.getInstance()
        val pbt = book.pickUpTime
        val txt = if (pbt.isNullOrEmpty()) {
            getString(R.string.now)
        } else {
            val pickUpCal = Calendar.getInstance()
            // Matching the day uses the device's default time zone. Only the displayed text uses
            // the pickup's timezone.
            val pickUpTime = DateFormatter.parse(pbt).time
            pickUpCal.timeInMillis = pickUpTime
            DateFormatter.format(pbt, book.pickup!!.timezone, presenter!!.hasPendingCompletion()).let { ft ->
                val today = nowCal[Calendar.DAY_OF_MONTH]
                val thisMonth = nowCal[Calendar.MONTH]
                // Setting the day past the month's end rolls the calendar over because Calendar is
                // lenient, so Jan 31 becomes Feb 1 and the month read below is 1. The "today"
                // values must be read before this line because it changes nowCal.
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
        val typeText2 = when {
            book.typeRate == 2 -> book.packageRateName
            book.typeRate == 3 -> getString(R.string.round_trip)
            book.typeMode == 1 -> getString(R.string.from_airport)
            book.typeMode == 2 -> getString(R.string.to_airport)
            else -> {
                // The view is hidden here, and its text is then set to an empty string.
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
                tvNote.addOnClickWithIcon(R.drawable.ic_note) {
                    activity?.showTitledMessage(getString(R.string.note), book.note!!)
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
        // Pickup must be non-null, and the same radius is used for the pickup and destination
        // addresses.
        val pickup = book.pickup!!
        val radius = presenter!!.getRadius()
        pickup.addressDetails?.let {
            tvPickup.text = pickup.shortAddress(radius)
            tvPickupSub.text = pickup.subAddress(radius)
        } ?: run {
            tvPickupSub.gone()
            tvPickup.text = pickup.address
        }

        if (book.tripId.isNullOrEmpty().not()) {
            imvPick.background = activity?.getDrawables(R.drawable.circle_pickup)
            // The orders are zero-based and shown one-based. The !! throws if a trip booking lacks
            // an order.
            imvPick.text = (book.pickUpOrder!! + 1).toString()
            imvDes.background = activity?.getDrawables(R.drawable.circle_destination)
            imvDes.text = (book.dropOffOrder!! + 1).toString()
        }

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
                    // Only the first extra destination is shown. Any others are not displayed
                    // here.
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
                    // This runs after the trip-order numbering above, so an extra destination
                    // always relabels the main destination as "2".
                    imvDes.text = "2"
                }
            }
        }
        // Delivery and trip bookings ignore showTotalWithoutPromo. A null fare becomes 0.0, but
        // totalWithoutPromo may stay null.
        var fare: Double? = when {
            book.deliveryInfo != null -> book.fare ?: 0.0
            book.tripId != null -> book.fare ?: 0.0
            showTotalWithoutPromo -> book.totalWithoutPromo
            else -> book.fare ?: 0.0
        }
        val isFounderFund = book.isFounderFund
        val isLocked = presenter!!.isBookLocked(book.vehicleType)
        // The fare is hidden when it is exactly zero with no destination. It is also hidden when
        // the destination is missing or formats to empty and typeRate is 0 or null.
        val shouldHideZeroFare = when {
            fare == .0 && book.destination == null -> true
            book.destination?.let { AddressFormatter.format(it) }.isNullOrEmpty()
            -> (book.typeRate ?: 0) == 0
            else -> false
        }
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
        // paymentText is a string resource id, and 0 means there is no label. The tag is never
        // shown when delivery is enabled.
        if (!presenter!!.isDeliveryEnabled() && paymentText != 0) {
            /* payment type */
            if (book.isOfflinePayment) {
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
            // Founder-fund bookings replace the promo text. Other bookings keep the view's
            // existing text.
            if (isFounderFund) {
                tvPromo.text = getString(R.string.founder_fund)
            }
        }
        // This must run after the fare, payment and promo blocks. The row is hidden only when all
        // three are gone.
        if (tvFare.isGone && tvPaymentMethod.isGone && tvPromo.isGone) {
            viewPaymentInfo.gone()
        }
        if (book.psgAvatar.isNullOrEmpty().not()) {
            ImageLoader.with(activity)
                .load(presenter!!.getCountryCode() + book.psgAvatar)
                .asBitmap()
                .into(object: SizedTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        transition: ImageTransition<in Bitmap?>?
                    ) {
                        if(resource == null) return
                        // The image arrives asynchronously, so the view may no longer exist by the
                        // time it does.
                        if (imvAvatar == null) return
                        imvAvatar.setImageBitmap(resource)
                    }
                })
        }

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
            // If both cash flags are set, this block runs second and its value, colour, tag and
            // fare load replace the COD ones.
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
            // Status 3 or 17 shows the whole booking's total. Otherwise the fare is for this
            // recipient's stop, and the order is null when no stop was passed in.
            val totalFare = when {
                book.status == 3 || book.status == 17 -> getTotalFare(book)
                else -> getFareForRecipient(book, recipientStop?.order)
            }
            // A non-null total replaces the fare text set earlier and shows the view even if it
            // was hidden.
            totalFare?.let {
                tvFare.show()
                tvFare.text = it
            }
        }
    }

}
