/*
 * Turns a picked content Uri into the Uri passed to the activity's file chooser callback, logs
 * which provider supplied it, and then delivers the result on the main thread. The caller's Ref
 * holder is filled before the callback reads it, and the callback is cleared afterwards, so it
 * fires once for this result.
 */
package com.ralvalix.driver.ui.main

import android.content.Intent
import android.net.Uri
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import unnamed.FileUtils
import unnamed.Logger

class ActivityResultUploadCoroutine internal constructor(
    private val activity: MainActivity,
    private val dataString: Uri,
    private val results: Ref.ObjectRef<Array<Uri>?>
) {

    suspend fun run() {
        activity.startImageTimeoutFor()

        val selectedImagePath = FileUtils.getRealPath(activity, dataString)
        var file: Uri
        try {
            // A null or empty real path throws straight into the catch, so the original Uri
            // becomes the fallback; any failure from getUriForFile also lands there.
            file = if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
                val image = File(selectedImagePath)
                CropActivity.Companion().getUriForFile(activity, image)
            } else {
                throw Exception()
            }
        } catch (e: Throwable) {
            file = dataString
        }

        activity.grantUriPermission(activity.packageName, file, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // With no real path the holder gets the original Uri, which matches the fallback chosen
        // above.
        results.element = if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
            arrayOf(file)
        } else {
            arrayOf(dataString)
        }

        val data = JSONObject()
        data.put("provider", FileUtils.getProvider(activity, dataString))
        data.put("authority", dataString.authority)
        Logger.log(activity.activityName, "SignUpUpload", data)

        activity.clearImageTimeoutFor()

        // Dismissing the loader and calling the callback touch the UI, so they run on Main after
        // the timeout is cleared.
        withContext(Dispatchers.Main) {
            activity.dismissLoader()
            val uploadMessage = activity.fileUploadCallback
            uploadMessage?.onReceiveValue(results.element)
            activity.fileUploadCallback = null
        }
    }
}
