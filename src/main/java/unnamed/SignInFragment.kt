/*
 * Drives the driver sign-in screen, switching between a phone or username entry view, a country
 * picker and a one-time-code view as the presenter's step LiveData emits 1, 3 or 2. User actions
 * call presenter methods such as selectCountry, filterCountries, verifyAndSignIn and
 * callApiResetPassword. Results come back either as LiveData or, for VersionResponse, as an
 * event-bus callback, and both feed handleReturnCode, which maps numeric codes to navigation or
 * error feedback. The flags isUserNameMode and usePassword are reread from the presenter by
 * refreshViewState and decide which fields show and when Continue is enabled. An SMS receiver and
 * a 30-second countdown run while the code view is active, and onDestroy tears both down.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Telephony
import android.text.Editable
import android.text.InputFilter
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.iid.FirebaseInstanceId
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.mivitra.applecabs.driver.BuildConfig
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.library.Country
import com.mivitra.lib.library.QUpReferrer
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.signin_frag.*

import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import javax.inject.Inject

/**
 * Created through constructor injection; it also implements the SearchView callbacks and the
 * code-entry listener, so a completed code in edtCode triggers sign-in.
 */
class SignInFragment @Inject constructor() : AppFragment<SignInViewModel>(),
    SearchView.OnQueryTextListener, SearchView.OnCloseListener, OnVerificationCodeChangedListener {
    companion object {
        /**
         * Request code passed with the READ_PHONE_STATE request; onRequestPermissionsResult does
         * not check it and forwards every result to the presenter.
         */
        private const val PERMISSIONS_REQUEST_PHONE_STATE = 1102
    }

    /**
     * Injected message handled once the view is created: code "changeModeLogin" leads to a
     * location refresh, and any other code shows msg when it is non-empty.
     */
    @JvmField
    @Inject
    var pendingMessage: ActionMessage? = null

    /**
     * True when the presenter reports registration type 1; it switches validation and the visible
     * fields from phone to username, and refreshViewState recomputes it.
     */
    private var isUserNameMode = false
    /**
     * Mirrors presenter.hasSavedSession(); when true the password field and forgot-password link
     * show, and a blank password keeps Continue disabled.
     */
    private var usePassword = false
    /**
     * Resend countdown for the code view; it is cancelled before each new one in enterVerifyMode
     * and again in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    private var countryAdapter: CountryAdapter? = null
    /**
     * Created in setupInputWatchers; applyCountry dereferences it with !!, so setupInputWatchers
     * must run before any country is applied.
     */
    private var countryCodeWatcher: PhoneNumberWatcher? = null
    private var signUpMenuItem: MenuItem? = null
    /**
     * Country code plus phone, captured when a reset is confirmed and shown in the success message
     * once the reset result arrives.
     */
    private var forgotPasswordPhone = ""

    /**
     * Registered in enterVerifyMode; it joins the bodies of all PDUs in the broadcast, because one
     * long SMS arrives split into parts, and then searches the whole text for a code.
     */
    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.extras == null) {
                return
            }
            val messages =
                Telephony.Sms.Intents.getMessagesFromIntent(intent)

            var sms = ""
            for (i in messages.indices) {
                sms += messages[i].displayMessageBody
            }
            extractOtpFromSms(sms)
        }
    }

    override val layoutResId get() = R.layout.signin_frag

    /**
     * Returns whatever dismissPendingStep reports, or false when the presenter is null.
     */
    override fun allowsBackNavigation(): Boolean = presenter?.dismissPendingStep() ?: false

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // as when verify mode was never entered; the catch absorbs that so super.onDestroy still
        // runs.
        try {
            countDownTimer?.cancel()
            activity?.unregisterReceiver(smsReceiver)
        } catch (ignored: Throwable) {}
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Rerun on each resume so the terms text and field layout follow the presenter's current
        // config and session whenever the screen returns.
        loadTermsContent()
        refreshViewState()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.action_sign_up, menu)
        signUpMenuItem = menu.findItem(R.id.actionSignUp)
        // The sign-up entry shows only when promotion is enabled; enterPhoneMode applies the same
        // rule and the other two modes hide it.
        signUpMenuItem!!.isVisible = presenter!!.isPromotionEnabled()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSignUp -> {
                openSignUp()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        presenter!!.onPermissionResult(requireContext(), permissions, grantResults)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The permission request goes out before the UI is wired; its result reaches the presenter
        // through onRequestPermissionsResult.
        requestPhoneStatePermission()
        setHasOptionsMenu(true)
        setDrawerEnabled(false)
        // Must run before the observers below, because it calls setupInputWatchers, which creates
        // the countryCodeWatcher that applyCountry needs.
        refreshViewState()
        // Long-press on the root view: release builds guard the server screen behind the passcode
        // dialog, and other build types open it directly. Returning false leaves the long click
        // unconsumed.
        view!!.setOnLongClickListener {
            if (BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) {
                showPasscodeDialog()
            } else {
                startActivity(
                    Intent(
                        activity,
                        ServerActivity::class.java
                    )
                )
            }
            false
        }

        countryAdapter = CountryAdapter(requireActivity())
        lvCountry.adapter = countryAdapter
        // Each filtered emission replaces the whole adapter contents.
        presenter!!.getFilteredCountriesLiveData().observe(
            viewLifecycleOwner,
            Observer { countries ->
                countryAdapter!!.clear()
                countryAdapter!!.addAll(countries!!)
                countryAdapter!!.notifyDataSetChanged()
            }
        )
        presenter!!.getSelectedCountryLiveData().observe(
            viewLifecycleOwner,
            Observer { country ->
                if (country != null) {
                    applyCountry(country)
                }
            }
        )
        // Step values: 1 is phone entry, 2 is code verification and 3 is country search; null or
        // any other value leaves the current view unchanged.
        presenter!!.getStepLiveData().observe(
            viewLifecycleOwner,
            Observer { step ->
                if (step != null && step == 1) {
                    enterPhoneMode()
                } else if (step != null && step == 3) {
                    enterCountrySearchMode()
                } else if (step != null && step == 2) {
                    enterVerifyMode()
                }
            }
        )
        // Fleet info values, whose index 0 is the phone, pre-fill the phone field.
        presenter!!.getFleetInfoLiveData().observe(
            viewLifecycleOwner,
            Observer { values -> fillPhone(values!!) }
        )
        presenter!!.getErrorCodeLiveData().observe(
            viewLifecycleOwner,
            Observer { code -> handleReturnCode(code) }
        )
        // Reset result codes: 1 is success and shows forgotPasswordPhone, 0 is an invalid number,
        // -1 is a wrong number, and anything else is a connection error. Nothing is shown if the
        // fragment is detached.
        presenter!!.getResetPasswordLiveData().observe(
            viewLifecycleOwner,
            Observer { result ->
                if (result != null) {
                    val code = result.returnCode
                    val act = activity ?: return@Observer
                    if (code == 1) {
                        val msg = getString(
                            R.string.reset_password_success,
                            forgotPasswordPhone
                        )
                        UiUtils.showTitledMessage(act, msg)
                    } else if (code == 0) {
                        UiUtils.showMessageRes(act, R.string.error_phone_number_invalid)
                    } else if (code == -1) {
                        UiUtils.showMessageRes(act, R.string.reset_password_wrong_number)
                    } else {
                        UiUtils.showMessageRes(act, R.string.error_connection)
                    }
                }
            }
        )

        // Constructed for its effect on lvCountry; the instance is not kept.
        CountryListHelper(requireActivity(), lvCountry)

        setupClickListeners()
        setupSearchAndList()
        setupVerificationCode()
        // Referrer lookup failures are swallowed so they cannot stop the rest of the screen setup.
        try {
            fetchInstallReferrerSafe()
        } catch (ignored: Throwable) {}
        // The loaded fleet info reaches fillPhone through the fleet-info observer above.
        presenter!!.loadNewFleetInfo()
        val message = pendingMessage
        if (message != null) {
            when (message.code) {
                "changeModeLogin" -> {
                    val activity = activity
                    if (activity != null) {
                        UiUtils.showConfirmYesOnly(activity, R.string.kick_out_by_change_login_mode)
                        {
                            refreshWithLocation()
                        }
                    }
                }

                else -> {
                    val activity = activity
                    if (!message.msg.isNullOrEmpty() && activity != null) {
                        UiUtils.showTitledMessage(
                            activity, message.msg!!
                        )
                    }
                }
            }
        }
    }

    /**
     * Hands sign-up to whichever activity handles this custom-scheme URI through ACTION_VIEW.
     */
    private fun openSignUp() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("com.mivitra.applecabs.driver.sign:")))
    }

    /**
     * recommend is 1 when code 1 finds the revision outdated and 0 for code 7; the current
     * activity is finished so back does not return to sign-in.
     */
    private fun openUpdateScreen(
        recommend: Int,
        response: VersionResponse?
    ) {
        startActivity(
            UpdateActivity.createIntent(
                requireContext(), recommend, response?.packageId, response?.whatIsNew
            )
        )
        requireActivity().finish()
    }

    /**
     * Country picker: ADJUST_PAN stops the layout from resizing under the keyboard, the drawer is
     * enabled and the search box gets focus.
     */
    private fun enterCountrySearchMode() {
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        setActivityTitle(getString(R.string.register_select_a_country))
        resetActivityState()
        UiUtils.slideFromBottom(countryView as ConstraintLayout)
        showKeyboardFor(search_src_text)
        setDrawerEnabled(true)
        UiUtils.invisible(phoneView)
        UiUtils.makeVisible(countryView)
        UiUtils.invisible(verifyView)
        signUpMenuItem?.isVisible = false
    }

    /**
     * Slides in from the left when coming back from the country list and from the right otherwise.
     * ADJUST_RESIZE is set last so the phone form shrinks to fit above the keyboard.
     */
    private fun enterPhoneMode() {
        setActivityTitle("")
        resetActivityState()
        showKeyboardFor(editPhone)
        setDrawerEnabled(false)
        if (countryView.visibility == View.VISIBLE) {
            UiUtils.slideFromLeft(phoneView as ConstraintLayout)
        } else {
            val context = context
            context?.let { UiUtils.slideFromRight(it, phoneView as ConstraintLayout) }
        }
        UiUtils.makeVisible(phoneView)
        UiUtils.invisible(countryView)
        UiUtils.invisible(verifyView)
        signUpMenuItem?.isVisible = presenter!!.isPromotionEnabled()
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    private fun enterVerifyMode() {
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        setActivityTitle("")
        resetActivityState()
        showKeyboardFor(edtCode)
        setDrawerEnabled(false)
        UiUtils.slideFromLeft(verifyView as ConstraintLayout)
        UiUtils.invisible(phoneView)
        UiUtils.invisible(countryView)
        UiUtils.makeVisible(verifyView)
        signUpMenuItem?.isVisible = false
        // Shows the number the code goes to, built from the country code and phone texts, e.g. "+1
        // 5551234567".
        tvPhone.text = java.lang.String.format(
            Locale.US,
            "%s %s",
            tvCountry.text.toString(),
            editPhone.text.toString()
        )
        // Verify stays disabled until the countdown finishes.
        setVerifyEnabled(false)

        // Cancelling first keeps a single timer writing to tvPickUpTime when this mode is entered
        // again.
        countDownTimer?.cancel()
        startResendCountdown()
        // The BROADCAST_SMS requirement limits delivery to senders that hold that permission.
        requireActivity().registerReceiver(
            smsReceiver,
            IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
            Manifest.permission.BROADCAST_SMS,
            null
        )
    }

    /**
     * Analytics errors are ignored so login still proceeds; the activity is finished after
     * MainActivity starts so back does not return here.
     */
    private fun navigateToMain() {
        try {
            Analytics.getInstance(activity).logEvent("Android - Login")
        } catch (ignored: Throwable) {
        }
        val activity = activity ?: return
        activity.startActivity(MainActivity.newIntent(activity))
        activity.finish()
    }

    /**
     * Applies the selected country to the code label, the flag, the phone watcher and the phone
     * input filter.
     */
    private fun applyCountry(country: Country) {
        tvCountry?.text = country.mCountryCodeStr
        tvFlag?.setBackgroundResource(country.getResId(requireContext()))
        countryCodeWatcher!!.setCountryCode(country.mCountryCodeStr)
        val filters =
            arrayOf<InputFilter>(CountryCodeInputFilter(country))
        editPhone?.filters = filters
        val phone = editPhone.text.toString()
        // Setting the existing text again passes it through the new filter and watcher, and the
        // cursor then moves to the end; a non-empty number also ticks the terms box.
        if (phone.length > 0) {
            cbTerm.isChecked = true
            editPhone.setText(phone)
            editPhone.setSelection(editPhone.text!!.length)
        }

        lvCountry?.setSelection(country.mNum)
        // For a registered fleet with no saved session, the fleet phone is filled in, sign-in
        // starts at once without a code, and notifications are turned off.
        if (presenter!!.isFleetRegistered() && !presenter!!.hasSavedSession()) {
            val info = presenter!!.getFleetInfoValues()
            val fleetPhone = info[0]
            editPhone.setText(fleetPhone ?: "")
            signIn(null)
            presenter!!.setNotificationsEnabled(false)
        }
    }

    /**
     * Reads the install referrer once through the Play referrer client; every branch of the
     * response handling ends the connection.
     */
    private fun fetchInstallReferrerSafe() {
        val context = activity ?: return
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response = client.installReferrer
                        val referrer = response.installReferrer
                        // Referrers containing utm_source are skipped and not saved.
                        if (referrer.contains("utm_source")) {
                            client.endConnection()
                            return
                        }
                        QUpReferrer.Companion.saveReferrer(context, referrer)
                        Log.e("SignInFragment", "referrer: $referrer")
                        presenter!!.tryReadReferrer(context)
                        client.endConnection()
                    }
                    // A Play Store without the referrer service sends the install broadcast, whose
                    // referrer QUpReferrer saved.
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED,
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        presenter!!.tryReadReferrer(context)
                        client.endConnection()
                    }
                    else -> client.endConnection()
                }
            }

            // No reconnect is attempted when the service drops.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    private fun setupSearchAndList() {
        search_src_text.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // The close button shows only while the query is non-empty, and every change,
            // including clearing, refilters the list.
            override fun onTextChanged(search: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val closeBtn = search_close_btn
                closeBtn.visibility =
                    if (search != null && search.isNotEmpty()) View.VISIBLE else View.GONE
                presenter!!.filterCountries(search.toString())
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        // Clearing the text fires onTextChanged above, which hides the button and resets the
        // filter.
        UiUtils.addOnClick(search_close_btn) { search_src_text.setText(null) }

        // A selected country goes to the presenter, whose selected-country LiveData then drives
        // applyCountry, and the search box is cleared.
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            val item =
                lvCountry.getItemAtPosition(position) as Country
            lvCountry.setSelection(item.mNum)
            presenter!!.selectCountry(item)
            search_src_text.setText(null)
        }
    }

    /**
     * Submit is consumed with no action because filtering already happens on each keystroke.
     */
    override fun onQueryTextSubmit(query: String) = true


    /**
     * Returns false so SearchView keeps its default handling.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val query = newText
        presenter!!.filterCountries(query)
        return false
    }

    override fun onClose(): Boolean {
        return false
    }

    /**
     * A completed code submits sign-in with that code directly.
     */
    override fun onVerificationCodeChanged(verificationCode: CharSequence) {
        signIn(verificationCode.toString())
    }

    override fun onVerificationCodeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * The verify button calls signIn with no code, then restarts the countdown and disables itself
     * again until the countdown ends.
     */
    private fun setupVerificationCode() {
        edtCode.setOnVerificationCodeChangedListener(this)
        UiUtils.addOnClick(btnContinueVerify) {
            signIn(null)
            startResendCountdown()
            setVerifyEnabled(false)
        }
    }

    /**
     * Sets the default terms text with link handling; loadTermsContent may replace it on resume.
     */
    private fun setupClickListeners() {
        setupInputWatchers()
        val termText: Spanned = HtmlCompat.fromHtml(
            getString(
                R.string.term_and_privacy_driver,
                "com.mivitra.applecabs.driver.terms:",
                "com.mivitra.applecabs.driver.privacy:"
            ),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        tvTerm.text =
            termText
        tvTerm.movementMethod =
            LinkMovementMethod.getInstance()
        UiUtils.addOnClick(tvFlag) { openCountryPicker() }
        UiUtils.addOnClick(
            btnContinue
        ) {
            confirmPhoneNumber()
        }
        // Continue starts disabled, and the watchers enable it once the inputs are valid.
        setContinueEnabled(false)

        UiUtils.addOnClick(tvForgotPassword) { handleForgotPassword() }
    }

    private fun setupInputWatchers() {
        // Listeners are attached once per view; later calls keep the existing ones.
        if (editPhone.getTag(R.id.editPhone) != null) {
            return
        }
        editPhone.setTag(R.id.editPhone, true)
        // Each watcher applies the same rule: terms checked, a non-blank phone or username, and a
        // non-blank password when one is required.
        UiUtils.addTextChangeListener(editUserName) {
            setContinueEnabled(
                cbTerm.isChecked
                        && this.isCredentialsValid()
                        && this.isPasswordValid()
            )
        }
        countryCodeWatcher = PhoneNumberWatcher {
            setContinueEnabled(
                cbTerm.isChecked
                        && this.isCredentialsValid()
                        && this.isPasswordValid()
            )
        }
        cbTerm
            .setOnCheckedChangeListener { _: CompoundButton?, checked: Boolean ->
                setContinueEnabled(
                    checked && this.isCredentialsValid() && this.isPasswordValid()
                )
            }
        UiUtils.addTextChangeListener(editPassword) {
            setContinueEnabled(
                cbTerm.isChecked
                        && this.isCredentialsValid()
                        && this.isPasswordValid()
            )
        }
        editPhone.addTextChangedListener(
            countryCodeWatcher
        )
        // The keyboard action becomes Send, labelled with the Continue text.
        editPhone.imeOptions = EditorInfo.IME_ACTION_SEND
        editPhone
            .setImeActionLabel(getString(R.string.txt_continue), EditorInfo.IME_ACTION_SEND)

    }

    /**
     * Phone mode asks the user to confirm "(code)number" before signing in, while username mode
     * signs in at once.
     */
    private fun confirmPhoneNumber() {
        if (!isUserNameMode) {
            val activity = activity ?: return
            val title = java.lang.String.format(
                getString(R.string.register_confirm_phone_number),
                "(" + tvCountry!!
                    .text.toString() + ")" + editPhone.text
            )
            UiUtils.showConfirmMessageResTwo(
                activity,
                title,
                R.string.no,
                R.string.yes
            ) {
                signIn(null)
            }
        } else {
            signIn(null)
        }
    }

    private fun openCountryPicker() {
        presenter!!.showFleetCheckStep()
    }

    private fun submitVerificationCode() {
        signIn(edtCode.text.toString())
    }

    /**
     * Does nothing when detached. verificationCode is null on the phone, username and retry paths,
     * and carries the entered code from the code view.
     */
    fun signIn(verificationCode: String?) {
        val activity = activity ?: return
        val token: String? = if (DeviceUtils.isGooglePlayAvailable(activity)) {
            try {
                // Token lookup errors are printed and treated as having no token.
                FirebaseInstanceId.getInstance().token
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // Fall back to the device id when no push token is available
        val pushToken = if (TextUtils.isEmpty(token)) DeviceUtils.getDeviceIdOrAndroidId(activity) else token
        // The device id goes in its own argument and also serves as the push token when no token
        // exists.
        presenter!!.verifyAndSignIn(
            editPhone.text.toString(),
            DeviceUtils.getDeviceIdOrAndroidId(activity),
            pushToken!!,
            verificationCode,
            editPassword.text.toString(),
            editUserName.text.toString(),
            context!!
        )
    }

    /**
     * Event-bus entry point: a version response passes both its returnCode and the response
     * itself, which codes 1, 7 and 10 read.
     */
    @Subscribe
    fun onResponseEvent(response: VersionResponse) {
        handleReturnCode(response.returnCode, response)
    }

    /**
     * Takes the first digit run that is exactly four characters long; for example "Code 1234,
     * valid 10 min" yields 1234, while "12345" is skipped. A leading minus counts toward the
     * length.
     */
    fun extractOtpFromSms(sms: String) {
        val pattern = Pattern.compile("-?\\d+")
        val matcher = pattern.matcher(sms)
        while (matcher.find()) {
            if (matcher.group().length == 4) {
                edtCode
                    .setText(matcher.group())
                break
            }
        }
    }

    /**
     * Input that is blank after trimming counts as missing; for example "   " is invalid.
     */
    private fun isCredentialsValid(): Boolean {
        return if (isUserNameMode) {
            editUserName
                .text!!
                .trim().length > 0
        } else {
            editPhone
                .text!!
                .trim().length > 0
        }
    }

    /**
     * When no password is required this passes whatever the field holds.
     */
    private fun isPasswordValid(): Boolean {
        return if (usePassword) {
            editPassword
                .text!!
                .trim().length > 0
        } else true
    }

    /**
     * A null or empty phone leaves the field untouched; otherwise it fills the field, ticks terms
     * and puts the cursor at the end.
     */
    private fun fillPhone(values: Array<String?>) {
        val phone = values[0]
        if (phone != null && phone.isNotEmpty()) {
            cbTerm.isChecked = true
            editPhone.setText(phone)
            editPhone.setSelection(phone.length)
        }
    }

    /**
     * Receives presenter.getAccessToken() from refreshViewState and follows the same fill rule as
     * fillPhone.
     */
    private fun fillUserName(fleetInfo: String?) {
        if (fleetInfo != null && fleetInfo.isNotEmpty()) {
            cbTerm.isChecked = true
            editUserName.setText(fleetInfo)
            editUserName.setSelection(fleetInfo.length)
        }
    }

    /**
     * Maps server codes to the UI: 1 success, 2 code step, 3 bad code, 4 not registered, 5 bad
     * phone, 6 maintenance, 7 forced update, 8 inactive account, 9 password needed, 10 server
     * text, 11 and 18 wrong credentials, 12 inactive fleet, 14 resubmit the typed code, 16 auth
     * mode changed. Null and any other value offer a retry.
     */
    private fun handleReturnCode(
        returnCode: Int?,
        response: VersionResponse? = null
    ) {
        // Loading is hidden first for every code, and code 1 shows it again while it moves on.
        presenter!!.hideLoading()
        when (returnCode) {
            1 -> {
                presenter!!.showLoading()
                // Code 1 reads response and its currentRev with !!. When that revision is older
                // than the fixed minimum and the presenter reports no support, the update screen
                // opens with recommend 1 instead of logging in.
                if (CurrencyHelper.isVersionOutdated(response!!.currentRev!!, "4.6.4700")
                    && !presenter!!.isSupported()) {
                    openUpdateScreen(1, response)
                    return
                }
                // Clears the stored referrer before entering the main screen.
                QUpReferrer.Companion.saveReferrer(requireContext(), null)
                navigateToMain()
            }

            2 -> {
                presenter!!.showCodeStep()
            }

            3 -> {
                showInvalidOtpError()
            }

            4 -> {
                showNotRegisteredError()
            }

            5 -> {
                showInvalidPhoneError()
            }

            6 -> {
                showServerMaintenanceError()
            }

            7 -> {
                openUpdateScreen(0, response)
            }

            8 -> {
                showAccountInactiveError()
            }

            // Only makes the field visible; usePassword, which governs validation, stays as it
            // was.
            9 -> {
                showPasswordField()
            }

            10 -> {
                val msg = response?.msg
                if (msg != null) {
                    showErrorMessage(msg)
                }
            }

            18, 11 -> {
                showWrongCredentialsError()
            }

            12 -> {
                showFleetInactiveError()
            }

            14 -> {
                // Resubmits the code currently in edtCode.
                submitVerificationCode()
            }

            16 -> {
                showAuthModeChanged()
            }

            else -> {
                showConnectionErrorRetry()
            }
        }
    }

    private fun showErrorMessage(messages: String) {
        val activity = activity ?: return
        UiUtils.showToastText(activity, messages, false)
    }

    private fun showInvalidPhoneError() {
        val activity = activity ?: return
        UiUtils.showToastRes(activity, R.string.error_phone_number_invalid, true)
    }

    private fun showInvalidOtpError() {
        val activity = activity ?: return
        UiUtils.showToastRes(activity, R.string.error_invalid_otp, false)
    }

    private fun showServerMaintenanceError() {
        val activity = activity ?: return
        UiUtils.showToastRes(activity, R.string.error_server_maintenance, false)
    }

    private fun showAccountInactiveError() {
        val activity = activity ?: return
        UiUtils.showToastRes(activity, R.string.error_account_inactive, false)
    }

    /**
     * The outcome depends on mode. Username mode shows a toast. Phone mode without a password
     * enables location on the presenter, redraws and reports the auth mode change. Phone mode with
     * a password shows a message.
     */
    private fun showWrongCredentialsError() {
        if (isUserNameMode) {
            val activity = activity ?: return
            UiUtils.showToastRes(activity, R.string.password_of_username_incorrect, false)
        } else if (!usePassword) {
            presenter!!.setLocationEnabled(true)
            refreshViewState()
            val activity = activity ?: return
            UiUtils.showMessageRes(activity, R.string.auth_mode_changed)
        } else {
            val activity = activity ?: return
            UiUtils.showMessageRes(activity, R.string.error_phone_or_password_incorrect)
        }
    }

    private fun showFleetInactiveError() {
        val activity = activity ?: return
        UiUtils.showToastRes(activity, R.string.error_fleet_inactive, false)
    }

    /**
     * With promotion enabled, the dialog offers sign-up; otherwise a toast is shown.
     */
    private fun showNotRegisteredError() {
        if (presenter!!.isPromotionEnabled()) {
            val activity = activity ?: return
            UiUtils.showConfirmRes(
                activity,
                R.string.error_not_registered,
                R.string.cancel,
                R.string.sign_up
            ) {
                openSignUp()
            }
        } else {
            val activity = activity ?: return
            UiUtils.showToastRes(activity, R.string.error_not_operation, false)
        }
    }

    /**
     * Retry resubmits without a code.
     */
    private fun showConnectionErrorRetry() {
        val activity = activity ?: return
        UiUtils.showConfirmRes(
            activity,
            R.string.error_connection,
            R.string.cancel,
            R.string.try_again
        ) {
            signIn(null)
        }
    }

    private fun showAuthModeChanged() {
        val act = activity ?: return
        UiUtils.showConfirmYesOnly(
            act,
            R.string.auth_mode_changed
        ) {
            refreshWithLocation()
        }

    }

    /**
     * Requests a location and then rechecks fleet info; the isAdded check keeps requireContext and
     * viewLifecycleOwner from being used after the fragment is detached.
     */
    private fun refreshWithLocation() {
        requestLocation { location ->
            if (!isAdded) {
                return@requestLocation
            }

            presenter!!.checkFleetInfo(requireContext(), location).observe(viewLifecycleOwner, Observer { info
                ->
                if (info != null) {
                    refreshViewState()
                } else {
                    showConnectionErrorRetry()
                }
            })
        }
    }

    /**
     * Custom terms apply when contentFrom is "customized" in any letter case; any other value uses
     * the built-in links.
     */
    private fun loadTermsContent() {
        val configuration: UsagePolicy = presenter!!.getConfig()
        if (configuration.contentFrom.equals("customized", ignoreCase = true)) {
            showCustomizedTerms(configuration)
        } else {
            showTermsText()
        }
    }

    private fun showTermsText() {
        val termText: Spanned = HtmlCompat.fromHtml(
            getString(
                R.string.term_and_privacy_driver,
                "com.mivitra.applecabs.driver.terms:",
                "com.mivitra.applecabs.driver.privacy:"
            ),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        tvTerm.text = termText
        tvTerm.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showCustomizedTerms(configuration: UsagePolicy) {
        // Both custom texts must be non-empty, otherwise the default terms are used.
        if (configuration.termOfUse.length > 0 && configuration.policy.length > 0) {
            val termText: Spanned =
                Html.fromHtml(
                    getString(
                        R.string.term_and_privacy_driver,
                        configuration.termOfUse,
                        configuration.policy
                    )
                )
            tvTerm.text = termText
            tvTerm.movementMethod = LinkMovementMethod.getInstance()
        } else {
            showTermsText()
        }
    }

    private fun hidePasswordField() {
        UiUtils.gone(editPassword)
        UiUtils.gone(viewLinePassword)
    }

    private fun hideUserNameField() {
        UiUtils.gone(editUserName)
        UiUtils.gone(viewLineUserName)
    }

    private fun showUserNameField() {
        UiUtils.makeVisible(editUserName)
        UiUtils.makeVisible(viewLineUserName)
    }

    private fun showPasswordField() {
        UiUtils.makeVisible(editPassword)
        UiUtils.makeVisible(viewLinePassword)
    }

    private fun setContinueEnabled(enabled: Boolean) {
        btnContinue.isEnabled = enabled
    }

    /**
     * Toggles the drawer along with the verify button.
     */
    private fun setVerifyEnabled(enabled: Boolean) {
        setDrawerEnabled(enabled)
        btnContinueVerify.isEnabled = enabled
    }

    /**
     * Recomputes the mode flags from the presenter, shows the matching fields, pre-fills the
     * username from the access token, makes sure the watchers exist and re-evaluates Continue. It
     * runs on view creation, on resume and after auth-mode changes.
     */
    private fun refreshViewState() {
        isUserNameMode = presenter!!.getRegistrationType() == 1
        usePassword = presenter!!.hasSavedSession()
        if (isUserNameMode) {
            hidePhoneFields()
            showUserNameField()
            tvDescription.text = getString(R.string.register_welcome_username)
        } else {
            tvDescription.text = getString(R.string.register_welcome_2)
            showPhoneFields()
            hideUserNameField()
        }

        if (usePassword) {
            showPasswordField()
            showForgotPasswordLink()
        } else {
            hidePasswordField()
            hideForgotPassword()
        }
        fillUserName(presenter!!.getAccessToken())
        setupInputWatchers()
        val isEnabled = cbTerm.isChecked
                && this.isCredentialsValid()
                && this.isPasswordValid()
        setContinueEnabled(isEnabled)
    }

    private fun showPhoneFields() {
        UiUtils.makeVisible(tvFlag)
        UiUtils.makeVisible(tvCountry)
        UiUtils.makeVisible(editPhone)
        UiUtils.makeVisible(viewLineFlag)
        UiUtils.makeVisible(viewLinePhone)
    }

    /**
     * Phone fields become invisible rather than gone, so they keep their layout space in username
     * mode.
     */
    private fun hidePhoneFields() {
        UiUtils.invisible(tvFlag)
        UiUtils.invisible(tvCountry)
        UiUtils.invisible(editPhone)
        UiUtils.invisible(viewLineFlag)
        UiUtils.invisible(viewLinePhone)
    }

    private fun showForgotPasswordLink() {
        UiUtils.makeVisible(tvForgotPassword)
    }

    private fun hideForgotPassword() {
        UiUtils.gone(tvForgotPassword)
    }

    /**
     * A 30-second countdown that ticks every second; for example, 29999 ms left shows 29. When it
     * finishes, verify is re-enabled and 0 is shown.
     */
    private fun startResendCountdown() {
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val timeInSeconds = millisUntilFinished / 1000
                tvPickUpTime?.text = java.lang.String.valueOf(timeInSeconds)
            }

            override fun onFinish() {
                setVerifyEnabled(true)
                tvPickUpTime.text = "0"
            }
        }.start()
    }

    /**
     * A reset is offered only in phone mode with terms accepted; otherwise the user is told to
     * contact the operator. An empty phone gets its own message.
     */
    private fun handleForgotPassword() {
        if (!isUserNameMode && presenter!!.isTermsAccepted()) {
            val phoneValue: Editable? =
                editPhone.text
            if (phoneValue != null && !phoneValue.isEmpty()) {
                val activity = activity
                if (activity != null) {
                    UiUtils.showConfirmMessage(
                        activity,
                        R.string.confirm_send_forgot
                    ) {
                        // Stored as country code plus trimmed phone, e.g. "+1" and "5551234567"
                        // give "+15551234567", while the API receives the raw phone text.
                        forgotPasswordPhone = java.lang.String.format(
                            "%s%s",
                            tvCountry.text.trim(),
                            editPhone.text!!.trim()
                        )
                        presenter!!.callApiResetPassword(editPhone.text.toString())
                    }
                }
                return
            }
            val activity = activity
            if (activity != null) {
                UiUtils.showMessageRes(
                    activity,
                    R.string.error_no_phone_forgot_password
                )
            }
        } else {
            val activity = activity
            if (activity != null) {
                UiUtils.showMessageRes(
                    activity,
                    R.string.contact_operator
                )
            }
        }
    }

    /** Limits US numbers to ten digits and keeps the rest of the input as typed. */
    class CountryCodeInputFilter(private val country: Country) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // For US, if the existing text without spaces or dashes is longer than 9 characters, a
            // single typed character is dropped: "555-123-4567" has 10 digits, so typing 8 returns
            // "".
            var phone = source
            if (country.mCountryISO.equals("US", ignoreCase = true)) {
                val destString = dest.toString().replace(" ", "").replace("-", "")
                val text = destString.trim { it <= ' ' }
                if (text.length > 9 && end == 1) {
                    phone = ""
                }
            }
            // Past the first position, input that contains a non-digit returns source unchanged,
            // before the US result is applied.
            for (i in start until end) {
                val codeString = source[i].toString()
                if (dstart > 0 && !Character.isDigit(codeString[0])) {
                    return source
                }
            }
            return phone
        }
    }

    /**
     * Replaces the positive button's click after the dialog shows, so the passcode is checked
     * before the dialog is cancelled; the dialog is cancelled whether or not the code matches.
     */
    class PasscodeDialogListener(
        private val owner: SignInFragment,
        private val dialog: AlertDialog,
        private val passcodeInput: EditText,
        private val hostActivity: Activity
    ) :
        DialogInterface.OnShowListener {
        override fun onShow(shownDialog: DialogInterface) {
            val cb = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            UiUtils.addOnClick(cb) {
                val passCode = passcodeInput.getText().toString()
                // Opens the server screen only when the input parses to the fixed passcode.
                if (!TextUtils.isEmpty(passCode) && passCode.toIntOrNull() == 7620) {
                    owner.startActivity(
                        Intent(
                            hostActivity,
                            ServerActivity::class.java
                        )
                    )
                }
                shownDialog.cancel()
            }
        }
    }

    // Asks for a passcode before opening the server selection screen
    private fun showPasscodeDialog() {
        val activity = activity ?: return
        val layoutInflater = this.layoutInflater
        val dialogView: View =
            layoutInflater.inflate(R.layout.dialog_passcode, null as ViewGroup?, false)
        val passcodeInput: EditText =
            dialogView.findViewById<View>(R.id.edtPassCode) as EditText
        val builder: AlertDialog.Builder = UiUtils.getBuilder(activity)
        builder.setView(dialogView)
        // Both listeners are null here; the positive click is attached in PasscodeDialogListener
        // once the dialog shows, because getButton returns the button only after show.
        builder.setPositiveButton(R.string.yes, null)
        builder.setNegativeButton(R.string.no, null)
        val dialog: AlertDialog = builder.create()
        dialog.setOnShowListener(PasscodeDialogListener(this, dialog, passcodeInput, activity))
        dialog.show()
    }

    /**
     * Asks for READ_PHONE_STATE only when DeviceUtils reports it is still needed; otherwise no
     * request is made.
     */
    private fun requestPhoneStatePermission() {
        val context = requireContext()
        val permissions = ArrayList<String>()
        if (DeviceUtils.needsPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (permissions.isNotEmpty()) {
            this.requestPermissions(permissions.toTypedArray(), PERMISSIONS_REQUEST_PHONE_STATE)
        }
    }
}
