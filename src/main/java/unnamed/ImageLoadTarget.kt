/*
 * Receives a bitmap loaded by Glide, puts it into the given image view, and then calls gone() on
 * the optional progress view, if there is one.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

class ImageLoadTarget(private val imageView: ImageView, private val progressView: View?) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
        imageView.setImageBitmap(resource)
        progressView?.gone()
    }
}
