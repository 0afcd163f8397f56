package unnamed

import androidx.core.content.ContextCompat
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mivitra.applecabs.driver.R

/**
 * Screen for one booking. bindBookDetail is re-run on each update and sets visibility piece by
 * piece, so later steps in it override earlier ones.
 */
class BookDetailFragment : AppFragment<BooksViewModel>() {

    /**
     * Shown as the drop number when a trip id is set or a book is not unassigned. If never
     * assigned it reads "-1".
     */
    private var position = -1
    private var recipient: DeliveryTask.Stop? = null
    /**
     * Must be set before bindBookDetail runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bookId: String
    private var showTotalWithoutPromo = false
    private var countDownTimer: CountDownTimer? = null
    private var destinationEditable = false
    /**
     * Stays true until the helper guide has been shown once, so rebinding does not show it again.
     */
    private var isFirstLoad = true
    private var driverMarker: MapMarker<Any>? = null
    /**
     * Only overwritten for delivery books in statuses 3, 17, 15 and 14. Otherwise the value from
     * an earlier bind is kept.
     */
    private var passengerPhone: String? = null

    fun bindBookDetail(book: Book) {
        bindBooking(book)
        (findCachedViewById(R.id.tv_book_id) as TextView).text = bookId
        val pickUp = book.pickup
        (findCachedViewById(R.id.tvPickUp) as TextView).text = pickUp!!.shortAddress(presenter!!.radius)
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

        // Delivery books hide the destination label that was just made visible above. This step
        // must stay after the destination block.
        val deliveryInfo = book.deliveryInfo
        if (deliveryInfo != null) {
            (findCachedViewById(R.id.tvDestination) as TextView).gone()
            val dropOff: DeliveryTask.Stop?
            when (book.status) {
                3, 17 -> {
                    // When cashOnPickUp is false, the first merchant is used. A null or empty
                    // merchant list gives a null stop, and the name and pickup texts are set to
                    // null.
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
                    (findCachedViewById(R.id.tvPickUp) as TextView).text = shortAddress?.shortAddress(presenter!!.radius)
                }
                15 -> {
                    dropOff = deliveryInfo.merchants?.firstOrNull()
                    passengerPhone = dropOff?.phone
                    val shortAddress: BookingLocation? = dropOff?.address
                    (findCachedViewById(R.id.tv_psg_name) as TextView).makeVisible()
                    (findCachedViewById(R.id.tv_psg_name) as TextView).text = dropOff?.name
                    (findCachedViewById(R.id.tvPickUp) as TextView).text = shortAddress?.shortAddress(presenter!!.radius)
                }
                14 -> {
                    // Matches the stop whose order equals the recipient's. If recipient is null,
                    // this picks the first stop whose order is null.
                    dropOff = book.deliveryInfo?.recipients?.firstOrNull { it.order == recipient?.order }
                    passengerPhone = dropOff?.phone
                    val shortAddress: BookingLocation? = dropOff?.address
                    (findCachedViewById(R.id.tv_psg_name) as TextView).makeVisible()
                    (findCachedViewById(R.id.tv_psg_name) as TextView).text = dropOff?.name
                    (findCachedViewById(R.id.tvPickUp) as TextView).text = shortAddress?.shortAddress(presenter!!.radius)
                }
            }
        }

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

        // Runs after the address binding, so the visibility set here wins over it.
        when (book.status) {
            0, 17, 3 -> {
                when {
                    // Checked before isBookCancelled, so a book with no pickup time never reaches
                    // the cancelled branch.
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
                if (presenter!!.isDeliveryEnabled()) {
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).gone()
                }

                // For an unassigned book that is online, the call button appears only when
                // isShowVoip allows it. In offline mode, and for assigned books, it is always
                // shown.
                if (isUnassignedBook(book)) {
                    if (!presenter!!.isOfflineMode()) {
                        if (book.isShowVoip(presenter!!.isOnline)) {
                            (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                        }
                    } else {
                        (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                    }
                } else {
                    (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                }
                (findCachedViewById(R.id.btn_message) as TextView).makeVisible()
                this.setCameraLocked(false)

                if (book.status == 17) {
                    updateSosVisibility()
                    (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.pick_up)
                    (findCachedViewById(R.id.imv_no_show) as ImageButton).gone()
                    (findCachedViewById(R.id.imv_navigation) as ImageButton).gone()
                    // The no-show and countdown handling applies only to books without delivery
                    // info.
                    if (book.deliveryInfo == null) {
                        val aa: AccountAttribute? = presenter!!.getDriverProfile()
                        if (aa != null) {
                            if (!aa.isActive) {
                                (findCachedViewById(R.id.imv_no_show) as ImageButton).gone()
                            } else {
                                // Without countdown, the no-show button shows at once. With a trip
                                // id, showNoShowButton and the camera lock are used instead.
                                if (!aa.applyCountDown) {
                                    if (book.tripId.isNullOrEmpty()) {
                                        (findCachedViewById(R.id.imv_no_show) as ImageButton).makeVisible()
                                    } else {
                                        setCameraLocked(true)
                                        showNoShowButton()
                                    }
                                } else {
                                    if (book.tripId.isNullOrEmpty()) {
                                        (findCachedViewById(R.id.tv_time) as TextView?)?.makeVisible()
                                    } else {
                                        setCameraLocked(true)
                                        showNoShowButton()
                                    }
                                    // The countdown starts whether or not a trip id is set.
                                    startCountdown(book)
                                }
                            }
                        }
                    }

                    // Replaces the pick_up label set above for delivery books, and hides the
                    // no-show button again.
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
                    if (book.isArriving) {
                        val aa: AccountAttribute? = presenter!!.getDriverProfile()
                        setCameraLocked(aa != null && aa.isActive)
                        showNoShowButton()
                    } else {
                        // The face mask warning is skipped for reservations unless they are
                        // dispatched immediately.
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
                            setCameraLocked(true)
                        }
                        if (book.superHelper && isFirstLoad) {
                            // Cleared before showing the guide, so a rebind triggered while it is
                            // open cannot show it twice.
                            isFirstLoad = false
                            showGuideHelper(book.vehicleType ?: "")
                        }
                    }
                }
                // Runs after every branch above for statuses 0, 17 and 3. It forces pick_up and
                // hides the destination rows even where they were just made visible.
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

            4 -> {
                (findCachedViewById(R.id.tvNoteNew) as TextView).gone()
                // The cash note is shown only when paymentType is 1 and a trip id is present.
                // Otherwise it stays hidden from the line above.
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
                // A zero resource id would make setText throw Resources.NotFoundException, so the
                // tag is hidden instead.
                if (book.paymentText != 0) {
                    val activity = activity
                    if (book.isOfflinePayment) {
                        (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).background =
                            activity?.let { getDrawables(it, R.drawable.bg_tag_offline) }
                    } else {
                        (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).background =
                            activity?.let { getDrawables(it, R.drawable.bg_tag_online) }
                    }
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).setText(book.paymentText)
                } else {
                    (findCachedViewById(R.id.tvPaymentMethodOnTop) as TextView).gone()
                }

                updateSosVisibility()
                (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.drop_off)
                // Throws if the fragment is no longer attached to a context.
                val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                TintUtils.setButtonTint(findCachedViewById(R.id.btn_arrived) as AppCompatButton, list)
                (findCachedViewById(R.id.tvPickUp) as TextView).gone()
                if (book.superHelper) {
                    (findCachedViewById(R.id.btn_call) as TextView).makeVisible()
                    findCachedViewById(R.id.viewLine)!!.makeVisible()
                    // Case-sensitive comparison, because ignoreCase is false.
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
                this.setCameraLocked(false)

                val extraDestination = book.extraDestination
                if (!extraDestination.isNullOrEmpty()) {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    // Once the first extra stop is dropped, the label switches to the second drop,
                    // the extra row hides and the driver marker is removed.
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

                // Stops any countdown started in an earlier status, so it cannot keep ticking
                // after this point.
                countDownTimer?.cancel()
                // Assigned books show their position, overriding the "1"/"2" set just above.
                if (!isUnassignedBook(book)) {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvDropNumber) as TextView).text = position.toString()
                    (findCachedViewById(R.id.tvPickUp) as TextView).gone()
                }
            }

            5, 6 -> {
                (findCachedViewById(R.id.llDestination) as LinearLayout).makeVisible()
                // Statuses 5 and 6 fetch the booking again rather than binding further controls
                // here.
                refreshBook(bookId)
                updateSosVisibility()
            }

            14 -> {
                updateSosVisibility()
                // A drop number is shown only when there is more than one recipient.
                val size = book.deliveryInfo?.recipients?.size ?: 0
                if (size > 1) {
                    (findCachedViewById(R.id.tvDropNumber) as TextView).makeVisible()
                    (findCachedViewById(R.id.tvDropNumber) as TextView).text = position.toString()
                }
                val stop = book.deliveryInfo?.recipients?.firstOrNull { it.order == recipient?.order }
                // A null stop, or any other stop status, leaves the button as it was.
                when (stop?.statusInt) {
                    3 -> {
                        (findCachedViewById(R.id.imv_navigation) as ImageButton).makeVisible()
                        (findCachedViewById(R.id.btn_arrived) as AppCompatButton).setText(R.string.arrived_waiting)
                    }
                    17 -> {
                        val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                        TintUtils.setButtonTint(findCachedViewById(R.id.btn_arrived) as AppCompatButton, list)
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

        // The recipient view hides cancel and address details and shows fare and COD tags for that
        // recipient.
        if (recipient != null) {
            (findCachedViewById(R.id.btn_cancel) as TextView).gone()
            (findCachedViewById(R.id.cst_other) as ConstraintLayout).gone()
            (findCachedViewById(R.id.viewAddressInfo) as ConstraintLayout).gone()
            // Statuses 3 and 17 show the whole booking's fare. Other statuses show only this
            // recipient's share.
            val fares: String? = when (book.status) {
                3, 17 -> getTotalFare(book)
                else -> getFareForRecipient(book, recipient?.order)
            }
            // A null fare leaves the fare label in its earlier state.
            fares?.let {
                (findCachedViewById(R.id.tv_eta_fare_on_top) as TextView).makeVisible()
                (findCachedViewById(R.id.tv_eta_fare_on_top) as TextView).text = it
            }

            if (recipient?.isCOD == true) {
                (findCachedViewById(R.id.tv_delivery_type) as TextView).apply {
                    makeVisible()
                    text = context.getString(R.string.cod)
                    background = getDrawables(context, R.drawable.bg_tag_cod)
                }
            }

            this.bindNote(book, recipient)
            showDeliveryInfo(book)
        }

        //gone msg button when open from CC, API, dmc, Kiosk, Web booking, mDispatcher
        if (arrayOf("CC", "API", "dmc", "Kiosk", "Web booking", "mDispatcher").contains(book.bookFrom)) {
            (findCachedViewById(R.id.btn_message) as TextView).gone()
        }

        // Skipped when the fragment has no activity.
        if (book.canceled == 1) {
            activity?.let { showProgress(it) }
        }
    }
}
