package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * The receiver signs on the pad; Done writes the signature as a PNG in the app's images folder and
 * returns its path under "file", which the trip screen (request 1236) uploads as proof of delivery.
 */
class SignatureFragment @Inject constructor() : AppFragment<SignatureViewModel>() {

    override val layoutResId = R.layout.signature_frag

    private var signatureView: SignatureView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        signatureView = view.findViewById(R.id.signatureView)
        view.findViewById<View>(R.id.btnClear).addOnClick { signatureView?.clear() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionDone) {
            saveSignature()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveSignature() {
        val pad = signatureView ?: return
        val activity = activity ?: return
        // Nothing is returned until something has been signed.
        if (pad.isEmpty) return
        val file = CropActivity.Companion().createImageFile(activity, null)
        FileOutputStream(file).use { pad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("file", file.absolutePath))
        activity.finish()
    }
}
