/*
 * Shows the message templates as a list in a popup sized to the soft keyboard, and passes the
 * tapped template's text to the listener. The list is built once in the constructor. observeLayout
 * watches the root view's layout passes, works out keyboard visibility and height from the visible
 * frame, and resizes the popup to that height. showWhenReady either shows the popup at once or
 * sets pendingShow, and the next layout pass that finds the keyboard up shows it. A deferred show
 * can only happen after observeLayout has been called.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import androidx.viewpager.widget.ViewPager
import com.mivitra.applecabs.driver.R

class MessageTemplatePopup(private val rootView: View, private val msgTemps: ArrayList<String>, private val listener: (String) -> Unit) :
    PopupWindow(ContextThemeWrapper((rootView.context), R.style.PopupMenuOverlapAnchor)), ViewPager.OnPageChangeListener {
    /**
     * Set by showWhenReady while the keyboard is hidden; the layout listener clears it once it
     * shows the popup.
     */
    private var pendingShow: Boolean? = false

    private var callback: MessageTemplateListener? = null

    interface MessageTemplateListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden()
    }

    /**
     * Updated by the layout listener on every pass; showWhenReady reads it to decide between
     * showing now and deferring.
     */
    private var keyboardVisible = false
    private val context: Context = rootView.context
    /**
     * Last measured keyboard height: screen size height minus the bottom of the visible frame.
     */
    private var keyboardHeight = 0

    init {
        val contentView = createContentView()
        setContentView(contentView)
        // Asks for the soft keyboard to stay visible while this popup window has focus.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // Starting height from a dimension resource, used until a layout pass measures the real
        // keyboard.
        applySize((ViewGroup.LayoutParams.MATCH_PARENT), (context.resources.getDimension(R.dimen.keyboard_height)).toInt())
        setBackgroundDrawable(ColorDrawable((Color.WHITE)))
    }

    @SuppressLint("InflateParams")
    private fun createContentView(): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // No parent is passed, so the root's layout params are not applied at inflation; the popup
        // sizes the view through applySize.
        val view = inflater.inflate(R.layout.messages_temp_view, null, false)
        val lv = view.findViewById<ListView>(R.id.lvMessagesTemplate)

        val dataAdapter = ArrayAdapter(context, R.layout.message_temp_item, msgTemps)
        lv.adapter = dataAdapter
        // The adapter wraps msgTemps, so the clicked position indexes the same list directly.
        lv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                val msg = msgTemps[position]
                listener.invoke(msg)
            }
        }

        return view
    }

    /**
     * Height in pixels of the default display; if there is no display, the fresh DisplayMetrics
     * gives 0.
     */
    private val screenHeight: Int
        get() {
            val outPoint = DisplayMetrics()
            val window = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = window.defaultDisplay
            if (display != null) {
                display.getMetrics(outPoint)
            }
            return outPoint.heightPixels
        }


    fun isKeyboardVisible(): Boolean = keyboardVisible
    fun setKeyboardVisible(isKeyboardVisible: Boolean) {
        keyboardVisible = isKeyboardVisible
    }

    fun applySize(width: Int, height: Int) {
        setWidth(width)
        setHeight(height)
    }

    fun observeLayout() {
        // Attach a global layout listener to the root view
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val screenSize = Point()
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.defaultDisplay.getSize(screenSize)
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val displayHeight = screenHeight
                // Rows hidden from the visible frame. For example, a display height of 1920 and a
                // frame from 0 to 1100 gives 820, which is over 100, so the keyboard counts as
                // shown.
                val heightDifference = displayHeight - (rect.bottom - rect.top)
                if (heightDifference > 100) {
                    // Continuing the example, a screen size height of 1920 minus a bottom of 1100
                    // gives a keyboard height of 820, and the popup is resized to match.
                    keyboardHeight = screenSize.y - rect.bottom
                    applySize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight)
                    // The callback hears onKeyboardShown only on a change from hidden to shown,
                    // not on every layout pass.
                    if (!isKeyboardVisible()) {
                        if (callback!=null) {
                            callback!!.onKeyboardShown(keyboardHeight)
                        }
                    }
                    setKeyboardVisible(true)
                    // A deferred show runs here, after the resize, so the popup opens at the
                    // measured keyboard height.
                    if (pendingShow!!) {
                        showPopup()
                        pendingShow = false
                    }
                } else {
                    // Any pass with a difference of 100 or less marks the keyboard hidden and
                    // notifies the callback.
                    setKeyboardVisible(false)
                    if (callback!=null) {
                        callback!!.onKeyboardHidden()
                    }
                }
            }
        })
    }

    fun showPopup() {
        // Anchored to the bottom of the root view's window with no offset, covering the area the
        // keyboard occupies.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    fun showWhenReady() {
        if (keyboardVisible) {
            showPopup()
        } else {
            pendingShow = true
        }
    }

    /**
     * The page change callbacks are implemented with empty bodies.
     */
    override fun onPageScrolled(i: Int, v: Float, i1: Int) {
    }

    override fun onPageSelected(i: Int) {
    }

    override fun onPageScrollStateChanged(i: Int) {
    }
}
