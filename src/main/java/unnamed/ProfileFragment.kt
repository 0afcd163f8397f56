/*
 * Shows the signed-in driver's profile and lets the driver replace the avatar or log out. Each
 * refreshSignal emission from the view model re-reads its profile and runs bindProfile, which
 * fills one row per field and hides rows whose value is missing. An avatar change moves through
 * the dialog, launchImageSource (request 3 for camera, 5 for gallery, with permission request 103
 * in between when needed), onActivityResult and the crop screen (request 4). The cropped bitmap
 * becomes avatarBase64, which is sent to the view model and later posted on the bus once the
 * update succeeds. Logout goes from the menu to the view model and comes back through
 * logoutResult.
 */
package unnamed

import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.ralvalix.driver.Header
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.mivitra.applecabs.driver.R
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject

/**
 * Profile Frag
 * Handles the logic for the view "Profile"
 *
 */

class ProfileFragment @Inject constructor() : AppFragment<ProfileViewModel>() {
    companion object;

    override val layoutResId: Int = R.layout.more_profile_frag
    /**
     * Permissions still missing at the last launchImageSource call; onRequestPermissionsResult
     * compares the grant results against this list, so it must be filled before request 103 is
     * answered.
     */
    private var permissionList: ArrayList<String>? = null
    /**
     * Camera output target passed as EXTRA_OUTPUT; the camera result carries no image, so request
     * 3 reads the picture back from here.
     */
    private var photoUri: Uri? = null
    /**
     * Image source (3 or 5) waiting on permission request 103; -1 means nothing is pending.
     */
    private var pendingRequestCode: Int = -1

    /**
     * Last cropped avatar as Base64 PNG, reused when the avatar update succeeds so the bus event
     * carries the same image that was uploaded.
     */
    private var avatarBase64 = ""

