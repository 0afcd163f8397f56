package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.mivitra.applecabs.driver.R
import java.io.File

/**
 * One photo of an upload row: shows data (a Bitmap, a Uri, a File or a file path) with a remove
 * button that reports ClickAction.DELETE with data to the callback. readOnly hides the button.
 */
class PhotoRow(
    val context: Context,
    val rules: ModifierRules,
    item: MenuItem2,
    private val photo: Any?,
    private val readOnly: Boolean
) : ListItemModel(item), RemovableItemModel {
    private var photoView: View? = null

    @SuppressLint("InflateParams")
    override fun getView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.photo_row, null, false)
        val image = view.findViewById<ImageView>(R.id.imv_photo)
        when (photo) {
            is Bitmap -> image.setImageBitmap(photo)
            is Uri -> image.setImageURI(photo)
            is File -> image.setImageURI(Uri.fromFile(photo))
            is String -> image.setImageURI(Uri.fromFile(File(photo)))
        }
        val remove = view.findViewById<ImageView>(R.id.imv_remove)
        remove.visibility = if (readOnly) View.GONE else View.VISIBLE
        remove.setOnClickListener { callback?.invoke(Pair(ClickAction.DELETE, photo)) }
        photoView = view
        return view
    }

    override fun setRemoveIconVisible(visible: Boolean) {
        photoView?.findViewById<ImageView>(R.id.imv_remove)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
