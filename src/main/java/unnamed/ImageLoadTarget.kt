package unnamed

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

class ImageLoadTarget(private val imageView: ImageView, private val progressView: View?) : SizedTarget<Bitmap>() {

    /**
     * The progress view stays visible until a bitmap arrives; a null bitmap clears the image.
     */
    override fun onResourceReady(resource: Bitmap?, transition: ImageTransition<in Bitmap>?) {
        imageView.setImageBitmap(resource)
        progressView?.gone()
    }
}
