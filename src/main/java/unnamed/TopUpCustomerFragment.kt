/*
 * Runs a screen where the driver tops up a customer's wallet from their own balance. onViewCreated
 * wires LiveData observers on the view model and the input listeners, but only when an injected
 * userProfile is present. loadingState switches between a country picker (1) and the main form
 * (2). Pressing confirm asks the view model to look up the customer by phone. TransferObserver
 * turns the found customer into a confirmation dialog and then calls topUpForPax, and topUpResult
 * reports the outcome. The members share selectedCountry, currencyIso and maxAmount: currencyIso
 * must be set before the balance helpers run, since they filter by it.
 */
package unnamed

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import android.content.res.ColorStateList
import com.mivitra.lib.library.Country
import com.mivitra.applecabs.driver.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.mivitra.lib.ui.EditText
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class TopUpCustomerFragment @Inject constructor() : AppFragment<TopupCustomerViewModel>() {

    override val layoutResId: Int
        get() = com.mivitra.applecabs.driver.R.layout.top_up_customer_frag

    /**
     * Source of the currency ISO and the credit wallet value; when null, onViewCreated wires
     * nothing at all.
     */
    @JvmField
    @Inject
    var userProfile: CreditWalletBalance? = null

    lateinit var countryAdapter: CountryAdapter

    /**
     * Country used to build phone numbers, set both by showCountry and by a list click.
     */
    var selectedCountry: Country? = null
    private var countryPicked = false
    private var currencyIso: String? = null
    /**
     * Upper bound for the amount, computed by updateMaxAmountHint; while null, isInputValid
     * applies no upper limit.
     */
    private var maxAmount: Double? = null
    private lateinit var phoneTextWatcher: PhoneNumberWatcher

    /**
     * While the picker is showing (state 1), back returns to the form and yields true; in any
     * other state it finishes the activity and yields false.
     */
    override fun allowsBackNavigation(): Boolean {
        val loadingState = presenter!!.loadingState.value
        if (loadingState != 1) {
            activity!!.finish()
            return false
        } else {
            presenter!!.showContent()
        }
        return true
    }

    /**
     * Recomputes isInputValid and mirrors it on btnConfirm, both as the enabled flag and as a
     * grey-ish search tint versus colorPrimary; it does nothing once the view is gone.
     */
    private fun updateConfirmButton() {
        val button = view?.findViewById<Button>(R.id.btnConfirm) ?: return
        view?.findViewById<Button>(R.id.btnConfirm)?.isEnabled = isInputValid
        if (!isInputValid) {
            ViewCompat.setBackgroundTintList(
                button,
                ColorStateList.valueOf(ContextCompat.getColor(
                    button.context!!,
                    com.mivitra.applecabs.driver.R.color.search
                ))
            )
        } else {
            ViewCompat.setBackgroundTintList(
                button,
                ColorStateList.valueOf(ContextCompat.getColor(
                    button.context!!,
                    com.mivitra.applecabs.driver.R.color.colorPrimary
                ))
            )
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers to these observers only after the view lifecycle is started, so
        // countryAdapter and phoneTextWatcher, assigned further down, exist by the time
        // showCountry or the list update runs.
        userProfile?.let {
            currencyIso = it.creditWallet?.currencyISO

            // observe presenter stream
            presenter!!.countries.observe(viewLifecycleOwner, Observer { countries ->
                countryAdapter.clear()
                countryAdapter.addAll(countries)
                countryAdapter.notifyDataSetChanged()
            })

            // Treats a null selected country as impossible, unlike selectedCountryEdit below,
            // which skips nulls.
            presenter!!.selectedCountry.observe(viewLifecycleOwner, Observer {
                showCountry(it!!)
            })

            presenter!!.selectedCountryEdit.observe(viewLifecycleOwner, Observer {
                it?.let { showCountry(it) }
            })

            presenter!!.loadingState.observe(viewLifecycleOwner, Observer {
                // Only states 1 and 2 change the UI; any other value leaves the current panels as
                // they are.
                when (it!!) {
                    1 -> {
                        val message = getString(com.mivitra.applecabs.driver.R.string.register_select_a_country)
                        setActivityTitle(message)

                        // State 1 focuses the search box so the user can type a country name
                        // straight away.
                        showKeyboardFor(view.findViewById<AppCompatEditText>(R.id.search_src_text))

                        // country picker
                        UiUtils.makeVisible(view.findViewById<View>(R.id.countryView))

                        UiUtils.gone(view.findViewById<ConstraintLayout>(R.id.viewMain))
                    }

                    2 -> {
                        val message = getString(com.mivitra.applecabs.driver.R.string.topup_for_customer)
                        setActivityTitle(message)
                        hideLoading()
                        UiUtils.makeVisible(view.findViewById<ConstraintLayout>(R.id.viewMain))
                        // country picker
                        UiUtils.gone(view.findViewById<View>(R.id.countryView))
                    }
                }
            })

            presenter!!.customer.observe(viewLifecycleOwner, TransferObserver(presenter!!, this@TopUpCustomerFragment))

            // A returnCode of 200 is success; the amount shown is parsed again from edtAmount,
            // which isInputValid has already required to be a number.
            presenter!!.topUpResult.observe(viewLifecycleOwner, object : Observer<ApiResponse2> {
                override fun onChanged(response: ApiResponse2) {
                    if (response.returnCode == 200) {
                        activity?.let {
                            UiUtils.showPinnedToastText(
                                it,
                                getString(
                                    com.mivitra.applecabs.driver.R.string.msg_transfer_success,
                                    CurrencyHelper.formatCurrency(
                                        currencyIso.orEmpty(),
                                        view.findViewById<EditText>(R.id.edtAmount).text.toString()
                                            .toDouble()
                                    )
                                ), true
                            )
                        }

                        // notify balance change
                        bus.post(BalanceUpdateEvent(true, "notify"))
                        // The balance event is posted before the activity closes, so other screens
                        // refresh with the new balance.
                        activity?.finish()

                    } else {
                        activity?.let {
                            // Any non-200 code is mapped to a string resource through ErrorCodes
                            // and shown as a toast.
                            UiUtils.showToastRes(it, ErrorCodes.getMessage(response.returnCode), true)
                        }
                    }

                }
            })

            presenter!!.errorMessage.observe(viewLifecycleOwner, object : Observer<Int?> {
                override fun onChanged(messageResId: Int?) {
                    messageResId?.let {
                        activity?.let {
                            UiUtils.showMessageRes(it, messageResId)
                        }
                    }
                }
            })

            // Must run after currencyIso is set, because both balance helpers pick the entry
            // matching that currency.
            updateMaxAmountHint()

            setupSearch()
            setupFlagClicks()

            // Every edit to the amount or the phone re-evaluates the confirm button; the phone
            // watcher also receives the country code from showCountry.
            phoneTextWatcher = PhoneNumberWatcher { updateConfirmButton() }
            UiUtils.addTextChangeListener(view.findViewById<EditText>(R.id.edtAmount)) { updateConfirmButton() }
            UiUtils.addTextChangeListener(view.findViewById<EditText>(R.id.edtPhoneNumber)) { updateConfirmButton() }

            // start listening
            view.findViewById<EditText>(R.id.edtPhoneNumber)
                .addTextChangedListener(phoneTextWatcher)

            countryAdapter = CountryAdapter(activity!!)
            view.findViewById<ListView>(R.id.lvCountry).adapter = countryAdapter
            // Sets the initial disabled or enabled look before the user types anything.
            updateConfirmButton()

            UiUtils.addOnClick(view.findViewById<Button>(R.id.btnConfirm)) {
                // The full number is the country code string joined to the raw typed digits, and
                // the displayed code label is passed separately.
                val phoneNumber = PhoneNumber(
                    selectedCountry?.mCountryISO,
                    view.findViewById<EditText>(R.id.edtPhoneNumber).text.toString(),
                    selectedCountry?.mCountryCodeStr + view.findViewById<EditText>(R.id.edtPhoneNumber).text,
                    view.findViewById<TextView>(R.id.tvCountryCode).text.toString()
                )

                presenter!!.getCustomerByPhone(phoneNumber)
            }

        }
    }

    /**
     * Receives the result of getCustomerByPhone; null (no customer) is ignored. For a found
     * customer it rebuilds the amount and phone from the current fields, asks the user to confirm,
     * and only on confirmation submits the top-up with the customer id, the parsed amount, the
     * currency and the trimmed note.
     */
    class TransferObserver : Observer<Customer?> {

        private val viewModel: TopupCustomerViewModel
        private val fragment: TopUpCustomerFragment

        constructor(viewModel: TopupCustomerViewModel, fragment: TopUpCustomerFragment) {
            this.viewModel = viewModel; this.fragment = fragment
        }

        override fun onChanged(customer: Customer?) {
            customer?.let {
                // get amount
                val amount =
                    CurrencyHelper.formatCurrency(
                        fragment.currencyIso,
                        fragment.view?.findViewById<EditText>(R.id.edtAmount)?.text.toString()
                            .toDouble()
                    )
                val userPhone = PhoneNumber(
                    fragment.selectedCountry?.mCountryISO,
                    fragment.view?.findViewById<EditText>(R.id.edtPhoneNumber)?.text.toString(),
                    fragment.selectedCountry?.mCountryCodeStr + fragment.view?.findViewById<EditText>(
                        R.id.edtPhoneNumber
                    )?.text,
                    fragment.view?.findViewById<TextView>(R.id.tvCountryCode)?.text.toString()
                )

                val message =
                    fragment.getString(
                        com.mivitra.applecabs.driver.R.string.msg_transfer_customer,
                        amount,
                        customer.fullName.orEmpty(),
                        userPhone.full.orEmpty()
                    )
                UiUtils.showConfirmMessage(
                    fragment.activity!!,
                    message
                ) {
                    viewModel.topUpForPax(
                        customer._id.orEmpty(),
                        fragment.view?.findViewById<EditText>(R.id.edtAmount)?.text.toString()
                            .toDouble(),
                        fragment.currencyIso.orEmpty(),
                        fragment.view?.findViewById<android.widget.EditText>(R.id.edtNote)?.text.toString()
                            .trim()
                    )
                }
            }
        }
    }

    /**
     * Support change country code
     * @param country
     */
    private fun showCountry(country: Country) {
        // Applies a country to the form by updating the stored selection, the code label, the
        // flag, the watcher's code and the phone input filter, then scrolls the list to the
        // country's mNum.
        selectedCountry = country
        view?.findViewById<TextView>(R.id.tvCountryCode)?.text = country.mCountryCodeStr
        view?.findViewById<ImageView>(R.id.imvFlag)?.setImageResource(country.getResId(context!!))

        // update country code
        phoneTextWatcher.setCountryCode(country.mCountryCodeStr)

        // update input filter
        val inputFilter = PhoneNumberInputFilter(country)
        // Replaces all existing filters on the phone field with one filter for this country.
        view?.findViewById<EditText>(R.id.edtPhoneNumber)?.filters = arrayOf<InputFilter>(inputFilter)

        // trigger auto fix input
        val currentText = view?.findViewById<EditText>(R.id.edtPhoneNumber)?.text?.toString()
        // Setting the same text again runs it through the new filter and the watcher, so a number
        // typed under the old country is re-checked; the cursor is then moved to the end.
        if (currentText != null && currentText.isNotEmpty()) {
            // call set text to trigger input
            view?.findViewById<EditText>(R.id.edtPhoneNumber)?.setText(currentText)
            view?.findViewById<EditText>(R.id.edtPhoneNumber)
                ?.setSelection(view?.findViewById<EditText>(R.id.edtPhoneNumber)!!.text!!.length)
        }

        view?.findViewById<ListView>(R.id.lvCountry)?.setSelection(country.mNum)
    }

    /**
     * Each keystroke in the search box refilters the countries in the view model, and the clear
     * button is shown only while the box has text.
     */
    private fun setupSearch() {
        view?.findViewById<AppCompatEditText>(R.id.search_src_text)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Nothing to do here
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val searchCloseButton =
                        view?.findViewById<ImageView>(R.id.search_close_btn)
                    searchCloseButton?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                    presenter!!.filterCountries(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                    // Nothing to do here
                }
            })

        val closeButton = requireView().findViewById<ImageView>(R.id.search_close_btn)
        UiUtils.addOnClick(closeButton) {
            // Clearing the box fires onTextChanged with empty text, which restores the unfiltered
            // list.
            view?.findViewById<AppCompatEditText>(R.id.search_src_text)?.text = null
        }

        // click picked
        view?.findViewById<ListView>(R.id.lvCountry)
            ?.setOnItemClickListener { _, _, position, _ ->
                countryPicked = true
                // Reads the item from the current, possibly filtered, adapter position and then
                // passes it to the view model, which decides what selectedCountry observers
                // receive.
                selectedCountry =
                    view?.findViewById<ListView>(R.id.lvCountry)?.getItemAtPosition(position) as Country
                view?.findViewById<ListView>(R.id.lvCountry)?.setSelection(selectedCountry!!.mNum)
                presenter!!.selectCountry(selectedCountry!!)
                // The search is reset so the next time the picker opens it shows every country.
                view?.findViewById<AppCompatEditText>(R.id.search_src_text)
                    ?.let { it.text = null }
                updateConfirmButton()
            }
    }

    /**
     * Listen click flag and country code
     */
    private fun setupFlagClicks() {

        // The flag and the code label both call showLoading2, so either one gives the same
        // response.
        UiUtils.addOnClick(requireView().findViewById<ImageView>(R.id.imvFlag)) {
            presenter!!.showLoading2()
        }
        UiUtils.addOnClick(requireView().findViewById<TextView>(R.id.tvCountryCode)) {
            presenter!!.showLoading2()
        }
    }

    /**
     * Calculate max amount user can input
     */
    private fun updateMaxAmountHint() {
        // Computes the ceiling as the credit balance minus pending, capped by the wallet balance.
        // Example: balance 100 and pending 20 give 80. With a wallet of 50 the result is 50. With
        // a wallet of exactly 80 it is 79.9, and with a wallet of 90 it is 80 − 0.1 = 79.9.
        val walletBalance = getWalletBalance()
        val balance = userProfile!!.creditWallet?.value ?: 0.0
        val pendingBalance = getPendingBalance()
        maxAmount = (balance - pendingBalance)
        maxAmount = when (maxAmount!! > walletBalance) {
            true -> walletBalance
            false -> when (maxAmount == walletBalance) {
                true -> walletBalance - 0.1
                false -> maxAmount!! - 0.1
            }
        }
        // Only the hint text shows this value; the actual check against it is in isInputValid.
        val max = CurrencyHelper.formatCurrency(currencyIso, maxAmount ?: 0.0)
        view?.findViewById<EditText>(R.id.edtAmount)?.hint =
            getString(com.mivitra.applecabs.driver.R.string.amount_max_x, max)
    }

    /**
     * Get available balance of wallet
     * @return Available balance of wallet
     */
    fun getWalletBalance(): Double {
        // Returns the value of the first entry in paymentCardList whose currency matches, or 0.0
        // when the list is null or has no match.
        return presenter!!.paymentCardList?.firstOrNull {
            it.currencyISO == currencyIso
        }?.value ?: 0.0
    }

    /**
     * Kiem tra xem input du dieu kien de top up khong
     */
    private val isInputValid: Boolean
        get() {
            // The checks run in order and the first failure returns false: empty phone, empty
            // amount, non-numeric or above maxAmount, then zero or negative. For example, "abc"
            // fails the third check and "0" fails the last, while 79.9 against a maxAmount of 79.9
            // passes because only a greater amount is rejected.
            if (view?.findViewById<EditText>(R.id.edtPhoneNumber)?.text.toString().trim()
                    .isEmpty()
            ) {
                return false
            }
            if (view?.findViewById<EditText>(R.id.edtAmount)?.text.toString().trim().isEmpty()
            ) {
                return false
            }
            if ((view?.findViewById<EditText>(R.id.edtAmount)?.text.toString()
                    .toDoubleOrNull() ?: return false) > (maxAmount ?: Double.MAX_VALUE)
            ) {
                return false
            }
            if (view?.findViewById<EditText>(R.id.edtAmount)?.text.toString()
                    .toDouble() <= 0
            ) {
                return false
            }
            return true
        }

    /**
     * Same lookup as getWalletBalance, but over paymentCards; it yields 0.0 when there is no
     * matching currency.
     */
    fun getPendingBalance(): Double {
        return presenter!!.paymentCards?.firstOrNull {
            it.currencyISO == currencyIso
        }?.value ?: 0.0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Chi cho nhap voi so nhung thoi, nhung co moi truong chi co ban phim day du
     * Wallet android chi co ban phim day du, nen input string duoc khong can phai kiem tra
     */
    class PhoneNumberInputFilter(private val country: Country) : InputFilter {
        /**
         * Returning source keeps the inserted text and returning an empty string rejects it.
         */
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            var output = source
            // Fix US number. Only input 10 digits number.
            if (country.mCountryISO.equals("US", ignoreCase = true)) {
                // For US numbers, spaces and hyphens are stripped from the existing text before
                // counting. For example, "555-123-4567" becomes ten digits, and since that is more
                // than 9, a further single-character insertion is dropped.
                val result = dest.toString().replace(" ", "").replace("-", "")
                val trimmedString = result.trim { it <= ' ' }
                if (trimmedString.length > 9 && end == 1) {
                    output = ""
                }
            }
            // Check valid char
            for (i in start until end) {
                // Non-digits are rejected only for insertions after position 0; text inserted at
                // the very start is not checked.
                if (dstart > 0 && !Character.isDigit(source[i])) {
                    output = ""
                    break
                }
            }
            return output
        }
    }
}
