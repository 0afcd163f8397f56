/*
 * Shows a driver's completed-trip receipt and closes out the booking. onViewCreated restores the
 * CompleteModel from saved state or arguments, loads the receipt through the presenter, and fills
 * in the header, fare rows and payment label. It then shows at most one status message and wires
 * up a bottom sheet with the total fee and the SOS button. Every exit goes through
 * finishToMainScreen, which starts MainActivity and finishes the host activity. The receipt,
 * completeModel, behavior, dialog and emergencyContacts fields are shared between the binding code
 * and the SOS dialog, so onViewCreated must assign them before any click handler runs.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.main.MainActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject

/**
 * Build it with newInstance so ARG_COMPLETE_MODEL is present in the arguments; onViewCreated reads
 * it with arguments!!.
 */
class PaymentCompletedDoneFragment @Inject constructor() : AppFragment<BooksViewModel>() {

    /**
     * Serializable so the same value can go into both the fragment arguments and the
     * saved-instance bundle.
     */
    class CompleteModel(
        val bookId: String,
        val msg: String
    ) : Serializable

    private lateinit var completeModel: CompleteModel
    private lateinit var behavior: BottomSheetBehavior<*>
    private var dialog: AlertDialog? = null
    /**
     * Stays null when the presenter has no receipt for the booking; in that case onViewCreated
     * leaves the screen before anything is bound.
     */
    private var receipt: Receipt? = null
    private var emergenciesView: RecyclerView? = null
    /**
     * Holds the result of getPassengerName, or of getCurrentTripId when that is empty;
     * hasPoliceNumber recomputes it.
     */
    private var policeNumber: String? = ""

    /**
     * Cleared and refilled in place by the alerts observer rather than replaced, so it is always
     * the same list object that showSosDialog hands to ContactsAdapter.
     */
    private val emergencyContacts: MutableList<EmergencyContact> = mutableListOf()

    /**
     * Posts PaymentEvent before navigating; does nothing when the fragment has no activity.
     */
    private fun finishToMainScreen() {
        activity?.let { commonActivity ->
            bus.post(PaymentEvent())
            // The check ignores case: a transactionStatus of "CASH" gives true, while a null
            // receipt or null status gives false.
            val cash = receipt?.transactionStatus?.lowercase(Locale.US) == "cash"
            commonActivity.startActivity(MainActivity.newIntent(commonActivity, cash))
            commonActivity.finish()
        }
    }