    // region Cropping
    private fun cropImage(picUri: Uri) {
        try {
            // Opens the crop screen for the picked or captured image; its result returns as
            // request 4. On any exception the trace is printed and no crop takes place.
            val intent = CropActivity.Companion().newIntent(activity!!, picUri, false)
            startActivityForResult(intent, 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // endregion

    // region Gender
    private fun getGenderLabel(gender: Int): String {
        // Maps the stored gender code to a label; any code other than 0, 1 or 2 yields an empty
        // label, so the row is shown but blank.
        return when (gender) {
            0 -> getString(R.string.male)
            1 -> getString(R.string.female)
            2 -> getString(R.string.other)
            else -> {
                ""
            }
        }
    }
    // endregion

    // region Bind profile
    @SuppressLint("SetTextI18n")
    private fun bindProfile(na: DriverProfile?, baseUrl: String?) {
        // A null profile leaves every view as it was.
        if (na == null) {
            return
        }
        //set avatar image
        na.avatar?.takeIf { it.isNotEmpty() }?.let {
            // The avatar is fetched only when the path is non-empty; the spinner is shown until
            // either Glide callback hides it.
            val pbAvatar = requireView().findViewById<ProgressBar>(R.id.progressAvatar)
            pbAvatar.makeVisible()
            Glide.with(context!!).load(
                baseUrl + na.avatar
            ).asBitmap().apply {
                listener(object : com.bumptech.glide.request.RequestListener<String, Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: String?,
                        target: com.bumptech.glide.request.target.Target<Bitmap>?,
                        isFromMemoryCache: Boolean,
                        isFirstResource: Boolean
                    ): Boolean {
                        val pbAvatar = requireView().findViewById<ProgressBar>(R.id.progressAvatar)
                        pbAvatar?.invisible()
                        // Returning false lets Glide still deliver the bitmap to the image view;
                        // the listener only hides the spinner.
                        return false
                    }

                    override fun onException(
                        e: Exception?,
                        model: String?,
                        target: com.bumptech.glide.request.target.Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        val pbAvatar = requireView().findViewById<ProgressBar>(R.id.progressAvatar)
                        pbAvatar?.invisible()
                        // Also false, so Glide goes on and shows its own error handling or
                        // placeholder after a failed load.
                        return false
                    }
                })
                // Shown while loading, so a slow fetch never leaves the circle empty.
                placeholder(R.drawable.avatar_default)
            }.into(requireView().findViewById<CircleImageView>(R.id.imgAvatar))
        } ?: run {
            // No avatar path: the spinner is hidden and the image view keeps its current drawable.
            val pbAvatar = requireView().findViewById<ProgressBar>(R.id.progressAvatar)
            pbAvatar.invisible()
        }

        //set name
        requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvFullName).text =
            StringBuilder().append(na.firstName).append(" ").append(na.lastName).toString()

        //set rate
        val ratingText = presenter!!.ratingText

        // The rating text comes from the view model; when it is empty the rating row and its
        // container are hidden together.
        if (ratingText.isNotEmpty()) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvRate).text = ratingText
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvRate).makeVisible()
            requireView().findViewById<View>(R.id.viewRate).makeVisible()
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvRate).gone()
            requireView().findViewById<View>(R.id.viewRate).gone()
        }

        //set phone number
        if (na.phoneFormat?.full != null) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPhone).text = na.phoneFormat?.full
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPhone).makeVisible()
            requireView().findViewById<View>(R.id.viewPhone).makeVisible()
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPhone).gone()
            requireView().findViewById<View>(R.id.viewPhone).gone()
        }

        //set email
        if (na.email != null && na.email?.isNotEmpty()!!) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEmail).text = na.email
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEmail).makeVisible()
            requireView().findViewById<View>(R.id.viewEmail).makeVisible()
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEmail).gone()
            requireView().findViewById<View>(R.id.viewEmail).gone()
        }

        //set gender
        // 0: Male; 1: Female; 2 : Other : -1: none
        if (na.gender != null && na.gender != -1) {
            val gender = na.gender
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvGender).text =
                getGenderLabel(gender!!)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvGender).makeVisible()
            requireView().findViewById<View>(R.id.viewGender).makeVisible()
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvGender).gone()
            requireView().findViewById<View>(R.id.viewGender).gone()
        }

        //set National ID
        if (na.driverInfo?.drvId != null && na.driverInfo?.drvId != "") {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvNationID).text = na.driverInfo?.drvId
            requireView().findViewById<View>(R.id.viewNationID).makeVisible()
            //set IDType
            na.driverInfo?.let { applyIdTypeLabel(it) }

        } else {
            requireView().findViewById<View>(R.id.viewNationID).gone()
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvNationID).gone()
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvIDType).gone()
        }

        //set address
        if (na.driverInfo?.bankAddress != null && na.driverInfo?.bankAddress != "") {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvAddress).text =
                na.driverInfo?.bankAddress
            requireView().findViewById<View>(R.id.viewAddress).makeVisible()
        } else {
            requireView().findViewById<View>(R.id.viewAddress).gone()
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvAddress).gone()
        }

        // When bannerUrls is null, two nulls stand in, so both rows below hide. A non-null array
        // needs at least two elements, since destructuring reads index 0 and 1.
        val (id, date) = presenter!!.bannerUrls ?: arrayOfNulls(2)
        val idText = id.orEmpty()
        val dateText = date.orEmpty()

        if (idText.isNotEmpty()) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEVPNumber).text = idText
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEVPNumber).makeVisible()
            requireView().findViewById<View>(R.id.viewEVPNumber).makeVisible()
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEVPNumber).gone()
            requireView().findViewById<View>(R.id.viewEVPNumber).gone()
        }

        if (dateText.isNotEmpty()) {
            // The expiry date is shown formatted; unlike the number row it has no container view
            // to toggle.
            val expiryDate = DateFormatter.formatDate(dateText)
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEVPDate).text = expiryDate
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEVPDate).makeVisible()
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEVPDate).gone()
        }
    }
    // endregion

    // region Image result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                3 -> {
                    // Camera result: the picture is at photoUri, so it goes straight to cropping;
                    // a null photoUri drops the result.
                    photoUri?.let {
                        cropImage(it)
                    }
                }

                // Crop result: the cropped image arrives as a Uri under the "data" extra.
                4 -> if (data != null && data.hasExtra("data")) {
                    val thumbnail: Bitmap? = try {
                        MediaStore.Images.Media.getBitmap(
                            activity!!.contentResolver,
                            data.getParcelableExtra<Uri>("data")
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // A failed read yields no bitmap, so the avatar and server stay unchanged.
                        null
                    }

                    thumbnail?.let {
                        val baos = ByteArrayOutputStream()
                        // PNG is lossless, so the quality value 100 has no effect on the bytes.
                        it.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        val image = baos.toByteArray()
                        avatarBase64 = Base64.encodeToString(image, Base64.DEFAULT)
                        requireView().findViewById<CircleImageView>(R.id.imgAvatar).setImageBitmap(it)
                        // The new bitmap is shown right away, before the server answers;
                        // avatarUpdateStatus reports the outcome later.
                        presenter?.updateAvatar(RequestBodies.INSTANCE.buildDataEncodeBody(avatarBase64))
                    }

                }

                // Gallery result: the picked image's Uri is in data.data and is cropped the same
                // way as a camera photo.
                5 -> data?.data?.let {
                    cropImage(it)
                }
            }
        }
    }
    // endregion

    // region Permissions
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            103 -> {
                // Only request 103 is handled here; every requested permission must be granted,
                // otherwise the pending source stays saved and nothing is launched.
                val hasPermission = DeviceUtils.allPermissionsGranted(arrayOf<String?>(*permissions), grantResults, permissionList!!.toTypedArray())
                if (hasPermission) {
                    // The pending code is cleared before relaunching, so launchImageSource can
                    // store it again if a permission is still missing.
                    val imageSource = pendingRequestCode
                    pendingRequestCode = -1
                    launchImageSource(imageSource)
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    // endregion

    // region View init
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader(requireView().findViewById<Header>(R.id.header))

        // enable the option menu on this view
        setHasOptionsMenu(true)

        // set listener
        requireView().findViewById<CircleImageView>(R.id.imgAvatar).onClick {
            showAvatarDialog()
        }

        // The change-password link is only made visible here, never hidden, so its hidden state
        // comes from the layout.
        if (presenter!!.getPendingDocuments()) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvChangePassword).makeVisible()

            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvChangePassword).onClick {
                startActivity(
                    Intent(activity, ChangePasswordActivity::class.java)
                )
            }
        }

        // When not available, the edit label disappears and the avatar stops taking taps, which
        // blocks the whole avatar-change path.
        if (presenter!!.getAvailable()) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEdit).makeVisible()
            requireView().findViewById<ImageView>(R.id.imgAvatar).isClickable = true
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvEdit).gone()
            requireView().findViewById<ImageView>(R.id.imgAvatar).isClickable = false
        }

        // observe presenter events
        presenter?.logoutResult?.observe(viewLifecycleOwner, Observer {
            this@ProfileFragment.logout()
        })

        // A null status means the upload failed and only a toast is shown; any other value posts
        // the new avatar so other screens can refresh it.
        presenter?.avatarUpdateStatus?.observe(viewLifecycleOwner, Observer { status ->
            if (status == null) {
                activity?.let {
                    showToastRes(it, R.string.update_avatar_failed, false)
                }
            } else {
                // notify profile update
                bus.post(
                    ProfileResponse.ProfileUpdateBuilder().apply {
                        avatar = avatarBase64
                    }
                )
            }
        })

        // Each signal re-reads the profile, so bindProfile always binds the latest copy; its
        // second argument becomes the avatar URL prefix.
        presenter!!.refreshSignal.observe(viewLifecycleOwner, Observer {
            val na = presenter?.userProfile
            bindProfile(na, presenter?.userNameText)
        })
    }
    // endregion

    // region Inflate options menu
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Adds the logout action, handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.action_logout, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }
    // endregion

    // region Button handlers
    // @see Fragment.onOptionsItemSelected()
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle button logout on option menu
        if (item.itemId == R.id.actionLogOut) {
            // Only starts the logout; the screen reacts when logoutResult emits.
            presenter?.logout(context!!)
        }

        // Every item, including logout, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }
    // endregion

    // region Logout
    private fun logout() {
        activity?.let {
            val intent =
                Intent(it, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)

            // close screen
            closeScreen()

            // stop service
            val qupService = Intent(it, QUpService::class.java)
            it.stopService(qupService)
            // stop voip
            QUpVoipImpl.stopService(it)
            it.finishAffinity()
        }
    }
    // endregion

    // region Avatar dialog
    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        // No parent is given because the view becomes the dialog's own content.
        val view = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog = context!!.createDialog()

        // find view
        val btnTakePhoto = view.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = view.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        // add listener
        // handle button take photo click
        btnTakePhoto.onClick {
            // Every button cancels the dialog before acting, so it never stays open over the
            // camera or gallery.
            dialog.cancel()
            // 3 selects the camera path in launchImageSource and onActivityResult.
            launchImageSource(3)
        }

        // handle button library click
        btnLibrary.onClick {
            dialog.cancel()
            // 5 selects the gallery path.
            launchImageSource(5)
        }

        // handle button going back click
        btnCancel.onClick {
            dialog.cancel()
        }

        // show dialog
        dialog.setContentView(view)
        dialog.show()
    }
    // endregion

    private fun applyIdTypeLabel(y: DriverInfo) {
        // Without an ID type map the label keeps whatever text it already has.
        if (y.idTypeLang != null) {
            if (y.idTypeLang.toString() == "null") {
                return
            }
            // The current locale string is lower-cased so it can be searched for key fragments,
            // e.g. "zh_TW" becomes "zh_tw".
            var lang: String? = activity?.let { it.currentLocale(context!!) }.toString()
            lang = lang?.lowercase(Locale.getDefault())

            // keys are language codes, values the localized ID type label
            val idTypeLangMap =
                Gson().fromJson(y.idTypeLang.toString(), Any::class.java) as LinkedTreeMap<*, *>
            // Every entry is checked and there is no break, so when several keys match, the last
            // matching entry's label wins.
            for ((key, value) in idTypeLangMap) {
                when {
                    key == "zh-HK" -> {
                        // "zh-HK" matches Traditional Chinese locales, e.g. "zh_tw" contains "tw".
                        if (lang!!.contains("hant") || lang.contains("tw")) {
                            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvIDType).text = value.toString()
                        }
                    }

                    key == "zh-CN" -> {
                        // "zh-CN" matches Simplified Chinese locales containing "hans" or "cn".
                        if (lang!!.contains("hans") || lang.contains("cn")) {
                            requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvIDType).text = value.toString()
                        }
                    }

                    else -> {
                        // Other keys match on their first two characters, e.g. "en-US" gives "en",
                        // which "en_us" contains.
                        val tmpKey = key.toString().take(2)
                        if (lang!!.contains(tmpKey)) {
                            val idTypes = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvIDType)
                            idTypes.text = value.toString()
                        }
                    }
                }
            }
        }
    }

    private fun launchImageSource(source: Int) {
        // A fresh list is built on each call; camera and storage permissions are both checked
        // whichever source was chosen.
        permissionList = ArrayList()
        // check permission
        if (DeviceUtils.needsPermission(context!!, android.Manifest.permission.CAMERA)) {
            permissionList!!.add(android.Manifest.permission.CAMERA)
        }
        if (DeviceUtils.needsPermission(context!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList!!.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionList!!.isNotEmpty()) {
            // When anything is missing, the launch waits for request 103 and the source is saved
            // for onRequestPermissionsResult to retry.
            requestPermissions(permissionList!!.toTypedArray(), 103)
            pendingRequestCode = source
            return
        }

        // Only 3 and 5 are passed by showAvatarDialog; the retry passes the saved source
        // unchanged.
        val intent: Intent = when (source) {
            3 -> {
                try {
                    // If creating the Uri fails, photoUri is cleared and the camera is not
                    // launched.
                    photoUri = CropActivity.Companion().getUriForFile(context!!, null)
                } catch (ignored: Throwable) {
                    photoUri = null
                }
                if (photoUri == null) return
                val newIntent = Intent()
                // Lets the camera app write its photo into photoUri.
                newIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                newIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
                newIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                newIntent
            }

            5 -> {
                val newIntent = Intent()
                newIntent.type = "image/*"
                newIntent.action = Intent.ACTION_PICK
                newIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // The chooser lets the driver pick any gallery app; its result returns as request
                // 5.
                Intent.createChooser(newIntent, "Select Picture")
            }

            else -> Intent()
        }

        // The source number doubles as the request code, which is how onActivityResult tells
        // camera and gallery results apart.
        startActivityForResult(intent, source)
    }
}
