/*
 * Shows and edits a driver's payout bank details in a form whose visible and required fields come
 * from payout settings supplied by the view model. Three observed streams feed it. Wallet data
 * decides which fields show and which are required. The account answer fills the form and sets the
 * menu items. Upload and update results drive the save. Saving first uploads any picked or cleared
 * document, may then create a Stripe account token, and sends every field through
 * updateBankingInfo. A successful save finishes the activity with a result. Menu items can be null
 * until the menu is built, so each use of them is null-safe.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mivitra.applecabs.driver.R
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import unnamed.PayoutProfileResponse.PayoutSettings

/**
 * Every presenter use below is forced with !!, so the presenter must be non-null by onViewCreated
 * and for as long as observers and menu clicks can fire.
 */
class BankingInfoFragment @Inject constructor() : AppFragment<BankingInfoViewModel>() {

  companion object {
    /**
     * Request codes given to startActivityForResult by the two pickers and matched in
     * onActivityResult. handlePickedFile compares against their literal values 0 and 1, so these
     * numbers must not change on their own.
     */
    const val REQUEST_FILE_CODE = 0
    const val REQUEST_ADDL_FILE_CODE = 1
  }

  /**
   * These stay null until onCreateOptionsMenu runs. Every later use goes through ?., so visibility
   * or enabled changes made before then are dropped unless replayed through answerBeforeMenu.
   */
  private var saveMenuItem: MenuItem? = null
  private var editMenuItem: MenuItem? = null
  private var deleteMenuItem: MenuItem? = null
  /** The account's answer when it came before the menu was built: bound again once the menu is. */
  private var answerBeforeMenu: WithdrawalResponse? = null
  /**
   * Payout settings from walletData: per-field flags for required and hidden fields, plus the
   * optional bank list. While this is null, updateSaveStateInternal and refreshFormLayoutInternal
   * return at once.
   */
  private var bankInfo: PayoutSettings? = null
  /**
   * Read once in onViewCreated. Its allowDrvUpdateBanking flag gates the edit, save and delete
   * items and whether fields start enabled, and it counts as false when this is null.
   */
  private var driverConfig: BankingSetting? = null
  /**
   * True when the company name from the presenter is in the European country code list. It
   * relabels the account number as IBAN and hides the branch field.
   */
  private var useIban: Boolean = false
  /**
   * Base64 JPEG of the picked main document, or the marker set by toggleDocument when the document
   * is cleared. Save takes the upload path whenever this or the additional value is non-empty.
   */
  private var documentBase64: String? = ""
  /**
   * Same as documentBase64 for the additional document. processUpload receives both together.
   */
  private var addlDocumentBase64: String? = ""
  /**
   * Set to the stored account's legal token by fillFromBankInfo, and replaced by the id of a newly
   * created Stripe token. It is passed to updateBankingInfo on both submit paths.
   */
  private var stripeTokenId: String? = ""
  /**
   * The full SSN and account number, kept aside while the fields show masked text. actionEdit
   * writes them back so editing starts from the real values.
   */
  private var ssnValue: String? = ""
  private var bankNumberFull: String? = ""
  /**
   * Gateway name read in onViewCreated. MOLPay shows the NRIC, email and phone fields and changes
   * the branch hint.
   */
  private var paymentGateway: String? = ""
  /**
   * File ids returned by the upload step. The uploadResult observer sets them just before it
   * submits.
   */
  private var documentFileId: String? = ""
  private var addlDocumentFileId: String? = ""

