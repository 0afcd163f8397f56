/*
 * Shows one injected document in a way chosen by the extension of its URL. Images are loaded with
 * Glide into an ImageView that can be pinch-zoomed and dragged. PDF and office files are wrapped
 * in an online viewer URL, opened in a Custom Tab, and then the host activity finishes.
 * onViewCreated reads the URL prefix from the presenter, sets the title and binds the Custom Tabs
 * service. The document is opened from onCreateOptionsMenu, once the refresh item exists so each
 * type can set its visibility. A 30-second timer hides the progress view after a refresh, and
 * onDestroyView cancels that timer and unbinds the service.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ComponentName
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.mivitra.applecabs.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

class DocumentDetailFragment @Inject constructor() : AppFragment<DocumentViewModel>() {
    /**
     * The document to display. Its documentUrl, joined after urlPrefix, forms every loaded
     * address, and its documentName becomes the activity title.
     */
    @Inject
    @JvmField
    var document: Document? = null

    /**
     * Replaced on each startTimeout and cancelled in onDestroyView, so at most one timer is alive
     * at a time.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * True only when bindCustomTabsService reported success, so onDestroyView unbinds only a
     * connection that was actually bound.
     */
    private var tabsServiceBound = false

    /**
     * Stays null until onCreateOptionsMenu runs. It is hidden for images and shown for the types
     * displayed on the web.
     */
    private var menuItem: MenuItem? = null
    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * The zoom factor shared by every pinch. It starts at 1 (unscaled), and ScaleListener keeps it
     * between 0.1 and 10.
     */
    private var scale = 1f

    /**
     * Compared with the lowercased extension in openDocument, so for example "a/Scan.PNG" gives
     * "png" and takes the image path.
     */
    private val imageExtensions = arrayOf("jpg", "jpeg", "png")
    private val pdfExtensions = arrayOf("pdf")
    private val officeExtensions = arrayOf("xls", "xlsx", "doc", "docx")

    /**
     * Both viewer prefixes take the full document URL appended as is after their url or src
     * parameter.
     */
    private val googleViewerUrl = "http://docs.google.com/gview?embedded=true&url="
    private val officeViewerUrl = "https://view.officeapps.live.com/op/view.aspx?src="

    /**
     * Set in onViewCreated from the presenter, and empty when it supplies no base URL.
     */
    private var urlPrefix = ""


    override val layoutResId: Int get() {
        return R.layout.document_detail_frag
    }

    /**
     * The document is opened here, after menuItem is assigned, so showImage and the viewer methods
     * can toggle the refresh item's visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_refresh, menu)
        menuItem = menu.findItem(R.id.actionRefresh)
        openDocument()

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Unbinds only when bound and then clears the flag, so a repeated onDestroyView does not
     * unbind twice.
     */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        if (tabsServiceBound) {
            context?.unbindService(connection)
            tabsServiceBound = false
        }
        super.onDestroyView()
    }

    /**
     * Refresh shows the progress view, restarts the 30-second timer that hides it, and reloads the
     * WebView. Any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionRefresh -> {
                view?.findViewById<View>(R.id.prgImage)?.makeVisible()
                startTimeout()
                view?.findViewById<WebView>(R.id.wvDocuments)?.reload()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for the options menu, which is where openDocument is eventually called.
        setHasOptionsMenu(true)
        document?.also {
            // presenter must be non-null here. A null base URL becomes an empty prefix, so the raw
            // documentUrl is used.
            urlPrefix = presenter!!.documentBaseUrl() ?: ""
            setActivityTitle(it.documentName)
            // getPackageName returns null when no Custom Tabs provider is installed, so nothing is
            // bound and tabsServiceBound stays false.
            CustomTabsClient.getPackageName(context!!, null)?.also { packageName ->
                tabsServiceBound = CustomTabsClient.bindCustomTabsService(context!!, packageName, connection)
            }
        }
    }

    /**
     * Cancels the previous timer first, so repeated refreshes restart the 30 seconds from the last
     * tap. onTick is empty, so only onFinish has an effect: it hides the progress view whatever
     * the load outcome.
     */
    private fun startTimeout() {
        countDownTimer?.cancel()
        countDownTimer = object: CountDownTimer(30_000, 1_000) {
            override fun onFinish() {
                view?.findViewById<View>(R.id.prgImage)?.gone()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }

    /**
     * Picks a display by extension. For example, "files/x.docx" gives "docx" and goes to
     * openInOfficeViewer. An empty or unlisted extension shows a message, and dismissing that
     * message finishes the activity.
     */
    private fun openDocument() {
        document!!.run {
            when (MimeTypeMap.getFileExtensionFromUrl(documentUrl)
                .lowercase(Locale.US)
            ) {
                in imageExtensions -> {
                    showImage()
                }
                in pdfExtensions -> {
                    openInGoogleViewer()
                }
                in officeExtensions -> {
                    openInOfficeViewer()
                }
                else -> {
                    // The message is shown only while the fragment is attached to an activity.
                    activity?.also { context ->
                        UiUtils.showMessageResWithListener(context,
                            R.string.document_no_support) {
                            activity?.finish()
                        }
                    }
                }
            }
        }
    }

    // Forwards touch events to the zoom and pan detectors of the image view.
    fun handleTouch(ev: MotionEvent?) {
        // Every event goes to both detectors, so pinching and dragging can happen within one
        // gesture.
        ev?.also {
            scaleDetector?.onTouchEvent(it)
            gestureDetector?.onTouchEvent(it)
        }
    }

    /**
     * Called only from showImage, so for the other types both detectors stay null and handleTouch
     * does nothing.
     */
    private fun setupGestureDetectors() {
        scaleDetector = ScaleGestureDetector(activity, ScaleListener())

        gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            // The gap between the finger and the image's translation at touch-down, kept so the
            // point that was grabbed stays under the finger.
            private var offsetX = 0f
            private var offsetY = 0f
            override fun onDown(e: MotionEvent): Boolean {
                // Example: rawX 300 with translationX 50 gives offsetX 250. Moving the finger to
                // rawX 340 in onScroll then sets translationX to 90.
                offsetX = e.rawX - requireView().findViewById<ImageView>(R.id.imvDocument).translationX
                offsetY = e.rawY - requireView().findViewById<ImageView>(R.id.imvDocument).translationY
                return true
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // Uses absolute raw positions minus the stored offset rather than adding distanceX
                // and distanceY, so small errors do not build up over a long drag.
                val x = e2.rawX - offsetX
                val y = e2.rawY - offsetY
                requireView().findViewById<ImageView>(R.id.imvDocument).translationX = x
                requireView().findViewById<ImageView>(R.id.imvDocument).translationY = y
                requireView().findViewById<ImageView>(R.id.imvDocument).invalidate()
                return true
            }
        })
    }

    /**
     * Declared inner so it can update the fragment's shared scale field.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Multiplies by each event's factor, so zoom compounds. Example: 9 × 1.5 = 13.5, which
            // is clamped to 10.
            scale *= detector.scaleFactor
            scale = max(0.1f, min(scale, 10.0f))
            // The same factor goes on both axes, so the image keeps its aspect ratio.
            view?.findViewById<ImageView>(R.id.imvDocument)?.scaleX = scale
            view?.findViewById<ImageView>(R.id.imvDocument)?.scaleY = scale
            return true
        }
    }

    private fun showImage() {
        // Hidden because refresh reloads the WebView, which is not used for images.
        menuItem?.isVisible = false
        requireView().findViewById<ImageView>(R.id.imvDocument).makeVisible()
        requireView().findViewById<WebView>(R.id.wvDocuments).gone()

        // Loads prefix plus documentUrl as a Bitmap into a SimpleTarget, so the ImageView is
        // filled by hand in onResourceReady.
        Glide
            .with(context)
            .load("${urlPrefix}${document!!.documentUrl}")
            .asBitmap()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: GlideAnimation<in Bitmap>?) {
                    // The progress view is hidden only when the bitmap arrives.
                    this@DocumentDetailFragment.view?.findViewById<View>(R.id.prgImage)?.gone()
                    requireView().findViewById<ImageView>(R.id.imvDocument).setImageBitmap(resource)
                }
            })

        setupGestureDetectors()
    }

    /**
     * Shows the WebView and progress view, opens the viewer URL in a Custom Tab, then finishes the
     * activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun openInGoogleViewer() {
        menuItem?.isVisible = true
        requireView().findViewById<ImageView>(R.id.imvDocument).gone()
        requireView().findViewById<View>(R.id.prgImage).makeVisible()
        requireView().findViewById<WebView>(R.id.wvDocuments).makeVisible()
        requireView().findViewById<WebView>(R.id.wvDocuments).settings.javaScriptEnabled = true
        // Built as viewer prefix + urlPrefix + documentUrl.
        val url = googleViewerUrl + "${urlPrefix}${document!!.documentUrl}"

        context!!.also { ctx ->
            val customTabsPackage = CustomTabsClient.getPackageName(ctx, null)
            CustomTabsIntent
                .Builder()
                .setShowTitle(false)
                .build().apply {
                    // Pins the intent to the provider package when one is found. Without one, the
                    // ACTION_VIEW intent goes to whichever app handles the URL.
                    customTabsPackage?.also {
                        this.intent.setPackage(it)
                    }
                }
                .launchUrl(requireActivity(), Uri.parse(url))

            // Finishing right after the launch means this screen is not shown again when the tab
            // is closed.
            activity?.finish()
        }
    }

    /**
     * Follows the same steps as openInGoogleViewer but with the office viewer prefix, and most of
     * its view lookups are null-safe.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun openInOfficeViewer() {
        menuItem?.isVisible = true
        view?.findViewById<View>(R.id.prgImage)?.makeVisible()
        view?.findViewById<WebView>(R.id.wvDocuments)?.makeVisible()
        view?.findViewById<ImageView>(R.id.imvDocument)?.gone()
        requireView().findViewById<WebView>(R.id.wvDocuments).settings.javaScriptEnabled = true
        val url = officeViewerUrl + urlPrefix + document!!.documentUrl

        context!!.also { ctx ->
            val customTabsPackage = CustomTabsClient.getPackageName(ctx, null)
            CustomTabsIntent
                .Builder()
                .setShowTitle(false)
                .build().apply {
                    customTabsPackage?.also {
                        this.intent.setPackage(it)
                    }
                }
                .launchUrl(requireActivity(), Uri.parse(url))

            activity?.finish()
        }
    }

    /**
     * Used only to bind and unbind the Custom Tabs service; its callbacks do nothing.
     */
    private val connection = object: CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            // Nothing to do once connected.
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Nothing to do on disconnect.
        }
    }
}
