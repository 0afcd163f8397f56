/*
 * Shows a full-screen, non-cancelable dialog with one banner image at a time, loaded with Glide as
 * a looping GIF or a bitmap. The host drives paging through `callback`. Swipes and the next and
 * back buttons report 1 or -1, a tap or cancel reports 0, and showing the dialog reports -2. The
 * host then answers with `loadBanner`, having called `updateButtons` while a page loads. A tap
 * also stamps a shared time in `AppActivity2` and runs the banner's action, such as dial, web,
 * mail, referral or inbox detail.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.mivitra.applecabs.driver.R
import kotlin.math.abs

class BannerDialog : DialogFragment() {

    /**
     * Receives 1 for next, -1 for back, 0 for a tap or cancel, and -2 when the dialog is shown;
     * the returned Boolean is ignored by every call in this class.
     */
    var callback: ((direction: Int) -> Boolean)? = null

    /**
     * Set by `loadBanner`, so the tap actions act on whatever banner was loaded last; null before
     * the first load, which makes both actions do nothing.
     */
    private var banner: Banner? = null
    private var imvBanner: ImageView? = null
    private var btnNext: View? = null
    private var prgNext: View? = null
    private var btnCancel: ImageButton? = null
    private var tabsLayout: LinearLayout? = null
    private var btnBack: View? = null

    private var rootView: View? = null

    private var cachedViews: HashMap<Any, Any>? = null

    /**
     * Wrapped in `runCatching`, so a failing start (no app for the intent, or a host that is not
     * `MainActivity` for a referral) is swallowed instead of crashing the tap.
     */
    private val primaryAction: () -> Unit = {
        runCatching {
            val data = banner
            if (data != null) {
                val content = data.actionContent
                // Inbox deep link: open the notification detail
                if (!content.isNullOrEmpty() && content.contains("://inbox/")) {
                    val code = content.substringBefore("://")
                    // The detail screen opens only when the text before "://" equals the literal
                    // with its underscores removed.
                    if ("exampletaxi_d".replace("_", "") == code) {
                        val inboxCode = content.substring(content.lastIndexOf("/") + 1, content.length)
                        context?.startActivity(NotificationDetailActivity.createInboxIntent(context!!, inboxCode))
                    }
                } else {
                    when (data.action1) {
                        Banner.Action.PHONE -> {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$content"))
                            context?.startActivity(intent)
                        }
                        Banner.Action.WEB_SITE -> {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.toString()))
                            context?.startActivity(intent)
                        }
                        Banner.Action.MAIL_TO -> {
                            val mailSelectorIntent = Intent(Intent.ACTION_SEND)
                            mailSelectorIntent.type = "text/plain"
                            mailSelectorIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(content))
                            context?.startActivity(Intent.createChooser(mailSelectorIntent, "Send email"))
                        }
                        Banner.Action.REFERRAL -> {
                            // open referral
                            (context as MainActivity).openReferral()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the current time in a static field of `AppActivity2` chosen by the banner's `apply`
     * kind; other kinds and a null banner store nothing.
     */
    private val applyAction: () -> Unit = {
        val apply = banner?.apply
        if (apply != null) {
            when (apply) {
                Banner.Apply.HOME -> {
                    AppActivity2.lastHomeBannerTime = System.currentTimeMillis()
                }
                Banner.Apply.OTHER -> {
                    AppActivity2.lastOtherBannerTime = System.currentTimeMillis()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Called from `onDestroyView`, so the map is emptied each time the view is torn down.
     */
    fun clearCache() {
        cachedViews?.clear()
    }

    /**
     * Runs when a page finishes or fails to load: hides the progress shown by `updateButtons` and
     * shows the arrows again only when there is more than one page.
     */
    fun updateNavigation(size: Int) {
        prgNext?.gone()
        if (size > 1) {
            btnNext?.makeVisible()
            btnBack?.makeVisible()
        }
    }

    @SuppressLint("InflateParams")
    fun setupIndicators(size: Int, index: Int) {
        // With one page the indicators and arrows are invisible (still taking space); `loadBanner`
        // then sets the arrows to gone.
        if (size == 1) {
            tabsLayout?.invisible()
            btnBack?.invisible()
            btnNext?.invisible()
        } else {
            tabsLayout?.makeVisible()
            btnBack?.makeVisible()
            btnNext?.makeVisible()
        }
        // Rebuilds the dots from scratch on each call, so repeated loads never pile up indicators.
        tabsLayout?.removeAllViews()
        (0 until size).forEach { _ ->
            val viewAdd = layoutInflater.inflate(R.layout.indicator_select_view, null, false)
                .apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // This margin is in pixels, not dp.
                        marginEnd = 50
                    }
                }
            tabsLayout?.addView(viewAdd)
        }
        // Highlights only the dot at `index`; an index outside 0 until size gives null and leaves
        // all dots unselected.
        val view = tabsLayout?.getChildAt(index)
        (view as? ImageView)?.setImageResource(R.drawable.circle_white)
    }

    fun loadBanner(url: String, banner: Banner, pages: Int, position: Int) {
        // A detached fragment has no context for Glide, so the call is dropped.
        context ?: return
        setupIndicators(pages, position)
        if (pages == 1) {
            btnBack?.gone()
            btnNext?.gone()
        }
        this.banner = banner
        // Chooses the GIF path by a case-sensitive suffix check, e.g. "a.gif" is animated while
        // "a.GIF" goes through the bitmap path.
        if (url.endsWith("gif")) {
            imvBanner?.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            Glide.with(context)
                .load(url)
                .asGif()
                .into(object : SimpleTarget<GifDrawable>() {
                    override fun onLoadFailed(exception: Exception?, drawable: Drawable?) {
                        super.onLoadFailed(exception, drawable)
                        updateNavigation(pages)
                    }

                    override fun onResourceReady(resource: GifDrawable?, transition: GlideAnimation<in GifDrawable>?) {
                        if (resource != null) {
                            imvBanner?.setImageDrawable(resource)
                            // Makes the GIF loop effectively without end.
                            resource.setLoopCount(Int.MAX_VALUE)
                            resource.start()
                            updateNavigation(pages)
                        }
                    }
                })
        } else {
            imvBanner?.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            Glide.with(context)
                .load(url)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(exception: Exception?, drawable: Drawable?) {
                        super.onLoadFailed(exception, drawable)
                        updateNavigation(pages)
                    }

                    override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                        if (resource != null) {
                            imvBanner?.setImageBitmap(resource)
                            updateNavigation(pages)
                        }
                    }
                })
        }
    }

    /**
     * Called before the next page loads: shows the progress and hides both arrows until
     * `updateNavigation` restores them.
     */
    fun updateButtons() {
        prgNext?.makeVisible()
        btnNext?.invisible()
        btnBack?.invisible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0 is `STYLE_NORMAL`; only the theme is changed.
        setStyle(0, R.style.AppTheme_FullScreenDialog)
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = layoutInflater.inflate(R.layout.banner_dialog, null, false)
        // Back and outside touches won't close the dialog, so the cancel button is the only
        // dismiss path here.
        isCancelable = false
        prgNext = rootView?.findViewById(R.id.prgNext)
        imvBanner = rootView?.findViewById(R.id.imv_banner)

        tabsLayout = rootView?.findViewById(R.id.llTabs)
        btnCancel = rootView?.findViewById(R.id.btnCancel)
        imvBanner?.setOnTouchListener(object : SwipeListener(context) {
            override fun onSwipeLeft() {
                callback?.invoke(1)
            }

            override fun onSwipeRight() {
                callback?.invoke(-1)
            }

            // Order is fixed: record the apply time, notify the host with 0, then run the banner's
            // action.
            override fun onTap() {
                applyAction()
                callback?.invoke(0)
                primaryAction.invoke()
            }
        })

        btnCancel?.addOnClick {
            dialog?.dismiss()
            applyAction()
            callback?.invoke(0)
        }

        btnNext = rootView?.findViewById(R.id.btnNext)
        btnNext?.addOnClick {
            callback?.invoke(1)
        }

        btnBack = rootView?.findViewById(R.id.btnBack)
        btnBack?.addOnClick {
            callback?.invoke(-1)
        }

        // Registered while the view is created, so the host gets -2 once the dialog appears and
        // can load the first page.
        dialog?.setOnShowListener {
            callback?.invoke(-2)
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Forces the window to full screen; `!!` assumes the dialog already has a window in
            // `onStart`.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setWindowAnimations(R.style.Slide)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Turns raw touches into swipe and tap events through a `GestureDetector` that fires on flings
     * and single taps.
     */
    abstract class SwipeListener(context: Context?) : View.OnTouchListener {
        private val gestureDetector = GestureDetector(context, GestureListener())
        inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Picks the dominant axis first, then requires both distance over 100 px and speed
                // over 100 px/s, e.g. dx=150, dy=40, vx=300 gives a right swipe. A mostly vertical
                // fling below the thresholds counts as a tap.
                try {
                    val differenceY = e2.y - e1.y
                    val differenceX = e2.x - e1.x
                    if (Math.abs(differenceX) > Math.abs(differenceY)) {
                        if (abs(differenceX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (differenceX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                            return true
                        }
                    } else {
                        if (abs(differenceY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (differenceY > 0) {
                                onSwipeDown()
                            } else {
                                onSwipeUp()
                            }
                            return true
                        } else {
                            onTap()
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                return false
            }

            // Returns the superclass result, which does not consume the tap.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onTap()
                return super.onSingleTapUp(e)
            }

            // Returning true claims the gesture at the down event; without it the detector would
            // not receive the later events needed for fling and tap detection.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return gestureDetector.onTouchEvent(event)
        }

        abstract fun onSwipeLeft()

        abstract fun onSwipeRight()

        abstract fun onTap()

        /**
         * Vertical swipes are no-op final methods, so subclasses can only react to left, right and
         * tap.
         */
        fun onSwipeDown() {}

        fun onSwipeUp() {}

        companion object {
            private const val SWIPE_THRESHOLD = 100
            private const val SWIPE_VELOCITY_THRESHOLD = 100
        }
    }

}