  override val layoutResId get() = R.layout.banking_info_frag

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // Only successful picks are handled. A cancelled chooser leaves the form and the Base64 fields
    // as they were.
    super.onActivityResult(
      requestCode,
      resultCode,
      data
    )
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_FILE_CODE)
        handlePickedFile(
          data,
          REQUEST_FILE_CODE
        )
      if (requestCode == REQUEST_ADDL_FILE_CODE)
        handlePickedFile(
          data,
          REQUEST_ADDL_FILE_CODE
        )
    }
  }

  override fun onCreateOptionsMenu(
    menu: Menu,
    inflater: MenuInflater
  ) {
    inflater.inflate(
      R.menu.action_save_edit,
      menu
    )
    // Items are looked up after inflating. Delete starts hidden, and only bindBankInfoInternal
    // shows it, for a verified account the config lets the driver change.
    saveMenuItem = menu.findItem(R.id.actionSave)
    editMenuItem = menu.findItem(R.id.actionEdit)
    deleteMenuItem = menu.findItem(R.id.actionDelete)
    deleteMenuItem?.isVisible = false
    super.onCreateOptionsMenu(
      menu,
      inflater
    )
    // Replays an account answer that arrived before the menu existed. The field is cleared first,
    // and because deleteMenuItem is now set, the bind call does not store the answer again.
    answerBeforeMenu?.let { answerBeforeMenu = null; bindBankInfoInternal(it) }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Edit mode unlocks the fields and swaps Edit for Save. Document controls come back unless
      // settings hide them.
      R.id.actionEdit -> {
        updateSaveStateInternal()
        setFieldsEnabled(true)
        editMenuItem?.isVisible = false
        saveMenuItem?.isVisible = true
        // Main document controls reappear only when settings exist and do not hide the document.
        // With bankInfo null nothing is shown here.
        bankInfo?.let { db ->
          if (db.hideVerificationDocument.not()) {
            requireView().findViewById<TextInputLayout>(R.id.tilDocument).makeVisible()
            requireView().findViewById<ImageView>(R.id.imvUploadDocument).makeVisible()
            requireView().findViewById<ImageView>(R.id.imvDocumentDetail).makeVisible()
            requireView().findViewById<View>(R.id.viewLine2).makeVisible()
          }
        }
        // The additional document controls need the flag to be exactly true; null counts as false.
        if (bankInfo?.additionalDocument == true) {
          requireView().findViewById<TextInputLayout>(R.id.tilAddlDocument).makeVisible()
          requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument).makeVisible()
          requireView().findViewById<ImageView>(R.id.imvAddlDocumentDetail).makeVisible()
          requireView().findViewById<View>(R.id.viewLine).makeVisible()
        }
        // Writes the full account number and SSN over the masked text, so a save after editing
        // sends the real values and not the masks.
        requireView().findViewById<EditText>(R.id.edtAccNumber).setText(bankNumberFull)
        requireView().findViewById<EditText>(R.id.edtSSN).setText(ssnValue)
        requireView().findViewById<TextView>(R.id.tvStatus).gone()
      }

      R.id.actionSave -> {
        // With no picked or cleared document, the fields are sent at once. Otherwise processUpload
        // runs first, and the uploadResult observer sends the fields once file ids arrive.
        if (documentBase64.isNullOrEmpty() && addlDocumentBase64.isNullOrEmpty()) {
          submitBankInfoInternal()
        } else {
          presenter!!.processUpload(documentBase64, addlDocumentBase64)
        }
      }
      R.id.actionDelete -> {
        activity?.let {
          // Removal runs only after the user confirms. The removeResult observer then finishes the
          // activity.
          UiUtils.showConfirmYesOnly(it, R.string.confirm_remove_bank_info) {
            presenter!!.removeBankingInfo()
          }
        }
      }
    }
    // All three items fall through to the superclass result, so this method never reports a click
    // as handled by itself.
    return super.onOptionsItemSelected(item)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(
      view,
      savedInstanceState
    )
    // The options menu is requested here, but onCreateOptionsMenu runs later, so account answers
    // that arrive first are parked in answerBeforeMenu.
    setHasOptionsMenu(true)
    setActivityTitle(getString(R.string.banking_information))
    schedule { bindClickListenersInternal() }
    // Settings and the IBAN choice are read before any observer is attached, because
    // bindBankInfoInternal and refreshFormLayoutInternal depend on driverConfig and useIban.
    driverConfig = presenter!!.getBankingSettings()
    useIban = CountryHelper.europeCountryCodes.contains(presenter!!.getCompanyName())
    schedule { addTextWatchersInternal() }

    val lifeOwner = viewLifecycleOwner
    // Account answers fill the form and set the menu state. An answer without a response hides the
    // whole form.
    presenter!!.bankingInfoData.observe(
      lifeOwner,
      Observer { bindBankInfoInternal(it) }
    )
    // Each new settings value replaces bankInfo, then lays out the form again and recomputes Save.
    presenter!!.walletData.observe(
      lifeOwner,
      Observer { wd ->
        wd?.let {
          bankInfo = it.response
          refreshFormLayoutInternal()
        }
      }
    )
    // Server answer to updateBankingInfo. Only non-null values reach handleSaveResult.
    presenter!!.updateResult.observe(
      lifeOwner,
      Observer { re ->
        re?.let { handleSaveResult(it) }
      }
    )
    // Any non-null removal result finishes the activity. No result intent is set on this path.
    presenter!!.removeResult.observe(
      lifeOwner,
      Observer { o1 ->
        o1?.let { activity?.finish() }
      }
    )
    // Upload finished: the returned file ids are stored and the form is submitted, which completes
    // the two-step save that actionSave started.
    presenter!!.uploadResult.observe(
      lifeOwner,
      Observer { ue ->
        ue?.let {
          documentFileId = it.documentFileId
          addlDocumentFileId = it.addlDocumentFileId
          submitBankInfoInternal()
        }
      }
    )
    paymentGateway = presenter!!.paymentGateway
    // MOLPay shows the NRIC, email and phone fields. Other gateways hide them here, but
    // refreshFormLayoutInternal shows each one again when its settings flag is set.
    if ("MOLPay".equals(
        paymentGateway,
        ignoreCase = true
      )
    ) {
      requireView().findViewById<TextInputLayout>(R.id.tilNRIC).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilEmail).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilPhone).makeVisible()
    } else {
      requireView().findViewById<TextInputLayout>(R.id.tilNRIC).gone()
      requireView().findViewById<TextInputLayout>(R.id.tilEmail).gone()
      requireView().findViewById<TextInputLayout>(R.id.tilPhone).gone()
    }
  }

  /**
   * Each typed field recomputes Save on every change. Birth date and the two document fields have
   * no watcher. Their setters (the date picker, handlePickedFile and the toggles) call
   * updateSaveStateInternal directly.
   */
  private fun addTextWatchersInternal() {
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtBankName)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtAccName)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtBranchName)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtAccNumber)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtSSN)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtAddress)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtZipCode)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtState)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtCity)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtCheckNumber)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtNRIC)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtPhone)) {
      updateSaveStateInternal()
    }
    UiUtils.addTextChangeListener(requireView().findViewById(R.id.edtEmail)) {
      updateSaveStateInternal()
    }
  }

  private fun bindBankInfoInternal(eb: WithdrawalResponse?) {
    // A missing answer or response pauses the presenter, hides the form's parent layout and stops
    // before touching the menu.
    eb?.response ?: run {
      pausePresenter()
      requireView().findViewById<ConstraintLayout>(R.id.llParent).gone()
      return
    }
    // If the menu is not built yet, the answer is kept so onCreateOptionsMenu can bind it again
    // and apply the item visibility that the null items skip now.
    if (deleteMenuItem == null) answerBeforeMenu = eb
    val isVerified = eb.response?.isVerified ?: false
    val db = eb.response?.bankInfo
    // A stored bank number means an account exists. Fields lock, the status label turns green for
    // verified or red for not verified, and the form is filled from the account.
    if (db != null && db.bankNumber.isNullOrEmpty().not()) {
      setFieldsEnabled(false)
      if (isVerified) {
        editMenuItem?.isVisible = false
        saveMenuItem?.isVisible = false
        requireView().findViewById<TextView>(R.id.tvStatus).run {
          text = getString(R.string.verified)
          setTextColor(
            ContextCompat.getColor(
              requireActivity(),
              R.color.green_book
            )
          )
        }
        // A verified account can only be deleted and an unverified one only edited. Each option
        // needs allowDrvUpdateBanking.
        deleteMenuItem?.isVisible = driverConfig?.allowDrvUpdateBanking ?: false
      } else {
        editMenuItem?.isVisible = driverConfig?.allowDrvUpdateBanking ?: false
        saveMenuItem?.isVisible = false
        requireView().findViewById<TextView>(R.id.tvStatus).run {
          text = getString(R.string.not_verified)
          setTextColor(
            ContextCompat.getColor(
              requireActivity(),
              R.color.red_drop
            )
          )
        }
      }
      requireView().findViewById<TextView>(R.id.tvStatus).makeVisible()
      fillFromBankInfo(db)
    } else {
      // No account yet: the status is hidden, Save and field editing follow allowDrvUpdateBanking,
      // and fields are prefilled from the profile.
      requireView().findViewById<TextView>(R.id.tvStatus).gone()
      editMenuItem?.isVisible = false
      saveMenuItem?.isVisible = driverConfig?.allowDrvUpdateBanking ?: false
      setFieldsEnabled(driverConfig?.allowDrvUpdateBanking ?: false)
      fillFromProfile()
    }

    val gateway = presenter?.gateway
    // The status label is kept only for the Stripe gateway. A null gateway hides it too, because
    // the comparison must be exactly true.
    if (gateway?.equals(
        "Stripe",
        ignoreCase = true
      ) != true
    ) {
      requireView().findViewById<TextView>(R.id.tvStatus).gone()
    }
  }

  private fun setFieldsEnabled(enabled: Boolean) {
    requireView().findViewById<EditText>(R.id.edtBankName).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtAccNumber).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtCheckNumber).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtSSN).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtState).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtZipCode).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtAddress).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtCity).isEnabled = enabled
    // Birth date is switched through isClickable, not isEnabled. Its value comes from the date
    // picker opened on click.
    requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).isClickable = enabled
    requireView().findViewById<TextInputEditText>(R.id.edtDocument).isEnabled = enabled
    requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtAccName).isEnabled = enabled
    requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName).isEnabled =
      enabled
    requireView().findViewById<EditText>(R.id.edtNRIC).isEnabled = enabled
    requireView().findViewById<EditText>(R.id.edtEmail).isEnabled = enabled
    requireView().findViewById<TextInputEditText>(R.id.edtPhone).isEnabled = enabled
    // Document upload and info icons show only when fields are enabled and settings exist that do
    // not hide the document.
    if (!enabled || bankInfo == null || bankInfo?.hideVerificationDocument == true) {
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine2).gone()
    } else {
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).makeVisible()
      requireView().findViewById<ImageView>(R.id.imvDocumentDetail).makeVisible()
      requireView().findViewById<View>(R.id.viewLine2).makeVisible()
    }
  }

  /**
   * Works out a display name and shows it with a trash icon. It then decodes the picked image and
   * stores it as Base64 in the field that requestCode selects.
   */
  private fun handlePickedFile(
    data: Intent?,
    requestCode: Int
  ) {
    // A null intent, or one without a data Uri, returns with nothing changed.
    val uri = data ?: return
    var filename = ""
    uri.data?.also {
      var b: Bitmap? = null
      if (it.scheme == "content") {
        // For content Uris the name comes from the provider's DISPLAY_NAME column in the first
        // row. use closes the cursor.
        val cursor = requireActivity().contentResolver.query(
          it,
          null,
          null,
          null,
          null
        )
        cursor?.use { c ->
          if (c.moveToFirst()) {
            filename = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
          }
        }
      }
      // Without a display name, the Uri path after its first slash is used; for example /a/b.jpg
      // becomes a/b.jpg. A null path ends the method before anything is shown.
      if (filename.isEmpty()) {
        filename = it.path ?: return
        val cut = filename.indexOf("/")
        if (cut != -1) {
          filename = filename.substring(cut + 1)
        }
      }

      // Name and trash icon are set before decoding. If decoding fails below, the name stays and
      // that Base64 field keeps its earlier value.
      if (requestCode == 0) {
        requireView().findViewById<TextInputEditText>(R.id.edtDocument).setText(filename)
        requireView().findViewById<ImageView>(R.id.imvUploadDocument)
          .setImageResource(R.drawable.ic_trash_red)
        updateSaveStateInternal()
      }
      if (requestCode == 1) {
        requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).setText(filename)
        requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument)
          .setImageResource(R.drawable.ic_trash_red)
        updateSaveStateInternal()
      }
      val stream: ByteArrayOutputStream
      try {
        // Any picked file is read as a bitmap. An IOException is printed and leaves b null, so
        // nothing is encoded.
        b = MediaStore.Images.Media.getBitmap(
          requireActivity().contentResolver,
          it
        )
      } catch (e: IOException) {
        e.printStackTrace()
      }
      if (b != null) {
        stream = ByteArrayOutputStream()
        // The image is re-encoded as JPEG at quality 50 whatever its source format, then Base64
        // with DEFAULT flags, which wrap long output into lines.
        b.compress(
          Bitmap.CompressFormat.JPEG,
          50,
          stream
        )
        val bytes = stream.toByteArray()

        // Only the field for this request code is replaced. The other document's value is left as
        // it was.
        if (requestCode == 0) {
          documentBase64 = Base64.encodeToString(
            bytes,
            Base64.DEFAULT
          )
        }

        if (requestCode == 1) {
          addlDocumentBase64 = Base64.encodeToString(
            bytes,
            Base64.DEFAULT
          )
        }
      }
    }
  }

  private fun handleSaveResult(re: SuggestedTripsResponse) {
    // A returnCode other than 200 shows the message mapped from that code. A server message, when
    // present, is appended in parentheses.
    if (re.returnCode != 200) {
      if (re.response?.message == null)
        UiUtils.showToastRes(activity!!, ErrorCodes.getErrorMessageRes(re.returnCode), false)
      else {
        UiUtils.showToastText(
          activity!!,
          getString(ErrorCodes.getErrorMessageRes(re.returnCode)) + " (" + re.response?.message + ")",
          false
        )
      }
    } else {
      // On success the presenter is told first. The activity returns RESULT_OK only after the user
      // dismisses the message.
      presenter!!.submitBankingInfo()
      activity?.let {
        UiUtils.showMessageResWithListener(it, R.string.save_bank_success) {
          val data = Intent()
          // The result carries the server's verification flag plus the account name and number as
          // they read in the form at that moment.
          data.putExtra(
            "isBankVerified",
            re.response!!.isBankVerified
          )
          data.putExtra(
            "accName",
            requireView().findViewById<EditText>(R.id.edtAccName).text.toString()
          )
          data.putExtra(
            "accNumber",
            requireView().findViewById<EditText>(R.id.edtAccNumber).text.toString()
          )
          activity?.setResult(
            Activity.RESULT_OK,
            data
          )
          activity?.finish()
        }
      }
    }
  }

  /**
   * Prefills a form with no stored account. Email and formatted phone come from the banking
   * account. Address, birth date, city, state, zip and driver id come from fleet settings. Blank
   * values leave a field untouched.
   */
  private fun fillFromProfile() {
    val si = presenter!!.getFleetSettings()
    val psl = presenter!!.bankingAccount
    psl?.let {
      if (it.email.isNullOrEmpty().not()) {
        requireView().findViewById<EditText>(R.id.edtEmail).setText(it.email)
      }
      it.phoneFormat?.let { pf ->
        requireView().findViewById<TextInputEditText>(R.id.edtPhone).setText(pf.full)
      }
    }
    si?.let {
      if (it.bankAddress.isNullOrEmpty().not()) {
        requireView().findViewById<EditText>(R.id.edtAddress).setText(it.bankAddress)
      }
      if (it.dateOfBirth.isNullOrEmpty().not()) {
        requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).setText(it.dateOfBirth)
        requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).isClickable = true
        requireView().findViewById<TextInputLayout>(R.id.tilBirthDate).isClickable = true
      }
      if (it.bankCity.isNullOrEmpty().not()) {
        requireView().findViewById<EditText>(R.id.edtCity).setText(it.bankCity)
      }
      if (it.bankState.isNullOrEmpty().not()) {
        requireView().findViewById<EditText>(R.id.edtState).setText(it.bankState)
      }
      if (it.bankZip.isNullOrEmpty().not()) {
        requireView().findViewById<EditText>(R.id.edtZipCode).setText(it.bankZip)
      }
      if (it.drvId.isNullOrEmpty().not()) {
        requireView().findViewById<EditText>(R.id.edtNRIC).setText(it.drvId)
      }
    }
  }

  /**
   * Applies the settings to the layout. Each required flag shows its field with a hint ending in "
   * *". Some fields also have a hide flag. A field neither required nor hidden keeps its current
   * visibility. The method ends by recomputing Save.
   */
  private fun refreshFormLayoutInternal() {
    val db = bankInfo ?: return
    // IBAN mode relabels the account number and hides the branch field. The routingNumber step
    // below only changes the hint, so the field stays hidden.
    if (useIban) {
      requireView().findViewById<TextInputLayout>(R.id.tilAccNumber).hint =
        getString(R.string.iban_number) + " *"
      requireView().findViewById<TextInputLayout>(R.id.tilBranchName).gone()
    } else {
      requireView().findViewById<TextInputLayout>(R.id.tilAccNumber).hint =
        getString(R.string.account_number) + " *"
      requireView().findViewById<TextInputLayout>(R.id.tilBranchName).makeVisible()
    }
    if (db.bankNumber) requireView().findViewById<TextInputLayout>(R.id.tilAccNumber).makeVisible()
    if (db.routingNumber) {
      // Under MOLPay the branch field is labelled as bank name, otherwise as routing, transit or
      // branch.
      if (paymentGateway?.equals(
          "MOLPay",
          ignoreCase = true
        ) == true
      )
        requireView().findViewById<TextInputLayout>(R.id.tilBranchName).hint =
          getString(R.string.bank_name) + " *"
      else
        requireView().findViewById<TextInputLayout>(R.id.tilBranchName).hint =
          getString(R.string.routing_transit_branch) + " *"
    }
    if (db.birthDay) {
      requireView().findViewById<TextInputLayout>(R.id.tilBirthDate).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilBirthDate).hint =
        getString(R.string.date_of_birth) + " *"
    }
    if (db.zipCode) {
      requireView().findViewById<TextInputLayout>(R.id.tilZipCode).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilZipCode).hint =
        getString(R.string.postal_code) + " *"
    }
    if (db.checkNumber) {
      requireView().findViewById<TextInputLayout>(R.id.tilCheckNumber).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilCheckNumber).hint =
        getString(R.string.check_number) + " *"
    } else if (db.hideCheckNumber) {
      requireView().findViewById<TextInputLayout>(R.id.tilCheckNumber).gone()
    }
    if (db.address) {
      requireView().findViewById<TextInputLayout>(R.id.tilAddress).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilAddress).hint =
        getString(R.string.address) + " *"
    }
    if (db.accountName) {
      requireView().findViewById<TextInputLayout>(R.id.tilAccName).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilAccName).hint =
        getString(R.string.name_account) + " *"
    }
    if (db.city) {
      requireView().findViewById<TextInputLayout>(R.id.tilCity).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilCity).hint = getString(R.string.city) + " *"
    }
    // When the verification document is required, its field, upload icon, info icon and divider
    // are shown. The hide flag counts only when the document is not required.
    if (db.verificationDocument) {
      requireView().findViewById<TextInputLayout>(R.id.tilDocument).makeVisible()
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).makeVisible()
      requireView().findViewById<ImageView>(R.id.imvDocumentDetail).makeVisible()
      requireView().findViewById<View>(R.id.viewLine2).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilDocument).hint =
        getString(R.string.verification_document) + " *"
    } else if (db.hideVerificationDocument) {
      requireView().findViewById<TextInputLayout>(R.id.tilDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine2).gone()
    }
    // Unlike the others, this field is hidden whenever its flag is not exactly true, null
    // included.
    if (db.additionalDocument == true) {
      requireView().findViewById<TextInputLayout>(R.id.tilAddlDocument).makeVisible()
      requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument).makeVisible()
      requireView().findViewById<ImageView>(R.id.imvAddlDocumentDetail).makeVisible()
      requireView().findViewById<View>(R.id.viewLine).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilAddlDocument).hint =
        getString(R.string.additional_document) + " *"
    } else {
      requireView().findViewById<TextInputLayout>(R.id.tilAddlDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvAddlDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine).gone()
    }
    if (db.bankName) {
      requireView().findViewById<TextInputLayout>(R.id.tilBankName).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilBankName).hint =
        getString(R.string.name_bank) + " *"
    } else if (db.hideBankName) {
      requireView().findViewById<TextInputLayout>(R.id.tilBankName).gone()
    }
    if (db.state) {
      requireView().findViewById<TextInputLayout>(R.id.tilState).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilState).hint = getString(R.string.state) + " *"
    }
    if (db.ssn) {
      requireView().findViewById<TextInputLayout>(R.id.tilSSN).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilSSN).hint = getString(R.string.ssn_ni) + " *"
    } else if (db.hideSsn) {
      requireView().findViewById<TextInputLayout>(R.id.tilSSN).gone()
    }
    if (db.driverIc) {
      requireView().findViewById<TextInputLayout>(R.id.tilNRIC).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilNRIC).hint =
        getString(R.string.nric_passport) + " *"
    }
    if (db.phone) {
      requireView().findViewById<TextInputLayout>(R.id.tilPhone).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilPhone).hint = getString(R.string.phone) + " *"
    }
    if (db.email) {
      requireView().findViewById<TextInputLayout>(R.id.tilEmail).makeVisible()
      requireView().findViewById<TextInputLayout>(R.id.tilEmail).hint = getString(R.string.email) + " *"
    }
    // A non-empty bank list turns the branch field into a picker: the adapter offers bank names,
    // and focusing the field opens the dropdown. hasValidBranch and submitBankInfoInternal both
    // match typed text against this list.
    db.bankInfo?.let { list ->
      if (list.isNotEmpty()) {
        val adapter = StringSpinnerAdapter(requireContext())
        adapter.addAll(list.map { it.bankName })
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName).setAdapter(
          adapter
        )
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName)
          .setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
              requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName)
                .showDropDown()
            }
          }
      }
    }
    updateSaveStateInternal()
  }

  /**
   * Save is enabled only when every required field is non-empty. A required email must also pass
   * EmailValidator. The additional document counts as required only when its flag is true, as
   * only then is it shown. Without bankInfo, the Save state is left unchanged.
   */
  private fun updateSaveStateInternal() {
    val db = bankInfo ?: return
    // A field passes when it is filled in or not required
    fun ok(
      s: CharSequence?,
      d: Boolean
    ) = s.isNullOrEmpty().not() || d.not()
    // Because && binds tighter than ||, the email term passes for a non-empty email that
    // EmailValidator accepts, or when email is not required.
    saveMenuItem?.isEnabled =
      ok(
        requireView().findViewById<EditText>(R.id.edtBankName).text,
        db.bankName
      ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtAccName).text,
            db.accountName
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtSSN).text,
            db.ssn
          ) &&
          ok(
            requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).text,
            db.birthDay
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtAddress).text,
            db.address
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtZipCode).text,
            db.zipCode
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtCity).text,
            db.city
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtState).text,
            db.state
          ) &&
          ok(
            requireView().findViewById<TextInputEditText>(R.id.edtDocument).text,
            db.verificationDocument
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtCheckNumber).text,
            db.checkNumber
          ) &&
          hasValidBranch(db) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtAccNumber).text,
            db.bankNumber
          ) &&
          ok(
            requireView().findViewById<EditText>(R.id.edtNRIC).text,
            db.driverIc
          ) &&
          (!requireView().findViewById<EditText>(R.id.edtEmail).text.isNullOrEmpty() && EmailValidator.isValid(
            requireView().findViewById<EditText>(R.id.edtEmail).text.toString()
          ) || !db.email) &&
          ok(
            requireView().findViewById<TextInputEditText>(R.id.edtPhone).text,
            db.phone
          ) &&
          ok(
            requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).text,
            db.additionalDocument == true
          )
  }

  /**
   * The check applies only when routingNumber is required. Empty text then fails. With a bank
   * list, the text must equal some bankName ignoring case; for example a list holding City Bank
   * accepts "city bank" but not "City". With no list, any text passes.
   */
  private fun hasValidBranch(db: PayoutSettings): Boolean {
    if (db.routingNumber) {
      val bt = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName).text
      if (bt.isNullOrEmpty()) return false
      db.bankInfo?.let { list ->
        if (list.isNotEmpty()) {
          return list.any { it.bankName.equals(
            bt.toString(),
            ignoreCase = true
          ) }
        }
      }
    }
    return true
  }

  @SuppressLint("InflateParams")
  private fun showDatePickerDialog() {
    // Opens a date picker capped at today. It starts from the current birth date when one is set,
    // otherwise from today, and writes the choice back on Yes.
    val dialog = UiUtils.createDialog(requireContext())
    val view = layoutInflater.inflate(
      R.layout.dialog_select_date,
      null
    )
    val customDatePicker = view.findViewById<DatePicker>(R.id.datePicker)
    customDatePicker.maxDate = Date().time
    // checking current date
    val calendar = Calendar.getInstance()
    var year = calendar[Calendar.YEAR]
    var month = calendar[Calendar.MONTH]
    var day = calendar[Calendar.DAY_OF_MONTH]
    val currentDate = requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).text.toString()

    if (!TextUtils.isEmpty(currentDate)) {
      // Existing text is parsed with DateFormatter to seed the picker's year, month and day.
      calendar.time = DateFormatter.parse(currentDate)
      year = calendar[Calendar.YEAR]
      month = calendar[Calendar.MONTH]
      day = calendar[Calendar.DAY_OF_MONTH]
    }
    // The change listener is empty; the picker's value is read only when Yes is pressed.
    customDatePicker.init(
      year,
      month,
      day
    ) { _, _, _, _ -> }

    view.findViewById<Button>(R.id.btnYes).onClick {
      // Kotlin indexed assignment calls Calendar.set(year, month, day). Months are zero-based: 5
      // March 1990 is month 2 and formats as 03/05/1990.
      calendar[customDatePicker.year, customDatePicker.month] = customDatePicker.dayOfMonth
      val simpleDateFormat = SimpleDateFormat(
        "MM/dd/yyyy",
        Locale.US
      )
      val dateString = simpleDateFormat.format(calendar.time)
      requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).setText(dateString)
      updateSaveStateInternal()
      dialog.cancel()
    }
    view.findViewById<Button>(R.id.btnNo).onClick { dialog.cancel() }
    dialog.setContentView(view)
    // The dialog cannot be cancelled, so it closes only through Yes or No.
    dialog.setCancelable(false)
    dialog.show()
  }

  /**
   * Reads every field and sends the data. When legalToken is set, a Stripe account token is
   * created first.
   */
  private fun submitBankInfoInternal() {
    val bankName = requireView().findViewById<EditText>(R.id.edtBankName).text.toString()
    val accName = requireView().findViewById<EditText>(R.id.edtAccName).text.toString()
    val branchBase = requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName).text.toString()
    var branchName = branchBase
    // A branch name found in the bank list is sent as that entry's bankCode. For example, typed
    // "city bank" with an entry City Bank whose code is C1 sends C1. No match, or a null bankCode,
    // sends the text as typed.
    bankInfo?.bankInfo?.let { list ->
      if (list.isNotEmpty()) {
        list.find { it.bankName.equals(branchBase, ignoreCase = true) }?.let {
          branchName = it.bankCode ?: branchBase
        }
      }
    }
    val accNumber = requireView().findViewById<EditText>(R.id.edtAccNumber).text.toString()
    val ssn = requireView().findViewById<EditText>(R.id.edtSSN).text.toString()
    val birthDay = requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).text.toString()
    val address = requireView().findViewById<EditText>(R.id.edtAddress).text.toString()
    val zip = requireView().findViewById<EditText>(R.id.edtZipCode).text.toString()
    val city = requireView().findViewById<EditText>(R.id.edtCity).text.toString()
    val state = requireView().findViewById<EditText>(R.id.edtState).text.toString()
    val checkNumber = requireView().findViewById<EditText>(R.id.edtCheckNumber).text.toString()
    val nric = requireView().findViewById<EditText>(R.id.edtNRIC).text.toString()
    val phone = requireView().findViewById<TextInputEditText>(R.id.edtPhone).text.toString()
    val email = requireView().findViewById<EditText>(R.id.edtEmail).text.toString()

    if (bankInfo?.legalToken == true) {
      // The account name splits at its first word: "Ana Maria Lopez" gives first Ana and last
      // Maria Lopez. A single word gives an empty last name.
      val names = accName.split(" ")
      val first = names[0]
      val last = accName.substringAfter(first).trim()
      // PaymentConfiguration is initialised with the key from getSessionToken(false), and the
      // publishable key read back builds the Stripe client.
      val key = presenter!!.getSessionToken(false)
      val context = requireActivity()
      PaymentConfiguration.init(context, key!!)
      val stripeKey = PaymentConfiguration.getInstance(context).publishableKey
      val stripe = Stripe(context, stripeKey)
      // Results come back through the two lambdas. Success stores the new token id and sends the
      // fields with it. Failure shows the message and sends nothing.
      StripePayments.createAccountToken(
        phone,
        email,
        documentFileId,
        addlDocumentFileId,
        stripe,
        zip,
        address,
        city,
        state,
        presenter!!.getCompanyName(),
        first,
        last,
        DateFormatter.parse(birthDay),
        { token: Token ->
          stripeTokenId = token.id
          presenter!!.updateBankingInfo(
            bankName,
            accName,
            branchName,
            accNumber,
            ssn,
            documentBase64!!,
            birthDay,
            address,
            zip,
            city,
            state,
            checkNumber,
            stripeTokenId,
            nric,
            phone,
            email,
            documentFileId,
            addlDocumentFileId
          )
        },
        { msg: String ->
          activity?.let { act -> UiUtils.showToastText(act, msg, true) }
        }
      )
    } else {
      // Without legalToken, stripeTokenId is sent as it stands; after fillFromBankInfo that is the
      // stored account's legal token.
      presenter!!.updateBankingInfo(
        bankName,
        accName,
        branchName,
        accNumber,
        ssn,
        documentBase64!!,
        birthDay,
        address,
        zip,
        city,
        state,
        checkNumber,
        stripeTokenId,
        nric,
        phone,
        email,
        documentFileId,
        addlDocumentFileId
      )
    }
  }

  /**
   * The upload icon clears a chosen document, or opens the picker when none is set. Tapping the
   * field always opens the picker. Each info icon opens the help text for its document.
   */
  private fun bindClickListenersInternal() {
    requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).onClick { showDatePickerDialog() }
    requireView().findViewById<TextInputLayout>(R.id.tilBirthDate).onClick { showDatePickerDialog() }
    requireView().findViewById<ImageView>(R.id.imvUploadDocument).onClick { toggleDocument() }
    requireView().findViewById<TextInputEditText>(R.id.edtDocument).onClick { pickDocument() }
    requireView().findViewById<TextInputLayout>(R.id.tilDocument).onClick { pickDocument() }
    requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument).onClick { toggleAddlDocument() }
    requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).onClick { pickAddlDocument() }
    requireView().findViewById<TextInputLayout>(R.id.tilAddlDocument).onClick { pickAddlDocument() }
    requireView().findViewById<ImageView>(R.id.imvAddlDocumentDetail).onClick { showDocumentDetail(true) }
    requireView().findViewById<ImageView>(R.id.imvDocumentDetail).onClick { showDocumentDetail(false) }
  }

  /**
   * Fills fields from the stored account and skips blank values. Account number and SSN show
   * masked text, and their full values go to bankNumberFull and ssnValue.
   */
  private fun fillFromBankInfo(db: PayoutAccount) {
    stripeTokenId = db.legalToken
    if (db.bankName.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtBankName).setText(db.bankName)
    }
    if (db.bankNumber.isNullOrEmpty().not()) {
      bankNumberFull = db.bankNumber
      bankNumberFull?.let {
        requireView().findViewById<EditText>(R.id.edtAccNumber).run {
          // The mask keeps the last four characters: 123456789 shows as *6789. Four or fewer are
          // kept whole, so 123 shows as *123.
          setText("*" + if (it.length > 4) it.subSequence(it.length - 4, it.length).toString() else it)
        }
      }
    }
    // A routing number is shown as the bank name whose bankCode matches it, otherwise as stored.
    // This reverses the mapping done in submitBankInfoInternal.
    if (db.routingNumber.isNullOrEmpty().not()) {
      bankInfo?.bankInfo?.let { list ->
        if (list.isNotEmpty()) {
          requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName)
            .setText(list.find { it.bankCode == db.routingNumber }?.bankName ?: db.routingNumber)
        } else {
          requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName)
            .setText(db.routingNumber)
        }
      } ?: kotlin.run {
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.edtBranchName)
          .setText(db.routingNumber)
      }
    }
    if (db.accountName.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtAccName).setText(db.accountName)
    }
    if (db.birthDay.isNullOrEmpty().not()) {
      requireView().findViewById<TextInputEditText>(R.id.edtBirthDate).setText(db.birthDay)
    }
    if (db.address.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtAddress).setText(db.address)
    }
    if (db.city.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtCity).setText(db.city)
    }
    if (db.zipCode.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtZipCode).setText(db.zipCode)
    }
    if (db.state.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtState).setText(db.state)
    }
    if (db.ssn.isNullOrEmpty().not()) {
      // Shown as twelve asterisks whatever the SSN's length.
      requireView().findViewById<EditText>(R.id.edtSSN).setText("************")
      ssnValue = db.ssn
    }
    if (db.checkNumber.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtCheckNumber).setText(db.checkNumber)
    }
    if (db.verificationDocument.isNullOrEmpty().not()) {
      // A stored document path shows only its last segment, so a/b/id.jpg shows id.jpg. Upload and
      // info icons are hidden in both branches. actionEdit and setFieldsEnabled(true) can show
      // them again.
      val filename = if (db.verificationDocument?.contains("/") == true) {
        db.verificationDocument?.split("/")?.last()
      } else {
        db.verificationDocument
      }
      requireView().findViewById<TextInputEditText>(R.id.edtDocument).isClickable = true
      requireView().findViewById<TextInputLayout>(R.id.tilDocument).isClickable = true
      requireView().findViewById<TextInputEditText>(R.id.edtDocument).setText(filename)
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).setImageResource(R.drawable.ic_trash_red)
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine2).gone()
    } else {
      requireView().findViewById<ImageView>(R.id.imvUploadDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine2).gone()
    }
    if (db.additionalDocument.isNullOrEmpty().not()) {
      // Same last-segment rule for the additional document. Its icons and divider are hidden
      // either way until edit mode.
      val filename = if (db.additionalDocument?.contains("/") == true) {
        db.additionalDocument?.split("/")?.last()
      } else {
        db.additionalDocument
      }
      requireView().findViewById<TextInputLayout>(R.id.tilAddlDocument).isClickable = true
      requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).isClickable = true
      requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).setText(filename)
      requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument)
        .setImageResource(R.drawable.ic_trash_red)
      requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument).gone()
      requireView().findViewById<ImageView>(R.id.imvAddlDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine).gone()
    } else {
      requireView().findViewById<ImageView>(R.id.imvAddlDocumentDetail).gone()
      requireView().findViewById<View>(R.id.viewLine).gone()
      requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument).gone()
    }
    if (db.driverIc.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtNRIC).setText(db.driverIc)
    }
    if (db.phone.isNullOrEmpty().not()) {
      requireView().findViewById<TextInputEditText>(R.id.edtPhone).setText(db.phone)
    }
    if (db.email.isNullOrEmpty().not()) {
      requireView().findViewById<EditText>(R.id.edtEmail).setText(db.email)
    }
  }

  @SuppressLint("InflateParams")
  private fun showDocumentDetail(isAdditional: Boolean) {
    val view = layoutInflater.inflate(
      R.layout.dialog_detail_document,
      null
    )
    val builder = UiUtils.getBuilder(requireActivity())
    builder.setView(view)
    val dialog = builder.create()

    view.findViewById<Button>(R.id.btnClose).onClick { dialog.hide() }
    if (isAdditional) {
      view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.bank_info_docs_additional)
    } else {
      view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.bank_info_docs_verification)
    }
    dialog.setContentView(view)
    dialog.show()
  }

  /**
   * An empty field opens the picker. Otherwise the name is cleared, the upload icon is restored
   * and addlDocumentBase64 is set to "-1". That value is non-empty, so the next Save goes through
   * processUpload.
   */
  private fun toggleAddlDocument() {
    val old = requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).text.toString()
    if (old.isEmpty()) {
      pickAddlDocument()
    } else {
      addlDocumentBase64 = "-1"
      requireView().findViewById<TextInputEditText>(R.id.edtAddlDocument).setText("")
      updateSaveStateInternal()
      requireView().findViewById<ImageView>(R.id.imvUploadAddlDocument)
        .setImageResource(R.drawable.ic_uploading)
    }
  }

  /**
   * Same as toggleAddlDocument, but for the main document and documentBase64.
   */
  private fun toggleDocument() {
    val old = requireView().findViewById<TextInputEditText>(R.id.edtDocument).text.toString()
    if (old.isEmpty()) {
      pickDocument()
    } else {
      documentBase64 = "-1"
      requireView().findViewById<TextInputEditText>(R.id.edtDocument).setText("")
      updateSaveStateInternal()
      requireView().findViewById<ImageView>(R.id.imvUploadDocument)
        .setImageResource(R.drawable.ic_uploading)
    }
  }

  /**
   * Opens a chooser limited to image types. The result returns to onActivityResult under
   * REQUEST_FILE_CODE.
   */
  private fun pickDocument() {
    val intent = Intent().setType("image/*")
      .setAction(Intent.ACTION_GET_CONTENT)
    startActivityForResult(
      Intent.createChooser(
        intent,
        "Select a file"
      ),
      REQUEST_FILE_CODE
    )
  }

  /**
   * Same chooser under REQUEST_ADDL_FILE_CODE, so the picked image fills the additional document
   * fields.
   */
  private fun pickAddlDocument() {
    val intent = Intent().setType("image/*")
      .setAction(Intent.ACTION_GET_CONTENT)
    startActivityForResult(
      Intent.createChooser(
        intent,
        "Select a file"
      ),
      REQUEST_ADDL_FILE_CODE
    )
  }
}
