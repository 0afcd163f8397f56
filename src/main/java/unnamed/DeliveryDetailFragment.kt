/*
 * Shows the details of one finished delivery booking, read from an injected Receipt, and lets the
 * user email its receipt. onViewCreated subscribes to the presenter's email result streams, sets
 * up the bottom sheet, and then runs bindBookingDetails. That method fills in the date, order id,
 * passenger avatar and name, payment method, fare and promo, and adds one DeliveryPartyView per
 * party. Tapping a merchant or recipient row loads a PackageInfoFragment into the bottom sheet and
 * expands it. The sheet's state callback hides or shows the mail action and changes the title, and
 * back navigation collapses an expanded sheet.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

class DeliveryDetailFragment @Inject constructor() :
    AppFragment<ReceiptDetailViewModel>() {
    override val layoutResId: Int
        get() = R.layout.history_delivery_detail_frag

    /**
     * Supplied by injection. If it is still null when the view is created, bindBookingDetails
     * binds nothing and the screen keeps its layout defaults.
     */
    @JvmField
    @Inject
    var booking: Receipt? = null
    /**
     * Assigned in onCreateOptionsMenu, so it can be null until the menu exists; the bottom sheet
     * callback uses safe calls for that reason.
     */
    var mailMenuItem: MenuItem? = null
    /**
     * Set in onViewCreated from the frPackageInfo view and read by back handling, showPackageInfo
     * and the state callback.
     */
    var bottomSheet: QUpBottomSheetBehavior<*>? = null

    /**
     * Returns true only when the sheet was expanded and has now been collapsed, so one back press
     * closes the package details instead of leaving the screen; in any other state it returns
     * false.
     */
    override fun allowsBackNavigation(): Boolean {
        if (bottomSheet != null && bottomSheet!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            if (bottomSheet != null) {
                bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            return true
        }
        return false
    }

    /**
     * Scans the flat array two entries at a time and returns the icon for the first code that
     * equals firstRqPaymentType; for example, 13 is found at index 9 and gives ic_wallet. A null
     * or unlisted type falls back to the card brand icon, which may itself be null.
     */
    private fun getPaymentIcon(booking: Receipt): Int? {
        // pairs of icon resource and payment type
        val paymentIconMap = intArrayOf(
            R.drawable.ic_cash, 1,
            R.drawable.ic_direct, 5,
            R.drawable.ic_extenal, 6,
            R.drawable.ic_pre_paid, 7,
            R.drawable.ic_wallet, 13,
            R.drawable.ic_tng_wallet, 14,
            R.drawable.ic_cash, 16,
            R.drawable.ic_cash, 17,
            R.drawable.ic_qr_code, 8
        )
        var i = 0
        while (i < paymentIconMap.size) {
            val iconRes = paymentIconMap[i]
            val paymentType = paymentIconMap[i + 1]
            if (booking.firstRqPaymentType == paymentType) {
                return iconRes
            }
            i += 2
        }
        return UiUtils.getCardBrandIcon(booking.creditInfo?.cardType)
    }

    /**
     * Hides the promo label, its amount and the view2 view together, so no empty promo row is left
     * on screen.
     */
    private fun hidePromoViews() {
        var textView = requireView().findViewById<TextView>(R.id.tv_promo)
        UiUtils.gone(textView)
        textView = requireView().findViewById(R.id.tv_promo_value)
        UiUtils.gone(textView)
        val view = requireView().findViewById<View>(R.id.view2)
        UiUtils.gone(view)
    }

    /**
     * Each call replaces any earlier PackageInfoFragment in frPackageInfo with a new one for the
     * same booking. Expanding the sheet then fires the state callback, which hides the mail action
     * and shows the package details title.
     */
    fun showPackageInfo() {
        val packageInfoFragment = PackageInfoFragment()
        packageInfoFragment.setReceipt(booking)
        val fm = childFragmentManager
        fm.beginTransaction().replace(R.id.frPackageInfo, packageInfoFragment).commit()
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Keeps a reference to the mail item so the bottom sheet callback can toggle its visibility
     * later.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_mail, menu)
        mailMenuItem = menu.findItem(R.id.actionMail)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Any item other than the mail action, such as the toolbar's home button, finishes the host
     * activity. Returning true marks every item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionMail -> {
                showSendMailDialog()
            }

            else -> {
                activity?.finish()
            }
        }
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Enables the options menu so that onCreateOptionsMenu runs and mailMenuItem gets
        // assigned.
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Both observers are tied to viewLifecycleOwner, so results from sendMailReceipt only
        // reach the screen while this view exists. A success shows the address that was used, and
        // a failure shows a fixed message.
        presenter?.emailLiveData?.observe(viewLifecycleOwner, Observer {showReceiptSentMessage(it)})

        presenter?.errorLiveData?.observe(viewLifecycleOwner, Observer {showSendReceiptError()})

        val view2: View = requireView().findViewById(R.id.frPackageInfo)
        // The cast needs frPackageInfo to declare a QUpBottomSheetBehavior in the layout; any
        // other behavior type throws ClassCastException. Dragging is turned off, so the sheet only
        // moves through showPackageInfo and back navigation.
        bottomSheet = BottomSheetBehavior.from(view2) as QUpBottomSheetBehavior<*>
        bottomSheet!!.setDraggable(false)

        bottomSheet?.let {
            // Intermediate states such as dragging or settling match neither branch and leave the
            // menu and title as they are.
            UiUtils.addBottomSheetCallback(it){
                if(bottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED){
                    mailMenuItem?.isVisible = true
                    setActivityTitle(getString(R.string.book_delivery))
                } else if(bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED){
                    mailMenuItem?.isVisible = false
                    setActivityTitle(getString(R.string.package_details))
                }

            }
        }



        // Runs last, after the bottom sheet exists, because the party rows' click handlers call
        // showPackageInfo, which expands it.
        bindBookingDetails()
    }

    /**
     * A pending booking takes priority over transactionStatus. Otherwise the status is lowercased
     * with Locale.US, so matching ignores case whatever the device locale is. A null or unknown
     * status falls into the else branch and is shown as a personal card.
     */
    private fun bindPaymentMethod(booking: Receipt) {
        if (booking.isPending) {
            UiUtils.makeVisible(requireView().findViewById(R.id.tv_canceled))
            requireView()
                .findViewById<TextView>(R.id.tv_canceled)
                .setText(R.string.pending_payment)

            requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                // Uses the requested payment type rather than the transaction status; a null type
                // is passed as 0.
                setText(Book.paymentTypeStringRes(booking.firstRqPaymentType?:0))
                // setCompoundDrawablesWithIntrinsicBounds treats 0 as no drawable, so a missing
                // icon leaves the text bare.
                val icon = getPaymentIcon(booking) ?: 0
                setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            }
        } else when (booking.transactionStatus?.lowercase(Locale.US)) {
            "cash" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash, 0, 0, 0)
                }
            }
            "cashbysender" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash, 0, 0, 0)
                }
            }
            "cashbyrecipient" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash, 0, 0, 0)
                }
            }
            "applepay" -> {
                // Unlike the other status cases, this one changes only the text and keeps whatever
                // start drawable the view already has.
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                }
            }
            "prepaid" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pre_paid, 0, 0, 0)
                }
            }
            "noshow", "canceled", "incident" -> {
                // Cancelled, no-show and incident bookings show the status text in the tv_canceled
                // label, and the payment row shows the requested payment type, in the same way as
                // the pending case.
                UiUtils.makeVisible(requireView().findViewById(R.id.tv_canceled))
                requireView()
                    .findViewById<TextView>(R.id.tv_canceled)
                    .text = Receipt.statusText(
                    booking.transactionStatus,
                    booking.canceller
                )

                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    setText(Book.paymentTypeStringRes(booking.firstRqPaymentType?:0))
                    val icon = getPaymentIcon(booking) ?: 0
                    setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                }
            }
            "tngewallet" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tng_wallet, 0, 0, 0)
                }
            }
            "paxwallet" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wallet, 0, 0, 0)
                }
            }
            "directbilling" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direct, 0, 0, 0)
                }
            }
            "fleetcard" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_extenal, 0, 0, 0)
                }
            }
            "qrcode" -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = Receipt.statusText(
                        booking.transactionStatus,
                        booking.canceller
                    )
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qr_code, 0, 0, 0)
                }
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_payment_method).apply {
                    text = this@DeliveryDetailFragment.getString(R.string.personal_card)
                    setCompoundDrawablesWithIntrinsicBounds(
                            UiUtils.getCardBrandIcon(booking.creditInfo?.cardType) ?: 0,
                            0,
                            0,
                            0
                    )
                }
            }
        }
    }

    /**
     * Adds rows to llPersonalInfo in a fixed order: the pickup at position 0, every merchant at 1,
     * then each recipient at its index plus 2, so the first recipient is at 2 and the third at 4.
     * Rows are appended and never removed, so running this twice on the same view duplicates them.
     */
    private fun bindDeliveryParties(deliveryInfo: Receipt){
        deliveryInfo.deliveryInfo?.let { info ->
            val size = info.recipients?.size ?: 0
            val formatAddress = presenter!!.receiptId
            val isSFY = info.isShopForYou
            // Only a shop-for-you booking passes its first merchant to the pickup row; every other
            // row gets null.
            val merchant = info.merchants?.let{if(isSFY) it[0] else null}

            //pickup
            info.pickup?.address?.let {
                // The pickup row is added only when it has an address, and its click handler is
                // empty, so only merchant and recipient rows open the package sheet.
                val pickupInfo = DeliveryPartyView(requireContext(), info.pickup!!, 0, formatAddress, size, merchant, true){}
                requireView().findViewById<LinearLayout>(R.id.llPersonalInfo).addView(pickupInfo)
            }

            //merchants
            info.merchants?.forEach {
                val merchantDelivering = DeliveryPartyView(requireContext(), it, 1, formatAddress, size, null, true){showPackageInfo()}
                requireView().findViewById<LinearLayout>(R.id.llPersonalInfo).addView(merchantDelivering)
            }

            //recipients
            info.recipients?.forEachIndexed  {index, recipient ->
                val recipientsDelivering = DeliveryPartyView(requireContext(), recipient, index +2, formatAddress, size, null, true){ showPackageInfo() }
                requireView().findViewById<LinearLayout>(R.id.llPersonalInfo).addView(recipientsDelivering)
            }
        }

    }

    private fun bindBookingDetails() {
        booking?.let { booking ->
            if (booking.deliveryInfo?.isShopForYou == true) {
                setActivityTitle(getString(R.string.shop_for_you))
            } else {
                setActivityTitle(getString(R.string.book_delivery))
            }

            // Both calendars use the default time zone. cal holds the current time, and calBook
            // holds the completion time parsed from completedTime; a null time is passed to
            // parseDate as an empty string.
            val cal = Calendar.getInstance()
            val calBook = Calendar.getInstance()
            val date = booking.completedTime
            val formatter = DateFormatter
            calBook.timeInMillis = formatter.parseDate(date?: "").time
            val day = cal[Calendar.DAY_OF_MONTH]
            val month = cal[Calendar.MONTH]
            val year = cal[Calendar.YEAR]
            // The default Calendar is lenient, so day+1 rolls into the next month. On January 31
            // this gives tomorrow = 1 and sets cal's MONTH to February, which the second check
            // then compares against the booking's month.
            cal[Calendar.DAY_OF_MONTH] = day+1
            val tomorrow = cal[Calendar.DAY_OF_MONTH]
            // Day, month and year are compared here, so only a completion on the current date
            // gets the "today" label.
            if (day == calBook[Calendar.DAY_OF_MONTH] && month == calBook[Calendar.MONTH] &&
                year == calBook[Calendar.YEAR]
            ) {
                requireView().findViewById<TextView>(R.id.tv_time)
                    .text = String.format(
                    "%s (%s)",
                    formatter.format(date?:"", null, presenter!!.hasReceipt),
                    this@DeliveryDetailFragment.getString(R.string.today)
                )
            } else if (tomorrow == calBook[Calendar.DAY_OF_MONTH] &&
                cal[Calendar.MONTH] == calBook[Calendar.MONTH]
            ) {
                requireView().findViewById<TextView>(R.id.tv_time)
                    .text = String.format(
                    "%s (%s)",
                    formatter.format(date?:"", null, presenter!!.hasReceipt),
                    this@DeliveryDetailFragment.getString(R.string.tomorrow)
                )
            } else {
                requireView().findViewById<TextView>(R.id.tv_time)
                    .text = formatter.format(date?:"", null, presenter!!.hasReceipt)
            }
            requireView().findViewById<TextView>(R.id.tv_order_id)
                .text = String.format("#%s", booking.bookId)
            // The default avatar path is treated the same as having no avatar, and only the
            // progress bar is hidden.
            if (!booking.passengerAvatar.isNullOrEmpty() && "images/avatar/avatarDefault.png" != booking.passengerAvatar) {
                // The request URL is the presenter's receiptCurrency value with the avatar path
                // appended.
                val avatarURL = presenter!!.receiptCurrency + booking.passengerAvatar
                val builder =
                    Glide.with(activity)
                        .load(avatarURL)
                        .asBitmap()
                // Both callbacks return false, so Glide goes on to handle the result itself, for
                // example by setting the bitmap on the target. view is read with safe calls
                // because the load can finish after the view has been destroyed.
                builder.listener(object : RequestListener<String, Bitmap> {
                    override fun onException(
                        e: Exception,
                        model: String,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        view?.findViewById<ProgressBar>(R.id.pgPaxAvatar)?.let { UiUtils.gone(it) }
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: String,
                        target: Target<Bitmap>,
                        isFromMemoryCache: Boolean,
                        isFirstResource: Boolean
                    ): Boolean {
                        view?.findViewById<ProgressBar>(R.id.pgPaxAvatar)?.let { UiUtils.gone(it) }
                        return false
                    }
                })
                builder.into(
                    requireView()
                        .findViewById<View>(R.id.imvPaxAvatar) as CircleImageView
                )
            } else {
                val pgPaxAvatar = requireView().findViewById<ProgressBar>(R.id.pgPaxAvatar)
                UiUtils.gone(pgPaxAvatar)
            }
            if (!booking.psgName.isNullOrEmpty()) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvName).text = booking.psgName
                // The VIP badge is set as the relative end drawable and is left null if the
                // fragment has no context.
                if (booking.isVipPassenger) {
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvName)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, null, context?.let {
                            UiUtils.getDrawables(
                                it,
                                R.drawable.ic_my_trips_vip
                            )
                        }, null
                    )
                }
            } else {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvName).setText(R.string.no_name)
            }
            bindPaymentMethod(booking)
           requireView().findViewById<TextView>(R.id.tv_fare_value).text = CurrencyHelper.formatCurrency(
                booking.currencyISO, booking.total
            )
            // The promo row is shown only for a positive amount from a customer type other than
            // "referral"; a null customer type counts as not referral.
            if (booking.promoAmount > 0 && "referral" != booking.promoCustomerType) {
                requireView().findViewById<TextView>(R.id.tv_promo_value).setText(
                    CurrencyHelper.formatCurrency(
                        booking.currencyISO,
                        booking.promoAmount
                    )
                )
            } else {
                hidePromoViews()
            }
            bindDeliveryParties(booking)
        }
    }

    @SuppressLint("InflateParams")
    private fun showSendMailDialog() {
        // The builder exists only while the fragment is attached to an activity. Otherwise builder
        // and dialog are null, and the final show call does nothing.
        val builder = activity?.let { UiUtils.getBuilder(it) }
        val inflater = this.layoutInflater
        val convertView = inflater.inflate(R.layout.send_mail_dialog, null, false)
        val edtMail = convertView.findViewById<EditText>(R.id.edtMail)
        val btnSend = convertView.findViewById<Button>(R.id.btnSend)
        val btnCancel = convertView.findViewById<Button>(R.id.btnCancel)
        val imvClean = convertView.findViewById<ImageView>(R.id.imvClean)
        builder?.setView(convertView)
        val dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)
        UiUtils.addOnClick(btnSend) {
            var emailStr = edtMail.text.toString()
            // The predicate removes leading and trailing characters up to and including the space,
            // which covers whitespace and control characters, as String.trim does in Java.
            emailStr = emailStr.trim { it <= ' ' }
            // Throws if booking or its bookId is null. The outcome comes back through the
            // emailLiveData or errorLiveData observer set up in onViewCreated, not as a return
            // value.
            presenter!!.sendMailReceipt(emailStr, booking!!.bookId!!, 6)
            dialog?.dismiss()
        }
        UiUtils.addOnClick(btnCancel) { dialog?.dismiss() }
        // Clearing the field also disables Send directly, without waiting for the text change
        // listener to run.
        UiUtils.addOnClick(imvClean) {
            edtMail.text.clear()
            btnSend.isEnabled = false
        }
        // Send is enabled only while EmailValidator accepts the current text, and the check runs
        // again on every edit.
        UiUtils.addTextChangeListener(edtMail){
            btnSend.isEnabled = EmailValidator.isValid(it)
        }
        dialog?.show()
    }

    private fun showSendReceiptError(){
        activity?.let { UiUtils.showToastRes(it, R.string.send_receipt_error, false) }
    }

    private fun showReceiptSentMessage(email: String){
        activity?.let { UiUtils.showPinnedToastText(it, getString(R.string.send_receipt_ok, email), false) }
    }

    /**
     * Adds nothing to the superclass. The bottomSheet and mailMenuItem fields are not reset here;
     * they are assigned again when the view and menu are recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