    /**
     * Returns true only after collapsing an expanded sheet; any other state navigates to the main
     * screen and returns false.
     */
    override fun allowsBackNavigation(): Boolean {
        // sheet expanded. Close it
        return if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            finishToMainScreen()
            false
        }
    }

    override val layoutResId: Int
        get() = R.layout.payment_completed_done_frag

    override fun onDestroyView() {
        // Dismissing here keeps the SOS dialog from outliving the fragment's view.
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves completeModel so a recreated fragment does not depend on the arguments alone.
        outState.putSerializable(ARG_COMPLETE_MODEL, completeModel)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state wins over arguments. Either cast throws if the stored value is null, so
        // newInstance needs a non-null model.
        completeModel = if (savedInstanceState != null) {
            savedInstanceState.getSerializable(ARG_COMPLETE_MODEL) as CompleteModel
        } else {
            arguments!!.getSerializable(ARG_COMPLETE_MODEL) as CompleteModel
        }

        val bookId = completeModel.bookId
        val msg = completeModel.msg

        receipt = presenter?.getBookReceipt(bookId)
        if (receipt == null) {
            finishToMainScreen()
            return
        }

        // Copy the booking's promo customer type onto the receipt
        val serverBook = presenter!!.getBook(bookId)
        // Copies the value only when the booking exists and its promoCustomerType is non-empty;
        // otherwise the receipt keeps its own value.
        if (!serverBook?.promoCustomerType.isNullOrEmpty() && receipt != null) {
            receipt!!.promoCustomerType = serverBook?.promoCustomerType
        }

        // With more than one booking in the presenter, the passenger name row is hidden.
        if (presenter!!.getBooks().size > 1) {
            UiUtils.gone(requireView().findViewById(R.id.tvFullNamePsg))
        }

        // The receipt and booking above are read before this id is cleared and accepted.
        presenter!!.clearBook(bookId)
        presenter!!.acceptBook(bookId)

        policeNumber = presenter?.getPassengerName()
        // Only an empty default SOS phone falls back to the SOS number fetched for the area. A null
        // one stays null, so no fallback happens.
        if (policeNumber?.isEmpty() == true) {
            // getCurrentTripId is consulted only when getPassengerName returned an empty string.
            policeNumber = presenter?.getCurrentTripId()
        }

        // For example, with isPickupRequired false and pricingType 0, the total and its toggle are
        // shown; pricingType 1 or a required pickup hides both.
        val noStaticPricing =
            !presenter!!.isPickupRequired() && (receipt?.pricingType != 1)

        if (noStaticPricing) {
            UiUtils.makeVisible(requireView().findViewById(R.id.tvTotal))
            UiUtils.makeVisible(requireView().findViewById(R.id.imgTotal))
        } else {
            UiUtils.gone(requireView().findViewById(R.id.tvTotal))
            UiUtils.gone(requireView().findViewById(R.id.imgTotal))
        }

        bindBookingInfo()
        bindFareBreakdown()
        UiUtils.addOnClick(requireView().findViewById(R.id.tvDone)) { finishToMainScreen() }

        // The sheet behaviour is created only after the receipt check has passed, so the back
        // handler and the toggle rely on onViewCreated having reached this point.
        behavior = BottomSheetBehavior.from(requireView().findViewById(R.id.cdlTotalFee))

        UiUtils.addOnClick(requireView().findViewById(R.id.imgTotal)) {
            behavior.state =
                if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                    BottomSheetBehavior.STATE_COLLAPSED
                else
                    BottomSheetBehavior.STATE_EXPANDED
        }
        // Brings the sheet above its siblings so the expanded fee breakdown draws on top.
        requireView().findViewById<View>(R.id.cdlTotalFee).bringToFront()

        // Only one message is shown, checked in this order: short trip changed, partial payment,
        // the model's msg, then pending payment.
        if (receipt != null && receipt!!.shortTripChanged) {
            UiUtils.makeVisible(requireView().findViewById(R.id.tvShortTrip))
        } else {
            if ("partial" == receipt?.paymentStatus) {
                activity?.let { act ->
                    val total = CurrencyHelper.formatCurrency(receipt!!.currencyISO, receipt!!.totalCharged)
                    val fullTotal = CurrencyHelper.formatCurrency(receipt!!.currencyISO, receipt!!.total)
                    UiUtils.showMessageText(
                        act,
                        getString(
                            R.string.pre_auth_driver_collected,
                            total,
                            fullTotal
                        )
                    )
                }
            } else if (msg.isNotEmpty()) {
                activity?.let { act ->
                    UiUtils.showPinnedToastText(act, msg, true)
                }
            } else if (receipt != null && receipt!!.isPending) {
                activity?.let { act ->
                    UiUtils.showMessageText(
                        act,
                        getString(
                            R.string.book_payment_pending_driver,
                            receipt!!.bookId
                        )
                    )
                }
            }
        }

        // Keep the emergency contacts for the SOS dialog
        presenter!!.getAlerts().observe(viewLifecycleOwner) { list ->
            if (list != null && list.isNotEmpty()) {
                // A null or empty emission also clears the list, so the dialog never shows stale
                // contacts.
                emergencyContacts.clear()
                emergencyContacts.addAll(list)
            } else {
                emergencyContacts.clear()
            }
        }

        // Visibility is decided once, from presenter.hasPendingUpdates(); a null presenter hides
        // the button.
        updateSosButtonVisibility()
        UiUtils.addOnClick(requireView().findViewById<View>(R.id.imgSOS)) { sendSosRequest() }
    }

    private fun sendCurrentLocation() {
        // The isAdded check drops locations that arrive after the fragment has been detached; a
        // null location sends nothing.
        requestLocation { location ->
            if (location != null && isAdded) {
                val bookId = completeModel.bookId
                presenter?.callSOSToCC(location.latitude, location.longitude, bookId)
            }
        }
    }

    private fun dismissDialogAndCall(phoneNumber: String?) {
        dialog?.dismiss()
        // Dismisses first and dials only a non-empty number; a null or empty number just closes
        // the dialog.
        if (!phoneNumber.isNullOrEmpty()) {
            dialPhone(phoneNumber)
        }
    }

    private fun updateSosButtonVisibility() {
        if (presenter?.hasPendingUpdates() == true) {
            UiUtils.makeVisible(requireView().findViewById(R.id.imgSOS))
        } else {
            UiUtils.gone(requireView().findViewById(R.id.imgSOS))
        }
    }

    /**
     * Re-reads the values when the dialog opens, using the same empty-string fallback as
     * onViewCreated, so later changes in the presenter are picked up.
     */
    private fun hasPoliceNumber(): Boolean {
        policeNumber = presenter?.getPassengerName()
        if (policeNumber?.isEmpty() == true) {
            policeNumber = presenter?.getCurrentTripId()
        }
        return !policeNumber.isNullOrEmpty()
    }

    @get:StringRes
    private val paymentMethodLabelRes: Int
        get() {
            val transactionStatus = receipt?.transactionStatus
            // Matching is on the lowercased status, so "PaxWallet" maps to the wallet label; a
            // null or unrecognised status falls back to the cash label.
            return when (transactionStatus?.lowercase(Locale.US)) {
                "cash" -> R.string.cash
                "credit" -> R.string.personal_card
                "paxwallet" -> R.string.wallet
                "tngewallet" -> R.string.tng_ewallet
                "prepaid" -> R.string.corporate_prepaid
                "corporatecard" -> R.string.corporate_card
                "mdispatchercard" -> R.string.partner_card
                "applepay" -> R.string.apple_pay
                "directbilling" -> R.string.direct_invoicing
                "creditcardexternal" -> R.string.credit_external
                "qrcode" -> R.string.qr_code
                "fleetcard" -> R.string.external_card
                else -> R.string.cash
            }
        }

    /**
     * The route response itself is ignored: each emission of the observed data opens the SOS
     * dialog, and showSosDialog dismisses any earlier one.
     */
    private fun sendSosRequest() {
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            val data =
                presenter?.getRouteInfo(location.latitude, location.longitude)
            data?.observe(
                viewLifecycleOwner
            ) { response -> showSosDialog() }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindBookingInfo() {
        if (receipt != null) {
            requireView().findViewById<TextView>(R.id.tvBookId).text =
                "#" + receipt!!.bookId
            requireView().findViewById<TextView>(R.id.tvTotal)
                .text = CurrencyHelper.formatCurrency(
                receipt!!.currencyISO,
                receipt!!.total
            )

            requireView().findViewById<TextView>(R.id.tvFullNamePsg).text =
                if (!receipt!!.psgName.isNullOrEmpty())
                    receipt!!.psgName
                else
                    getString(R.string.no_name)

            // Skips an empty avatar and the default avatar path, keeping the layout's placeholder.
            if (!receipt!!.passengerAvatar.isNullOrEmpty()
                && "images/avatar/avatarDefault.png" != receipt!!.passengerAvatar
            ) {
                // The URL is the presenter's getCountryCode() prefix joined with the receipt's
                // relative avatar path.
                Glide.with(context)
                    .load(presenter!!.getCountryCode() + receipt!!.passengerAvatar)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            bitmap: Bitmap?,
                            transition: GlideAnimation<in Bitmap>?
                        ) {
                            if (bitmap == null) return
                            // The view may already be gone when the image arrives
                            val imgAvatar = this@PaymentCompletedDoneFragment.view
                                ?.findViewById<CircleImageView>(R.id.imgAvatar) ?: return
                            imgAvatar.setImageBitmap(bitmap)
                        }
                    })
            }
        }
    }

    private fun bindFareBreakdown() {
        if (receipt != null) {
            setHeader(requireView().findViewById<Header>(R.id.header))
            setActivityTitle(String.format("#%s", receipt!!.bookId))

            UiUtils.gone(requireView().findViewById(R.id.imgSubTotal))

            val currency = receipt!!.currencyISO
            // With founder funding the promo is folded into the subtotal: subTotal 20 and
            // promoAmount 5 display 15, and the promo row is hidden further down.
            requireView().findViewById<TextView>(R.id.tvSubTotal).text =
                if (receipt!!.isFounderFund) {
                    CurrencyHelper.formatCurrency(currency, receipt!!.subTotal - receipt!!.promoAmount)
                } else {
                    CurrencyHelper.formatCurrency(currency, receipt!!.subTotal)
                }
            requireView().findViewById<TextView>(R.id.tvAirPortFee).text =
                CurrencyHelper.formatCurrency(currency, receipt!!.airportSurcharge)
            requireView().findViewById<TextView>(R.id.tvMeetDriver).text =
                CurrencyHelper.formatCurrency(currency, receipt!!.meetDriverFee)

            if (receipt!!.tollFeeActive) {
                requireView().findViewById<TextView>(R.id.tvTollFee).text =
                    CurrencyHelper.formatCurrency(currency, receipt!!.tollFee)
            } else {
                UiUtils.gone(requireView().findViewById(R.id.tvTollFee))
                UiUtils.gone(requireView().findViewById(R.id.label_toll_fee))
            }
            // The comparison is case-sensitive, so only the exact "superHelper" relabels the toll
            // row; the relabel applies even when that row was hidden above.
            if (receipt!!.carTypeService.equals("superHelper", false)) {
                val label = requireView().findViewById<TextView>(R.id.label_toll_fee)
                label.text = getString(R.string.shopping_bill)
            }

            // The booking fee row is shown when the fee is active, or when bookFrom is "Partner"
            // or "mDispatcher" in any case.
            if (receipt!!.isBookingFeeActive || "Partner".equals(
                    receipt!!.bookFrom,
                    true
                ) || "mDispatcher".equals(receipt!!.bookFrom, true)
            ) {
                requireView().findViewById<TextView>(R.id.tvBookingFee).text =
                    CurrencyHelper.formatCurrency(currency, receipt!!.bookingFee)
            } else {
                UiUtils.gone(requireView().findViewById(R.id.tvBookingFee))
                UiUtils.gone(requireView().findViewById(R.id.label_book_fee))
            }
            requireView().findViewById<TextView>(R.id.tvTechFee).text =
                CurrencyHelper.formatCurrency(currency, receipt!!.techFee)

            if (receipt!!.taxActive) {
                requireView().findViewById<TextView>(R.id.tvTax).text =
                    CurrencyHelper.formatCurrency(currency, receipt!!.tax)
            } else {
                UiUtils.gone(requireView().findViewById(R.id.tvTax))
                UiUtils.gone(requireView().findViewById(R.id.label_tax))
                UiUtils.gone(requireView().findViewById(R.id.v_tax))
            }

            if (receipt!!.tipActive) {
                requireView().findViewById<TextView>(R.id.tvTip).text =
                    CurrencyHelper.formatCurrency(currency, receipt!!.tip)
            } else {
                UiUtils.gone(requireView().findViewById(R.id.tvTip))
                UiUtils.gone(requireView().findViewById(R.id.label_tip))
                UiUtils.gone(requireView().findViewById(R.id.v_tip))
            }

            // Only the value 1 shows the minimum-fare label; any other number hides it.
            if (receipt!!.isMinimum == 1) {
                UiUtils.makeVisible(requireView().findViewById(R.id.label_minimum))
            } else {
                UiUtils.gone(requireView().findViewById(R.id.label_minimum))
            }

            if (receipt!!.isFounderFund) {
                UiUtils.gone(requireView().findViewById(R.id.tvPromo))
                UiUtils.gone(requireView().findViewById(R.id.textView29))
            }

            // The promo text is set even when the row was hidden for founder funding above.
            requireView().findViewById<TextView>(R.id.tvPromo)
                .text = CurrencyHelper.formatCurrency(currency, receipt!!.promoAmount)

            // These amount views are disabled, not hidden; only their enabled state changes here.
            requireView().findViewById<TextView>(R.id.tvTollFee).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvTax).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvSubTotal).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvTip).isEnabled = false

            requireView().findViewById<TextView>(R.id.tvPaymentMethod).text =
                getString(paymentMethodLabelRes)
        }
    }

    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        activity?.let {
            val builder = UiUtils.getBuilder(it)

            val sosView = layoutInflater.inflate(R.layout.sos_dialog, null)
            val btnOK = sosView.findViewById<Button>(R.id.btnCallPolice)
            val btnCancel = sosView.findViewById<Button>(R.id.btnCancel)
            val btnCommandCenter = sosView.findViewById<Button>(R.id.btnCommandCenter)

            // The command-centre button is hidden unless the presenter reports tracking or
            // multi-stop.
            if (!presenter!!.isTracking() && !presenter!!.isMultiStop()) {
                UiUtils.gone(btnCommandCenter)
            }

            UiUtils.addOnClick(btnCommandCenter) {
                // getDeviceId, getPaymentMethod and isMultiStop are read at click time and passed
                // to showCallOption with the help_centre label.
                val companyName = presenter!!.getDeviceId()
                val email = presenter!!.getPaymentMethod()
                val multiStop = presenter!!.isMultiStop()
                showCallOption(
                    companyName,
                    email,
                    getString(R.string.help_centre),
                    multiStop
                )
            }

            val hasPolice = hasPoliceNumber()

            emergenciesView = sosView.findViewById(R.id.rvEmergenciesContact)
            emergenciesView?.let { rv ->
                rv.layoutManager = LinearLayoutManager(rv.context)
                // Picking a contact sends the current location, then dials its phone;
                // contact.phone must be non-null because of the !! access.
                rv.adapter = ContactsAdapter(emergencyContacts) { contact ->
                    sendCurrentLocation()
                    dismissDialogAndCall(contact.phone!!.full)
                }
            }

            // When hasPolice is true, policeNumber is already non-empty, so the label is police;
            // otherwise it is notify_command_center.
            val btnName =
                if (hasPolice) {
                    if (!policeNumber.isNullOrEmpty()) {
                        getString(R.string.police)
                    } else {
                        getString(R.string.notify_command_center)
                    }
                } else {
                    getString(R.string.notify_command_center)
                }
            btnOK.text = btnName

            builder.setView(sosView)
            // Because the dialog cannot be cancelled from outside, only the buttons close it.
            builder.setCancelable(false)
            // Any previous dialog is dismissed before the field is replaced, so repeated SOS
            // requests do not stack dialogs.
            dialog?.dismiss()
            dialog = builder.create()

            // The location is always sent; then the button either dials policeNumber or, with no
            // number, just closes the dialog.
            UiUtils.addOnClick(btnOK) {
                sendCurrentLocation()
                if (hasPolice) {
                    dismissDialogAndCall(policeNumber)
                } else {
                    dialog?.cancel()
                }
            }

            UiUtils.addOnClick(btnCancel) { dialog?.cancel() }

            dialog?.show()
        }
    }

    companion object {
        private const val ARG_COMPLETE_MODEL = "completeModel"

        /**
         * The model is stored as-is, even when null; onViewCreated's cast then fails, so callers
         * must pass a value.
         */
        fun newInstance(completeModel: CompleteModel?): PaymentCompletedDoneFragment {
            val fragment = PaymentCompletedDoneFragment()
            val args = Bundle()
            args.putSerializable(ARG_COMPLETE_MODEL, completeModel)
            fragment.arguments = args
            return fragment
        }
    }
}
