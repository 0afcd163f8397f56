/*
 * Runs a face-mask check screen. While the screen is resumed, it opens the front camera and shows
 * its frames in a CameraPreview added to the layout, and a tap on start takes one picture. The
 * picture bytes go through compressPhoto into a file, and the file goes to the presenter's
 * verifyFaceMask. The presenter's verifyResult LiveData then drives updateVerifyResult, which
 * either closes the host activity with RESULT_OK or re-enables the controls for another try. The
 * camera field is shared by onResume, onPause and the picture callback, and capture is allowed
 * only after onResume has set previewStarted.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.applecabs.driver.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

class FaceMaskFragment @Inject constructor() : AppFragment<FaceMaskViewModel>() {
    /**
     * Opened in onResume only when null, and released and nulled in onPause, so each resume after
     * a pause reopens the front camera.
     */
    private var camera: Camera? = null
    /**
     * Created once per view in setupPreview; onResume and the picture callback hand it the current
     * camera.
     */
    private var preview: CameraPreview? = null
    /**
     * Built anew each time onResume opens a camera, then passed to takePicture on each capture.
     */
    private var pictureCallback: Camera.PictureCallback? = null
    /**
     * True only between a successful open in onResume and the next releaseCamera; while false, a
     * start tap does nothing beyond the permission check.
     */
    private var previewStarted: Boolean = false

    override val layoutResId: Int get() {
        return R.layout.face_mask_frag
    }

    override fun allowsBackNavigation(): Boolean {
        return true
    }

    /**
     * Returns -1 when no camera faces back.
     */
    private fun findBackCameraId(): Int {
        for (i in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the index of the first camera facing the user, or -1 when there is none; onResume
     * opens this one.
     */
    private fun findFrontCameraId(): Int {
        for (i in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i
            }
        }
        return -1
    }

    private fun createPictureCallback(): Camera.PictureCallback {
        // Runs when takePicture delivers the JPEG bytes; the camera argument is ignored in favour
        // of the field.
        return Camera.PictureCallback { bytes, _ ->
            val pictureFile: File = CropActivity.Companion().createVideoFile(requireContext())
            var saved = false
            try {
                // Any failure in decoding, scaling, rotating, encoding or writing lands in the
                // catch and leaves saved false.
                val compressed = compressPhoto(bytes)
                FileOutputStream(pictureFile).use { fos ->
                    fos.write(compressed)
                }
                saved = true
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Only a photo that was compressed and written is sent for verification.
            if (saved) {
                presenter!!.verifyFaceMask(pictureFile)
            } else {
                // On failure only the info button is turned back on; the status text set before
                // capture stays as it was.
                view?.findViewById<AppCompatImageView>(R.id.imv_info)?.isEnabled = true
            }
            // The same camera is handed back to the preview after each capture, whether or not the
            // file was saved.
            preview!!.setCamera(camera)
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing here frees the camera whenever the screen leaves the foreground; onResume
        // reopens it.
        releaseCamera()
    }

    override fun onResume() {
        super.onResume()
        // Controls are reset on every resume, so a Retry label left by a failed attempt goes back
        // to Start.
        view?.findViewById<TextView>(R.id.tv_start)?.setText(R.string.start)
        view?.findViewById<TextView>(R.id.tv_start)?.isEnabled = true
        view?.findViewById<AppCompatImageView>(R.id.imv_info)?.isEnabled = true

        // Without a front-facing camera, which is the one opened below, the screen closes.
        if (!hasCameraFeature(requireContext()) || findFrontCameraId() == -1) {
            activity?.let { host ->
                UiUtils.showToastText(
                    host,
                    "Sorry, your phone does not have a camera!",
                    false
                )
            }

            activity?.finish()
            return
        }

        try {
            // The null check keeps a resume that follows no pause from opening the camera a second
            // time.
            if (camera == null) {
                camera = Camera.open(findFrontCameraId())
                // Turns only the on-screen preview by 90 degrees; the captured bytes are turned
                // separately in compressPhoto.
                camera?.setDisplayOrientation(90)
                pictureCallback = createPictureCallback()
                preview!!.setCamera(camera)
                previewStarted = true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            activity?.let { host ->
                UiUtils.showToastText(
                    host,
                    "Unable to open the camera.",
                    false
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onResume has not run yet at this point, so the preview is built with a null camera and
        // receives one later.
        setupPreview()

        // Each value that verifyFaceMask produces is handled by updateVerifyResult for as long as
        // the view lives.
        presenter!!.verifyResult.observe(viewLifecycleOwner, {
            updateVerifyResult(it)
        })

        UiUtils.addOnClick(requireView().findViewById<TextView>(R.id.tv_start)) {
            capturePhotoOrRequestPermission()
        }

        UiUtils.addOnClick(requireView().findViewById<AppCompatImageView>(R.id.imv_info)) {
            // The info button is disabled from the moment a capture starts until the callback or a
            // result re-enables it.
            presenter?.markFaceMaskVerified()
        }

        UiUtils.addOnClick(requireView().findViewById<TextView>(R.id.tv_skip)) {
            // Skipping clears the showing flag and the presenter state, then closes with
            // RESULT_OK, the same result code as a passed check.
            MainActivity.setFaceMaskShowing(false)
            presenter!!.resetFaceMaskState()
            val returnIntent = Intent()
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }

        val requiredPermissions: ArrayList<String> = ArrayList()
        if (DeviceUtils.needsPermission(requireContext(), Manifest.permission.CAMERA)) {
            requiredPermissions.add(Manifest.permission.CAMERA)
        }

        if (requiredPermissions.isNotEmpty()) {
            // Asks for CAMERA up front; if it is still missing when start is tapped,
            // capturePhotoOrRequestPermission points the user to settings instead.
            requestPermissions(requiredPermissions.toTypedArray(), 105)
        }
    }

    private fun updateVerifyResult(it: Int?) {
        // 0 means passed: a pinned toast is shown and the host closes with RESULT_OK.
        if (it == 0) {
            activity?.let { host ->
                UiUtils.showPinnedToastRes(host, R.string.face_mask_verify_passed, false)
            }

            val returnIntent = Intent()
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()

            return
        }

        // Any other value, null included, re-enables both buttons and turns start into Retry with
        // a red prompt.
        requireView().findViewById<AppCompatImageView>(R.id.imv_info).isEnabled = true
        requireView().findViewById<TextView>(R.id.tv_start).apply {
            isEnabled = true
            setText(R.string.retry)
        }

        requireView().findViewById<TextView>(R.id.tv_status).apply {
            setTextColor(UiUtils.getColors(requireContext(), R.color.red_drop))
            setText(R.string.wear_face_mask)
        }

        val rootConfig = presenter!!.getSkipVerifyConfig()
        // Skip is offered only when a config exists, it is not forced, and the result is exactly
        // -1. For example, a result of 1, or -1 with isForce true, stops here with just the red
        // prompt.
        if (rootConfig == null || rootConfig.isForce || it != -1) {
            return
        }

        requireView().findViewById<TextView>(R.id.tv_skip).let {
            UiUtils.makeVisible(it)
        }

        // With skip shown, the status text turns neutral and the red colour moves to the
        // description.
        requireView().findViewById<TextView>(R.id.tv_status)
            .apply {
                setTextColor(UiUtils.getColors(requireContext(), R.color.text))
                setText(R.string.please_wear_face_mask)
            }

        requireView().findViewById<TextView>(R.id.tv_description)
            .apply {
                setText(R.string.inform_face_mask_verify_failed)
                setTextColor(UiUtils.getColors(requireContext(), R.color.red_drop))
            }
    }

    private fun hasCameraFeature(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    private fun setupPreview() {
        // Built with the camera field as it stands now; cameras opened later reach the preview
        // through setCamera.
        preview = CameraPreview(requireContext(), camera)
        requireView().findViewById<LinearLayout>(R.id.camera_preview).addView(preview)
    }

    private fun releaseCamera() {
        previewStarted = false
        // After a release camera is null, so a second call only clears previewStarted.
        if (camera != null) {
            camera!!.release() // release the camera for other applications
            camera = null
            preview?.setCamera(null)
        }
    }

    private fun compressPhoto(bytes: ByteArray): ByteArray {
        var inputBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The fixed 640 by 400 size ignores the source aspect ratio: a 1920 by 1080 capture
        // becomes 640 by 400, and after the rotation below it is 400 wide by 640 tall.
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, 640, 400, true)

        val byteArrayOutputStream = ByteArrayOutputStream()

        val matrix = Matrix()
        val angle = -90f
        // A -90 degree turn swaps width and height, taking the landscape frame to portrait.
        matrix.postRotate(angle)
        inputBitmap = Bitmap.createBitmap(
            inputBitmap, 0, 0, inputBitmap.width, inputBitmap.height, matrix, true
        )

        // Re-encoded as JPEG at quality 80; these bytes are what the picture callback writes to
        // the file.
        inputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)

        return byteArrayOutputStream.toByteArray()
    }

    private fun capturePhotoOrRequestPermission() {
        val requiredPermissions: ArrayList<String> = ArrayList()
        if (DeviceUtils.needsPermission(requireContext(), Manifest.permission.CAMERA)) {
            requiredPermissions.add(Manifest.permission.CAMERA)
        }

        // When the permission is still missing, a dialog that cannot be dismissed by back or
        // outside taps is shown instead of capturing.
        if (requiredPermissions.isNotEmpty()) {
            val cameraPermissionsView = layoutInflater.inflate(R.layout.dialog_confirm, null)
            val tvContent: TextView = cameraPermissionsView.findViewById(R.id.tv_content_mess)
            val btnPositive: Button = cameraPermissionsView.findViewById(R.id.btnYes)
            val btnNegative: Button = cameraPermissionsView.findViewById(R.id.btnNo)
            val dialogBuilder: AlertDialog.Builder = JsonUtils.createBuilder(requireActivity()).apply {
                setView(cameraPermissionsView)
                setCancelable(false)
            }
            btnPositive.setText(R.string.go_setting)
            btnNegative.setText(R.string.close)
            tvContent.text = getString(R.string.facemask_camera_require, getString(R.string.app_name))
            val alertDialog = dialogBuilder.show()
            UiUtils.addOnClick(btnPositive) {
                alertDialog.cancel()

                val i = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + requireActivity().packageName)
                )

                try {
                    // Opens this app's details page in system settings; if no activity handles the
                    // intent, the exception is swallowed and nothing else happens.
                    startActivityForResult(i, 5469)
                } catch (ignored: Throwable) {
                }
            }

            UiUtils.addOnClick(btnNegative) {
                alertDialog.cancel()
            }

            return
        }

        // Without an open camera the tap is ignored with no message.
        if (previewStarted == false) {
            return
        }

        // Before capturing, skip is hidden and the info button is disabled so neither acts while
        // the picture is pending.
        requireView().findViewById<TextView>(R.id.tv_skip).let {
            UiUtils.gone(it)
        }
        requireView().findViewById<AppCompatImageView>(R.id.imv_info).isEnabled = false
        requireView().findViewById<TextView>(R.id.tv_status).apply {
            setText(R.string.hold_your_phone_still)
            setTextColor(UiUtils.getColors(requireContext(), R.color.text))
        }
        requireView().findViewById<TextView>(R.id.tv_description).apply {
            setText(R.string.inform_face_mask_verify)
            setTextColor(UiUtils.getColors(requireContext(), R.color.text_hint))
        }

        // The result arrives later in pictureCallback; with no shutter or raw callback given, only
        // the JPEG data is delivered.
        camera?.takePicture(null, null, pictureCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
