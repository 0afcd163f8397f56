/*
 * Runs the referral screen, where a user views, edits, copies and shares a referral code and
 * exports it as a QR image. The presenter does the network work: the fragment calls its request
 * methods, and the results come back through four LiveData observers that are registered in
 * onViewCreated. The `edited` flag holds whether the code has already been confirmed. While it is
 * false, sharing and export first call requestUpdateReferralKey. `pendingShare` records whether
 * that key update should continue into the image export or into the text share. `qrBitmap` is
 * built by generateQrCode and later drawn into the exported image.
 */
package unnamed

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject

/**
 * The presenter is used with !! throughout, so every method here expects it to be set by the time
 * the view exists.
 */
class ReferralFragment @Inject constructor() : AppFragment<ReferralViewModel>() {
    private var qrBitmap: Bitmap? = null
    private var edited: Boolean = false
    private var pendingShare = false
    private val schemeLinkPlaceholder = "[SCHEME_LINK]"

    /**
     * Handles each shareContentResult emission. The link prefix comes from getReferralCode, or
     * from getAccessToken when that is null; if both are null, nothing is shared.
     */
    private fun shareReferral(shareData: ReferralShareData?) {
        val shouldShare = shareData ?: return
        val baseLink = presenter!!.getReferralCode() ?: presenter!!.getAccessToken() ?: return
        val edtReferralCode = requireView().findViewById<EditText>(R.id.edtReferralCode)
        // The link is built from the code as it is typed in the field, trimmed, not from the
        // stored referral info.
        val referralCode = edtReferralCode.text.toString().trim()
        // App id with the part after '_' replaced by "p" and the underscore removed
        val appId = "exampleapp_d".replaceAfter("_", "p").replace("_", "")
        val schemeLink = "$baseLink/refer?appId=$appId&code=$referralCode"
        // If the server text contains the placeholder, the link replaces it in place, so "Join
        // [SCHEME_LINK] now" keeps the link in the middle. Otherwise the link is appended with no
        // separator. A null text gives just the link.
        var sendReferralsCode = shouldShare.socialMedia!!.sendReferralsCode ?: ""
        if (sendReferralsCode.contains(schemeLinkPlaceholder)) {
            sendReferralsCode = sendReferralsCode.replace(schemeLinkPlaceholder, schemeLink)
        } else {
            sendReferralsCode += schemeLink
        }
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, shouldShare.socialMedia!!.sendReferralsCodeSubject)
            putExtra(Intent.EXTRA_TEXT, sendReferralsCode)
            type = "text/plain"
        }
        // A chooser lets the user pick the target app; the subject and body travel as standard
        // send extras.
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_via))
        startActivity(shareIntent)
    }

    /**
     * Builds the commission text for the exported image from the first package's passenger reward,
     * using only the first currency entry. It returns "" when there is no passenger or the list is
     * null or empty.
     */
    private fun buildCommissionDescription(): String {
        val passenger = presenter!!.getActivePackage()?.firstPackage?.passenger ?: return ""
        if (passenger.valueByCurrencies.isNullOrEmpty()) return ""
        val type = passenger.type?.lowercase(Locale.US)
        // A type of "percent" in any case gives a bare number with a percent sign: a value of 10.0
        // prints as "10.0" and becomes "10%". Any other type is formatted as money in the entry's
        // currency.
        val textValue = if ("percent".equals(type, true))
            String.format("%s%%", passenger.valueByCurrencies!![0].value.toString().trimTrailingZeros())
        else
            CurrencyHelper.formatCurrency(passenger.valueByCurrencies!![0].currencyISO, passenger.valueByCurrencies!![0].value).trimTrailingZeros()
        // This is the color int written as decimal text, not hex. It is passed twice into the
        // format string along with the app name.
        val colorHex = ContextCompat.getColor(activity!!, R.color.colorPrimary).toString()
        val appName = getString(R.string.app_name_pax)
        return getString(R.string.description_export_image, colorHex, appName, colorHex, textValue)
    }

    /**
     * Strips only fractional zeros: "12.50" becomes "12.5", "12.00" becomes "12." and then "12",
     * and "100" has no dot, so it stays unchanged.
     */
    private fun String.trimTrailingZeros(): String {
        return if (this.contains(".")) this.replace("0*$".toRegex(), "").replace("\\.$".toRegex(), "") else this
    }

    /**
     * Runs when requestUpdateReferralKey answers. It marks the code as confirmed and then resumes
     * whichever action started the update: the image export if pendingShare is set, otherwise the
     * text share.
     */
    private fun onReferralLoaded(data: ReferralCodeData?) {
        data ?: return
        edited = true
        val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
        tvEdit.gone()
        if (pendingShare) {
            shareQrCodeImage()
        } else {
            val edtReferralCode = requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString()
            presenter!!.requestShareContent(edtReferralCode)
        }
    }

    /**
     * Maps editCodeErrorResult codes to toasts. Only "CodeUpdatedAlready" also locks the screen,
     * because the code can no longer be edited; any unknown code shows the connection error.
     */
    private fun handleReferralError(error: ReferralError?) {
        error ?: return
        when (error.code) {
            "CodeAlreadyExists" -> activity!!.showToastRes(R.string.this_referral_code_taken, false)
            "CodeUpdatedAlready" -> {
                activity!!.showToastRes(R.string.referral_updated, false)
                edited = true
                updateEditState()
            }
            else  -> activity!!.showToastRes(R.string.error_connection, false)
        }
    }

    /**
     * Runs on every non-null editCodeResult value, even though the parameter has an error type. It
     * locks editing and redraws the QR code so that it encodes the newly saved code.
     */
    private fun handleEditSuccess(error: ReferralError?) {
        error ?: return
        activity!!.showToastP(R.string.edit_referral_ok, false)
        hideLoading()
        edited = true
        updateEditState()
        generateQrCode()
    }

    /**
     * Returns the screen to read-only mode. Cancel calls it too, so any typed text is replaced by
     * the code stored in the presenter's referral info. Edit stays visible only while the code is
     * not yet confirmed.
     */
    private fun updateEditState() {
        if (edited) {
            val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
            tvEdit.gone()
        } else {
            val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
            tvEdit.makeVisible()
        }
        val tvWarning = requireView().findViewById<TextView>(R.id.tvWarning)
        tvWarning.gone()
        val tvCopy = requireView().findViewById<TextView>(R.id.tvCopy)
        tvCopy.makeVisible()
        val tvShare = requireView().findViewById<TextView>(R.id.tvShare)
        tvShare.makeVisible()
        val tvCancel = requireView().findViewById<TextView>(R.id.tvCancel)
        tvCancel.gone()
        val tvSave = requireView().findViewById<TextView>(R.id.tvSave)
        tvSave.gone()
        val edtReferralCode = requireView().findViewById<EditText>(R.id.edtReferralCode)
        edtReferralCode.setText(presenter!!.getReferralInfo()!!.code)
        edtReferralCode.isEnabled = false
        hideLoading()
    }

    /**
     * Copies the trimmed field text, so surrounding spaces never reach the clipboard.
     */
    private fun copyReferralCode() {
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val edtReferralCode = requireView().findViewById<EditText>(R.id.edtReferralCode)
        val referralCode = edtReferralCode.text.toString().trim()
        val clip = ClipData.newPlainText("referralCode", referralCode)
        clipboard.setPrimaryClip(clip)
        activity!!.showToastP(R.string.copied, false)
    }

    /**
     * Switches to edit mode: Copy and Share are swapped for Cancel and Save, and the warning is
     * shown. updateSaveButton runs first so that Save starts disabled while the text still equals
     * the stored code.
     */
    private fun startEditing() {
        updateSaveButton()
        val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
        tvEdit.gone()
        val tvWarning = requireView().findViewById<TextView>(R.id.tvWarning)
        tvWarning.makeVisible()
        val tvCopy = requireView().findViewById<TextView>(R.id.tvCopy)
        tvCopy.gone()
        val tvShare = requireView().findViewById<TextView>(R.id.tvShare)
        tvShare.gone()
        val tvCancel = requireView().findViewById<TextView>(R.id.tvCancel)
        tvCancel.makeVisible()
        val tvSave = requireView().findViewById<TextView>(R.id.tvSave)
        tvSave.makeVisible()
        val edtReferralCode = requireView().findViewById<EditText>(R.id.edtReferralCode)
        edtReferralCode.isEnabled = true
        requireView().findViewById<EditText>(R.id.edtReferralCode).requestFocus()
        // Puts the cursor after the last character before the keyboard opens.
        requireView().findViewById<EditText>(R.id.edtReferralCode).setSelection(requireView().findViewById<EditText>(R.id.edtReferralCode).length())
        showKeyboardFor(requireView().findViewById<EditText>(R.id.edtReferralCode))
    }

    /**
     * Entry point of the Share button. A confirmed code shares at once. Otherwise a dialog asks
     * the user to keep the current code: "no" opens editing, while "yes" clears pendingShare and
     * updates the key, so onReferralLoaded goes on to the text share.
     */
    fun confirmShareQrCode() {
        if (edited) {
            presenter!!.requestShareContent(requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString())
        } else {
            val referralCode = requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString()
            activity?.let {
                val msgConfirm = getString(R.string.confirm_share_qr_code, referralCode)
                it.showMessageConfirm(
                    msgConfirm,
                    R.string.no,
                    R.string.yes,
                    {
                        startEditing()
                    },
                    {
                        pendingShare = false
                        presenter!!.requestUpdateReferralKey()
                    }
                )
            }
        }
    }

    /**
     * Entry point of the image export once permission is settled. An unconfirmed code first sets
     * pendingShare and requests the key update; onReferralLoaded then calls back here with edited
     * now true.
     */
    private fun shareQrCodeImage() {
        if (!edited) {
            pendingShare = true
            presenter!!.requestUpdateReferralKey()
        } else {
            val driverName = presenter!!.getPassengerProfile()!!.firstName + " " + presenter!!.getPassengerProfile()!!.lastName
            var phone: String = ""
            var carPlate: String? = null
            // The presenter's list is read by position: index 0 is used as carPlate and index 1 as
            // the phone. A null phone becomes an empty string.
            presenter?.getAvailableCodes()?.let {
                carPlate = it[0]
                phone = it[1] ?: ""
            }
            // When carPlate is null, no image is saved and nothing is shown to the user.
            carPlate?.let {
                val avaUrl = presenter?.getUserName() + it
                // The avatar loads asynchronously. A failed load still saves the image, only
                // without the avatar.
                Glide.with(context!!).load(avaUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        saveQrImage(resource, driverName, phone)
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        saveQrImage(null, driverName, phone)
                    }
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_history, menu)
        menu.findItem(R.id.actionHistory)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The return inside the branch leaves the method directly, so the history item is always
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionHistory -> {
                startActivity(Intent(context, ReferralHistoryActivity::class.java))
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 103 is the same request code that requestSavePermission uses. A denial, or any other
        // request, goes to the superclass, so the image export does not continue.
        if (requestCode == 103 && permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareQrCodeImage()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Without referralInfo the view gets no text, listeners or observers.
        if (presenter!!.getReferralInfo() == null) return

        requireView().findViewById<TextView>(R.id.tvDescription).text = getString(R.string.get_commission_reffer, getString(R.string.app_name_pax))
        requireView().findViewById<EditText>(R.id.edtReferralCode).setText(presenter!!.getReferralInfo()!!.code)
        // The starting edit state comes from the server's referral info; a null `edited` value
        // there would throw.
        edited = presenter!!.getReferralInfo()!!.edited!!
        if (edited) {
            val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
            tvEdit.gone()
        } else {
            val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
            tvEdit.makeVisible()
        }

        generateQrCode()
        // Save is re-checked on every keystroke, so it is enabled only while the rules in
        // updateSaveButton hold.
        requireView().findViewById<EditText>(R.id.edtReferralCode).addTextChangeListener {
            updateSaveButton()
        }
        val tvEdit = requireView().findViewById<TextView>(R.id.tvEdit)
        tvEdit.addOnClick {
            startEditing()
        }
        val tvCopy = requireView().findViewById<TextView>(R.id.tvCopy)
        tvCopy.addOnClick {
            copyReferralCode()
        }
        val tvShare = requireView().findViewById<TextView>(R.id.tvShare)
        tvShare.addOnClick {
            confirmShareQrCode()
        }

        val tvCancel = requireView().findViewById<TextView>(R.id.tvCancel)
        tvCancel.addOnClick {
            updateEditState()
        }
        val tvSave = requireView().findViewById<TextView>(R.id.tvSave)
        tvSave.addOnClick {
            val referralCode = requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString().trim()
            presenter!!.requestEditReferralCode(referralCode)
        }

        val tvExport = requireView().findViewById<TextView>(R.id.tvExport)
        tvExport.addOnClick {
            confirmSaveQrImage()
        }

        // All four observers are bound to the view's lifecycle, so they stop delivering results
        // once the view is destroyed and are registered again with the next view.
        presenter!!.updateKeyResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                onReferralLoaded(result)
            }
        )

        presenter!!.shareContentResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                shareReferral(result)
            }
        )

        presenter!!.editCodeResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                handleEditSuccess(result)
            }
        )

        presenter!!.editCodeErrorResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                handleReferralError(result)
            }
        )

        // An activity launched with subAction "history" opens the history screen right away, on
        // top of this screen.
        if (activity?.intent?.getStringExtra("subAction") == "history") {
            startActivity(Intent(context, ReferralHistoryActivity::class.java))
        }
    }


    /**
     * Save is enabled only for 4 to 16 characters that differ from the stored code when case is
     * ignored. For example, "abc" and "ABCD" (with "abcd" stored) keep it disabled, while "abce"
     * enables it.
     */
    private fun updateSaveButton() {
        val length = requireView().findViewById<EditText>(R.id.edtReferralCode).text.length
        // This non-empty check adds nothing beyond the range check, because a length of at least 4
        // already implies a non-empty field.
        val lengthValid = requireView().findViewById<EditText>(R.id.edtReferralCode).text.isNotEmpty()
        if (lengthValid && length in 4..16 && !requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString().equals(presenter!!.getReferralInfo()!!.code, true)) {
            val tvSave = requireView().findViewById<TextView>(R.id.tvSave)
            tvSave.isEnabled = true
            requireView().findViewById<TextView>(R.id.tvSave).setTextColor(Color.parseColor("#00ADEF"))
        } else {
            val tvSave = requireView().findViewById<TextView>(R.id.tvSave)
            tvSave.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvSave).setTextColor(ContextCompat.getColor(activity!!, R.color.text_sank))
        }
    }

    override val layoutResId: Int
        get() = R.layout.referral_frag

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Encodes the referral URL as a QR code and caches the result in qrBitmap for saveQrImage. If
     * both link prefixes are null, both the bitmap and the image view keep their earlier content.
     */
    private fun generateQrCode() {
        val referralCode = requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString().trim()
        val urlPrefix = presenter!!.getReferralCode() ?: presenter!!.getAccessToken()
        if (urlPrefix != null) {
            val appId = "exampleapp_d".replaceAfter("_", "p").replace("_", "")
            val url = "$urlPrefix/referral?appId=$appId&code=$referralCode"
            val qrCodeBuilder = QrCodeBuilder.create(context!!)
            with(qrCodeBuilder) {
                hashKey(url)
                // Level Q lets ZXing recover from roughly a quarter of the symbol being damaged or
                // covered.
                correctionLevel(ErrorCorrectionLevel.Q)
                qrBitmap = build()
            }
            requireView().findViewById<ImageView>(R.id.imvQRCode).setImageBitmap(qrBitmap)
        }
    }

    /**
     * Entry point of the Export button. It mirrors confirmShareQrCode, but the "yes" path goes
     * through the storage permission, not straight to the key update.
     */
    private fun confirmSaveQrImage() {
        if (edited) {
            requestSavePermission()
        } else {
            val referralCode = requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString()
            activity?.let {
                val msgConfirm = getString(R.string.confirm_save_qr_image, referralCode)
                it.showMessageConfirm(
                    msgConfirm,
                    R.string.no,
                    R.string.yes,
                    {
                        startEditing()
                    },
                    {
                        requestSavePermission()
                    }
                )
            }
        }
    }

    /**
     * Requests the permission only when DeviceUtils says it is needed. Otherwise the export starts
     * at once.
     */
    private fun requestSavePermission() {
        if (DeviceUtils.needsPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 103)
        } else {
            shareQrCodeImage()
        }
    }

    /**
     * Writes the composed image as a PNG in the app's external files "images" folder, named by the
     * current time in milliseconds. If the folder cannot be created, it returns without a message.
     */
    private fun saveQrImage(avatarBm: Bitmap?, driverName: String, phone: String) {
        val dirPath = context!!.getExternalFilesDir(null)
        val imagesFolder = File(dirPath, "images")
        if (!imagesFolder.exists() && !imagesFolder.mkdirs()) {
            return
        }
        val file = File(imagesFolder, "${System.currentTimeMillis()}.png")
        val out = FileOutputStream(file)
        val referralCode = requireView().findViewById<EditText>(R.id.edtReferralCode).text.toString()
        // The image combines qrBitmap, the optional avatar, the phone number, the commission text,
        // the field's code and the name. qrBitmap has to be set by generateQrCode beforehand.
        val finalQr = activity!!.createImage2(qrBitmap!!, avatarBm, phone, buildCommissionDescription(), referralCode, driverName)!!
        finalQr.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.flush()
        out.close()
        activity!!.showToastP(R.string.saved_image, false)
        try {
            // The gallery copy is attempted only after the success toast. Any exception from it is
            // discarded, so the file in app storage remains either way.
            MediaStore.Images.Media.insertImage(activity!!.contentResolver, finalQr, "", "")
        } catch (e: Exception) {}
    }

}
