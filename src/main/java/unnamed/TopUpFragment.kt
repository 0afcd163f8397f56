/*
 * Runs a wallet top-up screen. It shows the wallet's minimum and maximum as the amount hint, lets
 * the user pick a saved card or a wallet method from a bottom-sheet list, and sends the top-up
 * through TopupViewModel. onViewCreated wires listeners and LiveData observers, then asks the view
 * model for the balance, the card list and preset amounts; the card-list observer rebuilds cards,
 * appends wallet entries and sets up the sheet. Selection state lives in selectedCard,
 * selectedCardId and hasCardSelected, and validateInputs reads it together with creditWallet to
 * enable Confirm. Confirm sends type 6 entries through topUpGCash and the rest through topUp,
 * whose replies may continue in Stripe confirmation or a third-party activity that report back
 * through onActivityResult. Long presses enter a multi-select mode whose delete menu item removes
 * the chosen cards.
 */
package unnamed

import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.mivitra.applecabs.driver.R
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import java.util.Locale
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Also acts as the RecyclerTouchListener.Callback for the payment-method list, receiving
 * onItemClick and onItemLongClick with an adapter position; position -1 is ignored by both.
 */
class TopUpFragment @Inject constructor() : AppFragment<TopupViewModel>(),
    RecyclerTouchListener.Callback {

    /**
     * Balance supplied by injection; when present and its hashCode is nonzero, onViewCreated uses
     * it directly instead of calling loadWalletBalance.
     */
    @JvmField
    @Inject
    var topUpWallet: CreditWalletBalance? = null

    override val layoutResId: Int = R.layout.top_up_frag

    // UI State
    private val addCardRequestCode = 101
    /**
     * Request codes matched in onActivityResult: 101 for AddCardActivity and 102 for
     * ThirdPartyActivity, so the two must stay distinct.
     */
    private val thirdPartyRequestCode = 102
    /**
     * Assigned in onCreateOptionsMenu; allowsBackNavigation dereferences it with !!, so the menu
     * must exist before that method runs.
     */
    private var deleteMenuItem: MenuItem? = null

    // Data State
    private var cards = mutableListOf<CreditCard>()
    /**
     * Its minimum, maximum and creditWallet fields bound and label the amount; validateInputs and
     * both payload builders use it with !!, so it must be set before amount text is entered.
     */
    private var creditWallet: CreditWalletBalance? = null
    /**
     * While true, a tap toggles an entry's deletion mark instead of choosing it.
     */
    private var isMultiSelect = false
    /**
     * Cards marked for deletion; cleared by allowsBackNavigation and by a long press that starts a
     * new multi-select.
     */
    private var selectedCards = mutableListOf<CreditCard>()
    /**
     * Payment config copied from paymentData in openAddCard; deleteSelectedCards takes its
     * gateway, falling back to "Stripe" while this is null.
     */
    private var selectedPayment: PaymentMethod2? = null
    /**
     * Id handed to CardAdapter to mark the current row; empty means none, and the card-button
     * click fills it from selectedCard when empty.
     */
    private var selectedCardId: String? = ""
    /**
     * Set from the wallet's currencyISO in updateAmountHint; onViewCreated passes it to loadCards,
     * so it is the injected wallet's code there, or the initial empty string unless the balance
     * observer has already run.
     */
    private var currencyIso: String? = ""
    /**
     * Sent in buildTopUpJson; only openAddCard assigns it, from paymentData, so it stays empty
     * until the add-card screen has been opened once.
     */
    private var zoneId: String? = ""
    /**
     * True when the displayed entry's cardType is "MOLPay"; validateInputs then requires a phone
     * number and a valid email.
     */
    private var isMolPay = false
    /**
     * Created when handleTopUpResult gets code 113; while non-null, onActivityResult first passes
     * every result to StripePayments.handlePaymentResult.
     */
    private var stripe: Stripe? = null
    /**
     * Last card-list response; openAddCard builds its gateway config from it and the 113 branch
     * reads its Stripe settings.
     */
    private var paymentData: ListCardResponse? = null
    /**
     * Entry shown on the card button and used for payloads; buildTopUpJson requires it to be
     * non-null.
     */
    private var selectedCard: CreditCard? = null
    /**
     * Adapter over the cards list; assigned only in setupCardList, yet handleDeleteResult uses it
     * with !!.
     */
    private var cardAdapter: CardAdapter? = null
    /**
     * Null until the first card list arrives, and allowsBackNavigation treats null as not
     * expanded.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Set by updateCardDisplay, cleared by showAddCardState, and one of the conditions
     * validateInputs requires.
     */
    private var hasCardSelected = false // Track if a card is selected

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Confirm starts disabled; afterwards only validateInputs changes it, through
        // setConfirmEnabled.
        setHasOptionsMenu(true)
        setConfirmEnabled(false)
        
        // ====== 1. SETUP CLICK LISTENERS ======
        view.findViewById<TextView>(R.id.tvAddNewCard).addOnClick {
            // With no cards, allowsBackNavigation resets the sheet, title, delete item and
            // selection before the add-card screen opens; its return value is ignored.
            if (cards.size == 0) {
                allowsBackNavigation()
            }
            openAddCard()
        }

        view.findViewById<TextView>(R.id.btnConfirm).addOnClick {
            // Type 6 entries are the wallet methods appended in updateCards; they go to topUpGCash
            // with the parameter map and an empty data3ds, while saved cards go to topUp with a
            // JSON body carrying the card's localToken.
            if (selectedCard != null && 6 == selectedCard?.type) {
                (presenter as TopupViewModel).topUpGCash(buildPaymentParams(""))
            } else {
                (presenter as TopupViewModel).topUp(buildTopUpJson())
            }
        }

        // Amount, phone and email each re-run validateInputs on every change, so Confirm and the
        // field colors follow the current text.
        view.findViewById<AppCompatEditText>(R.id.edtAmount).addTextChangeListener {
            validateInputs()
        }

        view.findViewById<AppCompatEditText>(R.id.edtPhone).addTextChangeListener {
            validateInputs()
        }

        view.findViewById<AppCompatEditText>(R.id.edtEmail).addTextChangeListener {
            validateInputs()
        }

        // Taps and long presses on the payment methods' rows; the list is filled anew each time the sheet opens.
        view.findViewById<RecyclerView>(R.id.lvPaymentMethods).apply {
            addOnItemTouchListener(RecyclerTouchListener(context, this@TopUpFragment, this))
        }
        
        // ====== 2. SETUP OBSERVERS ======

        // Observer: Card List
        (presenter as TopupViewModel).getCardList().observe(viewLifecycleOwner) { it ->
            updateCards(it)
            // Stored only after updateCards has run, so updateCards works from its argument; later
            // card-button clicks into openAddCard see this response.
            paymentData = it
        }

        // Observer: Top-Up Result
        (presenter as TopupViewModel).topUpResultObserver.observe(viewLifecycleOwner) { it ->
            handleTopUpResult(it)
        }

        // Observer: Delete Card Result
        (presenter as TopupViewModel).getDeleteCardResult().observe(viewLifecycleOwner) { it ->
            handleDeleteResult(it)
        }

        // Observer: Wallet Balance
        (presenter as TopupViewModel).getWalletBalance().observe(viewLifecycleOwner) { it ->
            it?.let {
                // Requires both response and creditWallet in the reply; the hint is redrawn before
                // the new wallet replaces creditWallet.
                val wallet = it.response!!.creditWallet!!
                updateAmountHint(wallet)
                creditWallet = wallet
            }
        }

        // Observer: Default Values
        (presenter as TopupViewModel).getDefaultValues().observe(viewLifecycleOwner, DefaultValuesObserver())

        // GCash Result Handler
        (presenter as TopupViewModel).gcashResultObserver.observe(viewLifecycleOwner) { it ->
            it?.let {
                // Reply codes are matched as numbers: 518 with a transaction id, 525, 200, and any
                // other code as an error toast.
                when(it.returnCode) {
                    518 -> {
                        // Code 518 finishes the activity only when a non-empty transaction id is
                        // present, posting it in the balance event; otherwise nothing happens.
                        if(it.response != null && !it.response!!.transactionId.isNullOrEmpty()){
                            bus.post(BalanceUpdateEvent(false, it.response!!.transactionId!!, true))
                            activity!!.finish()
                        }
                    }
                    525 -> {
                        activity?.showMessage(R.string.error_server_unavailable)
                    }
                    200 -> {
                        // On 200 a non-empty url hands the payment to ThirdPartyActivity, whose
                        // result comes back under thirdPartyRequestCode; with no url the top-up
                        // counts as done and the activity closes.
                        val url = it.response?.url
                        if (!url.isNullOrEmpty()) {
                            startActivityForResult(
                                ThirdPartyActivity.createIntent(context!!, it.response!!),
                                thirdPartyRequestCode
                            )
                        } else {
                            bus.post(BalanceUpdateEvent(true, "topup"))
                            activity!!.finish()
                        }
                    }
                    else -> {
                        // The toast text comes from ErrorCodes for the return code; when the reply
                        // has a message it is appended in parentheses, e.g. "<mapped text>
                        // (declined)".
                        if(it.response?.message == null) {
                            activity!!.showToastRes(ErrorCodes.getErrorMessage(it.returnCode), true)
                        } else {
                            val message = getString(ErrorCodes.getErrorMessage(it.returnCode)) + " (" + it.response?.message + ")"
                            activity!!.showToastText(message, true)
                        }
                    }
                }
            }
        }


        // ====== 3. FETCH DATA ======
        
        creditWallet = topUpWallet
        // Loads the balance when nothing was injected or the injected object's hashCode is 0; the
        // balance observer then sets the hint and creditWallet.
        if (creditWallet == null || creditWallet!!.hashCode() == 0) {
            (presenter as TopupViewModel).loadWalletBalance()
        } else {
            updateAmountHint(creditWallet!!)
        }

        (presenter as TopupViewModel).loadCards(currencyIso!!)
        (presenter as TopupViewModel).loadDefaultValue()
    }

    /**
     * Compares the brand name lowercased in the US locale, so "MasterCard" becomes "mastercard"
     * and picks ic_master_round; null and unknown names get ic_visa_round.
     */
    private fun getCardIcon(cardType: String?): Int {
        return when ((cardType ?: return R.drawable.ic_visa_round).lowercase(Locale.US)) {
            "mastercard", "master" -> R.drawable.ic_master_round
            "american express", "americanexpress", "amex" -> R.drawable.ic_amex_round
            "molpay" -> R.drawable.ic_razer_pay
            "jcb" -> R.drawable.ic_jcb_round
            "gcash" -> R.drawable.ic_gcash
            "verve" -> R.drawable.ic_verve_round
            "discover" -> R.drawable.ic_discover_round
            "diners club" -> R.drawable.ic_dinner_club_round
            else -> R.drawable.ic_visa_round
        }
    }

    /**
     * Collapses the sheet only if expanded, but always restores the title, hides the delete item
     * and ends multi-select; the result reports whether a collapse took place.
     */
    override fun allowsBackNavigation(): Boolean {
        val isExpanded = bottomSheetBehavior?.let { it.state == BottomSheetBehavior.STATE_EXPANDED } ?: false

        if (isExpanded) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        setActivityTitle(getString(R.string.top_up))
        // Requires onCreateOptionsMenu to have run first.
        deleteMenuItem!!.isVisible = false
        selectedCards.clear()
        isMultiSelect = false
        return isExpanded
    }

    /**
     * Builds the map for topUpGCash: amount, phone and email are read from the fields as typed,
     * the current value and currency come from creditWallet, and data3ds is empty from Confirm or
     * the URL returned by ThirdPartyActivity.
     */
    private fun buildPaymentParams(data3ds: String?) = hashMapOf<String, Any?>(
        "data3ds" to data3ds,
        "osType" to "Android ${Build.VERSION.RELEASE}",
        "appVersion" to "4.6.4700",
        "amount" to requireView().findViewById<AppCompatEditText>(R.id.edtAmount).text.toString(),
        "currentAmount" to creditWallet!!.creditWallet!!.value,
        "currencyISO" to creditWallet!!.creditWallet!!.currencyISO!!,
        "email" to requireView().findViewById<AppCompatEditText>(R.id.edtEmail).text.toString(),
        "phone" to requireView().findViewById<AppCompatEditText>(R.id.edtPhone).text.toString(),
    ).apply {
        // gateway and parameter are added only when the selected entry has non-empty values, so
        // entries without them omit those keys.
        selectedCard?.gateway?.let {
            if (it.isNotEmpty()) {
                put("gateway", it)
            }
        }
        selectedCard?.parameter?.let {
            if (it.isNotEmpty()) {
                put("parameter", it)
            }
        }
    }

    /**
     * JSON body for topUp; needs creditWallet and selectedCard non-null, and a null zoneId leaves
     * that key out because JSONObject.put removes a key given null.
     */
    private fun buildTopUpJson(): JSONObject {
        return JSONObject().apply {
            put("amount", requireView().findViewById<AppCompatEditText>(R.id.edtAmount).text.toString())
            put("currentAmount", creditWallet!!.creditWallet!!.value)
            put("currencyISO", creditWallet!!.creditWallet!!.currencyISO)
            put("zoneId", zoneId)
            put("localToken", selectedCard!!.localToken)
        }
    }

    /**
     * Otto subscriber: an event whose from is "notify" closes the activity; events from other
     * origins are ignored here.
     */
    @Subscribe
    fun onNavigationEvent(be: BalanceUpdateEvent) {
        if(be.from == "notify"){
            activity?.finish()
        }
    }

    /**
     * During multi-select a tap toggles the entry's deletion mark; otherwise it makes the entry
     * the selection.
     */
    override fun onItemClick(view: View, position: Int) {
        if(position == -1) return
        if(isMultiSelect){
            toggleCardSelection(position)
        } else {
            selectCard(position)
        }
    }
    
    // ============ SECTION: UI HELPERS ============

    private fun openAddCard() {
        // Type 1 is set on the request as is; gateway settings are attached only once a card list
        // has arrived, otherwise AddCardActivity gets a null gateway.
        val paymentRequest = AddCardModel()
        paymentRequest.type = 1

        val gateway: GatewayConfig? = if (paymentData != null) {
            GatewayConfig().apply {
                // Also records the payment config and zone on the fragment for deleteSelectedCards
                // and buildTopUpJson.
                this@TopUpFragment.selectedPayment = paymentData!!.payment
                this.gateway = this@TopUpFragment.selectedPayment ?: run {
                    // Show error if payment config is missing
                    activity?.showToastRes(R.string.error_415, true)
                    // This return leaves openAddCard itself, so with no payment config only the
                    // toast appears and the add-card screen does not open.
                    return
                }
                this.stripe = paymentData!!.stripe
                this.zoneId = paymentData!!.zoneId
                this@TopUpFragment.zoneId = paymentData!!.zoneId
            }
        } else null
        paymentRequest.gateway = gateway
        startActivityForResult(AddCardActivity.createIntent(activity!!, paymentRequest), addCardRequestCode)
    }

    private fun setupBottomSheet() {
        // Runs on every card-list response, so the behavior reference and the card-button listener
        // are set again each time.
        val behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.cdlPaymentMethod))
        bottomSheetBehavior = behavior

        requireView().findViewById<ImageView>(R.id.imvCardType).addOnClick {

            // With no entries the card button opens the add-card screen; otherwise it toggles the
            // sheet and swaps the title between top-up and payment-method selection.
            if (cards.isEmpty()) {
                openAddCard()
            } else {
                when {
                    behavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        setActivityTitle(getString(R.string.top_up))
                    }
                    else -> {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        setActivityTitle(getString(R.string.select_payment_method))
                    }
                }
                // Fills an empty selectedCardId from selectedCard so the adapter built next marks
                // the current entry.
                if(selectedCardId == null || selectedCardId!!.isEmpty()){selectedCardId = selectedCard?._id}
                // The adapter is rebuilt on each tap, so the sheet shows the latest cards list.
                setupCardList()
            }
            hideLoading()

        }

        // When the sheet collapses, by drag or by code, the same reset as back navigation runs;
        // any exception it throws, such as when the delete item does not exist yet, is swallowed.
        behavior.addCallBack {
            if (it == BottomSheetBehavior.STATE_COLLAPSED) {
                try {
                    allowsBackNavigation()
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Stores the wallet currency, then sets a range hint when a positive maximum exists, else a
     * minimum-only hint; e.g. minimum 10 and maximum 500 give "<amount> (<10> - <500>)", and no
     * maximum gives "<amount> (<minimum>: <10>)", each number formatted by CurrencyHelper.
     */
    private fun updateAmountHint(minimumBalance: CreditWalletBalance) {
        currencyIso = minimumBalance.creditWallet!!.currencyISO

        val minText = CurrencyHelper.formatCurrency(
            minimumBalance.minimum!!.currencyISO,
            minimumBalance.minimum!!.value
        )

        if (minimumBalance.maximum != null && minimumBalance.maximum!!.value > 0) {
            val maxText = CurrencyHelper.formatCurrency(
                minimumBalance.maximum!!.currencyISO,
                minimumBalance.maximum!!.value
            )
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).hint =
                String.format("%s (%s - %s)", getString(R.string.amount), minText, maxText)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).hint =
                String.format("%s (%s: %s)", getString(R.string.amount), getString(R.string.minimum).lowercase(Locale.US), minText)
        }
    }

    /**
     * Replaces cards from the response only when the credit account is active, appends wallet
     * entries, then sets up the sheet and auto-selects when exactly one entry results.
     */
    private fun updateCards(paymentData: ListCardResponse?) {
        paymentData?.let {
            val creditAccount = (presenter as TopupViewModel).getCreditAccount()
            if (creditAccount != null) {
                if (creditAccount.isActive) {
                    requireView().findViewById<TextView>(R.id.tvAddNewCard).makeVisible()
                    // cards is a copy of paymentData.data, so the wallet entries appended below
                    // do not land in it. When the account is
                    // missing or inactive, cards keeps its earlier contents.
                    cards = (paymentData.data as List<CreditCard>).toMutableList()
                } else {
                    requireView().findViewById<TextView>(R.id.tvAddNewCard).gone()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvAddNewCard).gone()
            }

            // Add payment methods from config
            val methods = (presenter as TopupViewModel).getPaymentMethods()
            // Each wallet method becomes a type 6 entry: GCash once; MOLPay once per supported
            // method, carrying its logo and parameter, or as one Razer Pay entry when it lists
            // none.
            if (methods != null) {
                for (item in methods) {
                    // Add GCash as a card type
                    if (item.type!!.equals("Wallet", ignoreCase = true) &&
                        item.gateway.equals("GCash")) {
                        val card = CreditCard().apply {
                            type = 6
                            gateway = "GCash"
                            _id = "GCash"
                            cardHolder = "GCash"
                            cardMask = "GCash"
                            cardType = "GCash"
                        }
                        cards.add(card)
                    }
                    // Add MOLPay methods as cards
                    else if (item.type!!.equals("Wallet", ignoreCase = true) &&
                        item.gateway.equals("MOLPay")) {
                        val supportedMethods = item.supportedMethods
                        if (supportedMethods != null && supportedMethods.isNotEmpty()) {
                            for (method in supportedMethods) {
                                val card = CreditCard().apply {
                                    type = 6
                                    gateway = item.gateway
                                    // The method name serves as id, holder and mask, so it is what
                                    // the card button shows; isSupportMethod makes
                                    // updateCardDisplay load the logo by URL.
                                    _id = method.name
                                    cardHolder = method.name
                                    cardMask = method.name
                                    cardType = "MOLPay"
                                    logo = method.logo
                                    parameter = method.parameter
                                    isSupportMethod = true
                                }
                                cards.add(card)
                            }
                        } else {
                            val card = CreditCard().apply {
                                type = 6
                                gateway = "Razer Pay"
                                _id = "MOLPay"
                                cardHolder = "Razer Pay"
                                cardMask = "Razer Pay"
                                cardType = "MOLPay"
                            }
                            cards.add(card)
                        }
                    }
                }
            }

            setupBottomSheet()

            // Only a single entry is chosen automatically; with two or more the user must pick
            // from the sheet, and hasCardSelected stays false until then.
            if (cards.size == 1) {
                selectedCard = cards[0]
                selectedCardId = selectedCard!!._id
                updateCardDisplay()
            }
        }
    }

    /**
     * Chooses the tapped entry, redraws the card button, passes its id to the view model's
     * removeCard, then closes the sheet through allowsBackNavigation.
     */
    private fun selectCard(position: Int) {
        selectedCard = cards[position]
        updateCardDisplay()
        selectedCardId = selectedCard!!._id
        (presenter as TopupViewModel).removeCard(selectedCardId!!)
        allowsBackNavigation()
    }

    /**
     * Toggles by list equality and pushes the marked set to the adapter; once the set is empty the
     * delete item hides and multi-select ends.
     */
    private fun toggleCardSelection(position: Int) {
        val card = cards[position]
        if (selectedCards.contains(card)) {
            selectedCards.remove(card)
        } else {
            selectedCards.add(card)
        }

        val rc = requireView().findViewById<RecyclerView>(R.id.lvPaymentMethods)
        (rc.adapter as CardAdapter).setSelectedCards(selectedCards)

        deleteMenuItem?.isVisible = selectedCards.size > 0
        isMultiSelect = selectedCards.size > 0
    }

    /**
     * Redraws the card button from selectedCard: marks a selection for validateInputs, shows the
     * fee note for wallet entries, masks the text, picks the icon, and shows phone and email
     * fields for MOLPay.
     */
    private fun updateCardDisplay() {
        // Set before validateInputs so the check already sees a selection.
        hasCardSelected = true
        validateInputs()
        // Wallet entries built in updateCards always set cardMask; the !! requires saved cards to
        // have one as well.
        val displayMask = selectedCard?.cardMask!!

        if (selectedCard != null && 6 == selectedCard?.type) {
            // With no wallet account config the method returns here, leaving the mask, icon and
            // phone and email fields as they were.
            val paymentConfig = (presenter as TopupViewModel).getWalletAccount() ?: return
            val gateway = selectedCard?.gateway
            val extraValue = paymentConfig.chargeExtraAmount.toString()

            // "discount" and "extra" show a note with the charge amount and gateway, in the order
            // each string resource expects; any other type hides the note.
            when (paymentConfig.chargeExtraType) {
                "discount" -> {
                    requireView().findViewById<TextView>(R.id.tvDiscountExtra).makeVisible()
                    requireView().findViewById<TextView>(R.id.tvDiscountExtra).text =
                        getString(com.mivitra.applecabs.driver.R.string.topup_wallet_charge_discount_fee, extraValue, gateway)
                }
                "extra" -> {
                    requireView().findViewById<TextView>(R.id.tvDiscountExtra).makeVisible()
                    requireView().findViewById<TextView>(R.id.tvDiscountExtra).text =
                        getString(com.mivitra.applecabs.driver.R.string.topup_wallet_charge_extra_fee, gateway, extraValue)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tvDiscountExtra).gone()
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvDiscountExtra).gone()
        }

        // Wallet entries and masks of four characters or fewer are shown whole; longer masks show
        // a star plus the last four, e.g. "XXXX XXXX XXXX 4242" becomes "*4242".
        if ((selectedCard != null && 6 == selectedCard?.type) || displayMask.length<=4){
            requireView().findViewById<TextView>(R.id.tvCardMask).text = displayMask
        }else {
            requireView().findViewById<TextView>(R.id.tvCardMask).text = String.format(
                Locale.US, "*%s", displayMask.substring(displayMask.length - 4, displayMask.length)
            )
        }

        // Supported-method entries load their logo with Glide from getSelectedCurrency() joined
        // directly to the logo value; other entries use the drawable chosen by getCardIcon.
        if (selectedCard?.isSupportMethod == true) {
            val url = StringBuilder()
                .append((presenter as TopupViewModel).getSelectedCurrency())
                .append(selectedCard?.logo).toString()

            Glide.with(context!!).load(url).into(requireView().findViewById<ImageView>(R.id.imvCardType))
        } else {
            requireView().findViewById<ImageView>(R.id.imvCardType).setImageDrawable(
                ContextCompat.getDrawable(activity!!, getCardIcon(selectedCard?.cardType))
            )
        }

        // Only MOLPay entries show phone and email, marked required with a star and prefilled from
        // the payment config; the setText calls re-run validateInputs through the text listeners.
        if (selectedCard?.cardType.equals("MOLPay")) {
            isMolPay = true
            requireView().findViewById<TextInputLayout>(R.id.tilPhone).makeVisible()
            requireView().findViewById<TextInputLayout>(R.id.tilEmail).makeVisible()
            val paymentConfig = (presenter as TopupViewModel).getPaymentConfig()
            requireView().findViewById<AppCompatEditText>(R.id.edtPhone).hint = "${getString(R.string.phone)} *"
            requireView().findViewById<AppCompatEditText>(R.id.edtEmail).hint = "${getString(R.string.email)} *"
            requireView().findViewById<AppCompatEditText>(R.id.edtPhone).setText(paymentConfig?.phoneFormat?.full ?: "")
            requireView().findViewById<AppCompatEditText>(R.id.edtEmail).setText(paymentConfig?.email ?: "")
        } else {
            isMolPay = false
            requireView().findViewById<TextInputLayout>(R.id.tilPhone).gone()
            requireView().findViewById<TextInputLayout>(R.id.tilEmail).gone()
        }
    }

    /**
     * Resets the card button to the add-card prompt and clears hasCardSelected, which disables
     * Confirm through validateInputs.
     */
    private fun showAddCardState() {
        hasCardSelected = false
        validateInputs()
        requireView().findViewById<TextView>(R.id.tvCardMask).text = getString(R.string.add_new_card)
        requireView().findViewById<ImageView>(R.id.imvCardType).setImageDrawable(
            ContextCompat.getDrawable(activity!!, R.drawable.ic_add_card)
        )
    }

    /**
     * Each call makes a new CardAdapter over the live cards list; with no cards, both the
     * RecyclerView and cardAdapter keep their previous adapter.
     */
    private fun setupCardList() {
        if (cards.isNotEmpty()) {
            cardAdapter = CardAdapter(cards, selectedCardId, (presenter as TopupViewModel).getSelectedCurrency().orEmpty())
            requireView().findViewById<RecyclerView>(R.id.lvPaymentMethods).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = cardAdapter
            }
        }
    }

    private fun setConfirmEnabled(enabled: Boolean){
        requireView().findViewById<TextView>(R.id.btnConfirm).isEnabled = enabled
    }

    // ============ SECTION: EVENT HANDLERS ============

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Handle Stripe payment result
        stripe?.let {
            // Runs first for every result while stripe exists; a status.first of 0 posts a balance
            // update and finishes, and other values show status.second when it is present.
            StripePayments.handlePaymentResult(it, requestCode, intent) { status ->
                if (status.first == 0) {
                    bus.post(BalanceUpdateEvent(false))
                    activity!!.finish()
                } else {
                    if (!status.second.isNullOrEmpty()) {
                        activity?.showToastText(status.second!!, true)
                    }
                }
            }
        }

        // Only RESULT_OK goes on, either with a new card from AddCardActivity or a URL from
        // ThirdPartyActivity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == addCardRequestCode) {
                // With no cards the new card becomes the selection at once; otherwise it is put
                // first and the list rebuilt, leaving the current selection unchanged.
                if (cards.size == 0) {
                    // The result intent must carry a CreditCard under "cardAdded"; the cast throws
                    // when the extra is missing.
                    selectedCard = intent?.getSerializableExtra("cardAdded") as CreditCard
                    cards.add(0, selectedCard!!)
                    updateCardDisplay()
                } else {
                    val newCard = intent?.getSerializableExtra("cardAdded") as CreditCard
                    cards.add(0, newCard)
                    setupCardList()
                }
            } else if (requestCode == thirdPartyRequestCode) {
                // ThirdPartyActivity must return the URL under "new3rdUrl"; it goes back to
                // topUpGCash as data3ds.
                val new3rdUrl = intent?.getSerializableExtra("new3rdUrl") as String
                (presenter as TopupViewModel).topUpGCash(buildPaymentParams(new3rdUrl))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        // The delete action starts hidden; long presses and toggles show it, and
        // allowsBackNavigation hides it again.
        deleteMenuItem = menu.findItem(R.id.actionDelete).apply { isVisible = false }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionDelete -> {
                deleteSelectedCards()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds one JSON object per marked card with gateway, localToken and crossToken; all share
     * one gateway, which is "Stripe" until openAddCard has stored a payment config.
     */
    private fun deleteSelectedCards() {
        if (selectedCards.size == 0) return

        // This local array shadows the cards field within this method.
        val cards = JSONArray()
        val gateway = if (selectedPayment != null) selectedPayment!!.gateway else "Stripe"

        for (i in 0 until selectedCards.size) {
            val card = selectedCards[i]
            val obj = JSONObject().apply {
                put("gateway", gateway)
                put("localToken", card.localToken)
                put("crossToken", card.crossToken)
            }
            cards.put(obj)
        }

        (presenter as TopupViewModel).deleteCards(cards)
    }

    /**
     * Type 6 wallet entries cannot be marked for deletion; a long press on any other entry starts
     * multi-select with an empty set unless it is already active, then toggles that entry.
     */
    override fun onItemLongClick(view: View?, position: Int) {
        if (position == -1) return
        if (6 == cards[position].type) return

        // Shown first; toggleCardSelection hides it again if the toggle leaves the set empty.
        deleteMenuItem?.isVisible = true

        if (!isMultiSelect) {
            selectedCards.clear()
            isMultiSelect = true
        }

        toggleCardSelection(position)
    }

    // ============ SECTION: HELPER METHODS ============

    @SuppressLint("ResourceType")
    private fun validateInputs(){
        // Confirm is enabled only when the amount lies within [minimum, maximum], an entry is
        // selected and, for MOLPay, the phone is filled and the email passes EmailValidator; e.g.
        // minimum 10, no maximum and amount "5" disable Confirm and turn the amount red.
        val amount = requireView().findViewById<AppCompatEditText>(R.id.edtAmount).text.toString()
        val email = requireView().findViewById<AppCompatEditText>(R.id.edtEmail)
        // validEmail is true for an empty or failing email only while isMolPay holds, so it flags
        // the bad case and isValidEmail is its negation.
        val validEmail = (email.text.isNullOrEmpty() || !EmailValidator.isValid(email.text.toString())) && isMolPay
        val isValidEmail = !validEmail

        if(amount.isNotEmpty() && amount != "."){
            val minAmount = creditWallet!!.minimum!!.value
            // No maximum, or a maximum of 0 or less, means no upper bound.
            val maxAmount = if (creditWallet!!.maximum != null && creditWallet!!.maximum!!.value > 0) {
                creditWallet!!.maximum!!.value
            } else {
                Double.MAX_VALUE
            }
            val phone = requireView().findViewById<AppCompatEditText>(R.id.edtPhone)
            val phoneError = phone.text.isNullOrEmpty() && isMolPay
            val enableConfirm = amount.toDouble() >= minAmount &&
                    amount.toDouble() <= maxAmount &&
                    hasCardSelected &&
                    !phoneError &&
                    isValidEmail

            if (enableConfirm){
                setConfirmEnabled(true)
            } else {
                setConfirmEnabled(false)
            }

            // Amount styling depends on the range alone, not on the selection or the contact
            // checks.
            if(amount.toDouble() >= minAmount && amount.toDouble() <= maxAmount){
                requireView().findViewById<TextInputLayout>(R.id.tilAmount).setHintTextAppearance(R.style.HintText)
                requireView().findViewById<AppCompatEditText>(R.id.edtAmount).setTextColor(
                    ContextCompat.getColor(context!!, R.color.text)
                )
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.edtAmount).setTextColor(
                    ContextCompat.getColor(context!!, R.color.red_drop)
                )
                requireView().findViewById<TextInputLayout>(R.id.tilAmount).setHintTextAppearance(R.style.HintTextInvalid)
            }
        } else {
            setConfirmEnabled(false)
        }

        // Email styling is updated even while the amount is empty; without MOLPay validEmail is
        // false and the field keeps normal colors.
        if(validEmail) {
            requireView().findViewById<AppCompatEditText>(R.id.edtEmail).setTextColor(
                ContextCompat.getColor(context!!, R.color.red_drop)
            )
            requireView().findViewById<TextInputLayout>(R.id.tilEmail).setHintTextAppearance(R.style.HintTextInvalid)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.edtEmail).setTextColor(
                ContextCompat.getColor(context!!, R.color.text)
            )
            requireView().findViewById<TextInputLayout>(R.id.tilEmail).setHintTextAppearance(R.style.HintText)
        }
    }

    /**
     * Handles topUp replies by code: 200 posts a balance update and finishes, 113 starts Stripe
     * confirmation, 476 and 525 show fixed messages, and others show the mapped error with the
     * server message appended.
     */
    private fun handleTopUpResult(it: TopupDriverBalanceResponse?) {
        it?.also {
            when (it.returnCode) {
                200 -> {
                    bus.post(BalanceUpdateEvent(true, "topup"))
                    activity!!.finish()
                }
                // Code 113 needs a publishable key from the list response's Stripe settings;
                // without one an error shows and no payment starts.
                113 -> {
                    // Initialize Stripe to confirm the payment
                    val gatewayConfig = GatewayConfig().apply {
                        stripe = paymentData?.stripe
                    }
                    val pKey = gatewayConfig.getKey(false)
                    if (pKey.isNullOrEmpty()) {
                        activity!!.showToastRes(R.string.error_415, false)
                        return
                    }
                    // PaymentConfiguration is initialized before the client is built from its
                    // stored key, and the client is kept in stripe so onActivityResult can process
                    // the confirmation result.
                    PaymentConfiguration.init(context!!, pKey)
                    val appInfo = Stripe.appInfo
                    val publishableKey = PaymentConfiguration.getInstance(context!!).publishableKey
                    stripe = Stripe(context!!, publishableKey)
                    StripePayments.confirmPaymentIntent(this, stripe!!, it.clientSecret!!)
                }
                476 -> {
                    activity?.showMessage(R.string.amount_invalid)
                }
                525 -> {
                    activity?.showMessage(R.string.error_server_unavailable)
                }
                else -> {
                    var errorMessage = getString(ErrorCodes.getErrorMessage(it.returnCode))
                    // An empty mapped message shows nothing at all.
                    if (errorMessage.isNotEmpty()) {
                        if (!TextUtils.isEmpty(it.message)) {
                            errorMessage = String.format(Locale.getDefault(), "%s (%s)", errorMessage, it.message)
                        }
                        activity?.showMessage(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * On 200 each marked card leaves cards and the adapter, the card button resets if it showed
     * that card, and the view model state clears if it was the chosen id; any other code shows a
     * connection error and keeps the list.
     */
    private fun handleDeleteResult(it: DeleteCardResponse?) {
        it?.let {
            if (it.returnCode != 200) {
                activity?.showToastRes(R.string.error_connection, true)
            } else {
                for (item in selectedCards) {
                    if (selectedCard != null && selectedCard!!._id.equals(item._id)) {
                        showAddCardState()
                    }
                    if (item._id.equals(selectedCardId)) {
                        (presenter as TopupViewModel).resetState()
                        selectedCardId = ""
                    }
                    cards.remove(item)
                }

                // The cast requires selectedCards to be an ArrayList at runtime, which is what
                // mutableListOf creates on the JVM.
                cardAdapter!!.removeCards(selectedCards as java.util.ArrayList<CreditCard>)

                deleteMenuItem?.isVisible = false
                isMultiSelect = false
                cardAdapter!!.notifyDataSetChanged()
            }
        }
    }

    // ============ INNER CLASSES ============

    inner class DefaultValuesObserver : Observer<ArrayList<DriverAppResponse.Item>> {

        /**
         * Adds one button per item whose first value, converted with toInt, is positive; tapping
         * copies the label into the amount field and moves the cursor to the end, which re-runs
         * validateInputs through the text listener.
         */
        override fun onChanged(items: ArrayList<DriverAppResponse.Item>?) {
            if (items != null && items.size > 0) {
                for (entry in items) {
                    requireView().findViewById<LinearLayout>(R.id.llDefaultValue).makeVisible()
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                    )
                    layoutParams.setMarginEnd(20)
                    val vi = layoutInflater.inflate(R.layout.default_value_view, null, false)
                    val btnDynamic = vi as Button
                    btnDynamic.layoutParams = layoutParams
                    // Only values[0] of each item is read.
                    val word = entry.values!![0].value.toInt()

                    if (word > 0) {
                        btnDynamic.text = word.toString()
                        requireView().findViewById<LinearLayout>(R.id.llDefaultValue).addView(btnDynamic)

                        btnDynamic.addOnClick { v ->
                            requireView().findViewById<EditText>(R.id.edtAmount).setText((v as TextView).text.toString())
                            requireView().findViewById<AppCompatEditText>(R.id.edtAmount).setSelection(v.getText().length)
                        }
                    } else {
                        // A non-positive value hides the whole row, including buttons added for
                        // earlier items, though a later item makes it visible again at the start
                        // of its iteration.
                        requireView().findViewById<LinearLayout>(R.id.llDefaultValue).gone()
                    }
                }
            }
        }
    }
}
