/*
 * Shows a booking's instruction note. If the note has a chat image URL, that image fills the
 * screen by itself. Otherwise a row of thumbnails and the instruction text are shown, and tapping
 * a thumbnail swaps the list for a full-size detail image. Back navigation swaps the detail image
 * back to the list. Touch events passed to handleTouchEvent drive the pinch and drag detectors,
 * which scale and move imageDetail through the shared zoomScale and translation values.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import kotlin.math.max

class NoteFragment @Inject constructor() : AppFragment<NotePresenter>() {

    /**
     * When this is null, onViewCreated sets nothing up, including the gesture detectors, so
     * handleTouchEvent then ignores every event.
     */
    @Inject @JvmField var noteDetail: BookingInstructions? = null

    /**
     * Stays null until initGestureDetectors runs, and handleTouchEvent checks for that.
     */
    private var scaleDetector : ScaleGestureDetector? = null
    // Gesture detector instance to handle drag (pan) events
    private var gestureDetector : GestureDetector? = null
    private var imagesLayout: LinearLayout? = null
    private var imagesScrollView: NestedScrollView? = null
    private var imageDetail:ImageView? = null
    private var progressDetail:View? = null
    private var instructionTextView: TextView? = null
    /**
     * Set once the chat image is displayed alone; from then on allowsBackNavigation returns false
     * before anything else is checked.
     */
    var showingUrlImage = false
    /**
     * Holds a copy of the note's image URLs; the capacity of 3 is only a sizing hint, not a limit.
     */
    var imageUrls = ArrayList<String>(3)
    /**
     * The scale carries over between pinch gestures and is clamped to 0.1..10. It is not reset
     * when a different image is opened.
     */
    var zoomScale = 1.0f

    /**
     * This needs onViewCreated to have run, because imageDetail is dereferenced with !!.
     */
    override fun allowsBackNavigation(): Boolean {
        if (showingUrlImage) return false
        if (imageDetail!!.isShown) {
            // displayImage hid both the row and its scroll view, so both are shown again here: the
            // row here, and the scroll view in showItemsToGet.
            imagesLayout!!.show()
            showItemsToGet()
            return true
        }
        return super.allowsBackNavigation()
    }

    private fun initGestureDetectors() {
        scaleDetector = ScaleGestureDetector(activity, PinchZoomListener())

        gestureDetector = GestureDetector(activity,
                object : GestureDetector.SimpleOnGestureListener() {
                    // startX and startY hold the finger position minus the image's current
                    // translation, so a new drag continues from where the image already sits
                    // instead of jumping.
                    private var startX: Float = 0.toFloat()
                    private var startY: Float = 0.toFloat()
                    override fun onDown(e: MotionEvent): Boolean {
                        // For example, with translationX 50 and a touch at rawX 200, startX is
                        // 150; moving to rawX 260 then gives translationX 110.
                        startX = e.rawX - imageDetail!!.translationX
                        startY = e.rawY - imageDetail!!.translationY
                        return true
                    }

                    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                        // Raw screen coordinates are used and distanceX/Y are ignored, so the
                        // position comes from the total finger travel since onDown.
                        val x = e2.rawX - startX
                        val y = e2.rawY - startY
                        imageDetail!!.translationX = x
                        imageDetail!!.translationY = y
                        imageDetail!!.invalidate()
                        return true
                    }
                })
    }

    /**
     * URLs starting with "http" (which also covers https) are used as they are. Anything else is
     * treated as relative, so "img/a.jpg" becomes the presenter's base URL followed by
     * "img/a.jpg".
     */
    private fun loadImage(url: String, imageView:ImageView, progressBar:View?) {
        var imageUrl = url
        if (!imageUrl.startsWith("http")) {
            imageUrl = presenter!!.getImageBaseUrl() + imageUrl
        }
        Glide.with(context).load(imageUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
            // The progress view stays visible until the bitmap arrives.
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                imageView.setImageBitmap(resource)
                progressBar?.gone()
            }
        })
    }

    /**
     * Hides the list and shows the detail image with its progress view and an empty title; the
     * progress view stays up until the load finishes.
     */
    private fun displayImage(url:String) {
        imagesScrollView!!.gone()
        imagesLayout!!.gone()
        imageDetail!!.show()
        progressDetail!!.show()
        setActivityTitle("")
        loadImage(url, imageDetail!!, progressDetail)
    }

    @SuppressLint("InflateParams")
    private fun populateImages() {
        // removeAllViews clears the row first, so calling this again rebuilds the row rather than
        // adding duplicates.
        if (imageUrls.isNotEmpty()) {
            imagesLayout!!.show()
            imagesLayout!!.removeAllViews()
            for (url: String in imageUrls) {
                // MATCH_PARENT width with weight 1.0 gives every item an equal share of the row
                // width; the 20 end margin is in pixels.
                val imageItemParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                imageItemParams.marginEnd = 20
                // The item is inflated with a null parent, which is why its layout params are set
                // explicitly below.
                val vg = layoutInflater.inflate(R.layout.note_image_item, null, false)
                val imvNote = vg.findViewById<ImageView>(R.id.imvNote)
                val pbImage = vg.findViewById<View>(R.id.pbImage)
                vg.layoutParams = imageItemParams
                loadImage(url, imvNote, pbImage)
                imagesLayout!!.addView(vg)
                // Each click handler captures its own loop url, so a tap opens the image for that
                // thumbnail.
                vg.addOnClick() {
                    displayImage(url)
                }
            }
        } else {
            imagesLayout!!.gone()
        }
    }

    /**
     * This is the reverse of displayImage, except that the thumbnail row itself is shown by the
     * caller.
     */
    private fun showItemsToGet() {
        imagesScrollView!!.show()
        imageDetail!!.gone()
        progressDetail!!.gone()
        setActivityTitle(getString(R.string.items_to_get))
    }

    override val layoutResId = R.layout.note_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imagesLayout = view.findViewById(R.id.llImages)
        imagesScrollView = view.findViewById(R.id.ns_instruction)
        imageDetail = view.findViewById(R.id.imvImageDetail)
        progressDetail = view.findViewById(R.id.pbImageDetail)
        instructionTextView = view.findViewById(R.id.tvInstruction)
        setHasOptionsMenu(true)
        noteDetail?.run {
            // A chat image URL takes priority; in that case the images and the content text are
            // never shown.
            if (this.urlChat.isNullOrEmpty().not()) {
                displayImage(this.urlChat!!)
                showingUrlImage = true
            } else {
                if (this.images.isNullOrEmpty().not()) {
                    imageUrls.clear()
                    imageUrls.addAll(this.images!!)
                    populateImages()
                }
                if (this.content.isNullOrEmpty().not()) {
                    instructionTextView!!.text = this.content
                }
            }
            // This runs in both branches, but only when noteDetail is non-null.
            initGestureDetectors()
        }
    }

    fun handleTouchEvent(ev: MotionEvent?) {
        // Every event goes to both detectors, so a drag can move the image during a pinch.
        if (ev != null && (scaleDetector != null || gestureDetector != null)) {
            scaleDetector?.onTouchEvent(ev)
            gestureDetector?.onTouchEvent(ev)
        }
    }

    inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // The factor is applied on top of the running scale and then clamped. For example, 8 ×
            // 1.5 = 12 becomes 10, and 0.12 × 0.5 = 0.06 becomes 0.1.
            zoomScale *= scaleGestureDetector.scaleFactor
            zoomScale = max(0.1f, Math.min(zoomScale, 10.0f))
            imageDetail?.scaleX = zoomScale
            imageDetail?.scaleY = zoomScale
            return true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
