/*
 * Shows a voice-record panel as a popup sized to the soft keyboard's area, with record, send and
 * delete buttons and an elapsed-time label. A global layout listener on the root view compares the
 * visible window frame with the screen height to detect the keyboard. It resizes the popup to the
 * keyboard's height, tells an optional open/close listener, and performs a show() that was
 * requested while the keyboard was hidden. Pressing record invokes the record callback, switches
 * the buttons and starts a one-minute ticking timer; send and delete invoke their callbacks,
 * cancel the timer and return the panel to idle.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.mivitra.applecabs.driver.R

class RecordPopupWindow(
    private val rootView: View,
    listenerRecord: (String) -> Unit,
    listenerSend: (String) -> Unit,
    listenerDelete: (String) -> Unit
) : PopupWindow(rootView.context), ViewPager.OnPageChangeListener {
    /**
     * Keyboard height in pixels, measured from the bottom of the visible frame to the bottom of
     * the screen; stays 0 until a keyboard is detected.
     */
    private var keyboardHeight = 0
    private var keyboardShown : Boolean = false
    private var recording : Boolean = false
    /**
     * Set by show() while the keyboard is hidden and cleared once the layout listener has shown
     * the popup.
     */
    private var showPending : Boolean? = false
    private var keyboardListener: OnSoftKeyboardOpenCloseListener? = null
    private val recordListener : (String) -> Unit = listenerRecord
    private val sendListener : (String) -> Unit = listenerSend
    private val deleteListener : (String) -> Unit = listenerDelete

    private val context: Context = rootView.context
    private lateinit var btnDelete : ImageView
    private lateinit var btnSend : ImageView
    private lateinit var btnRecord : ImageView
    private lateinit var tvTime : TextView
    /**
     * Null until record is first pressed; each record press replaces it with a new timer.
     */
    private var timer : CountDownTimer? = null

    init {
        // Runs in init because createContentView assigns the lateinit views that the click
        // handlers and resetToIdle use.
        contentView = createContentView()
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // The height comes from a dimension resource until the layout listener measures a real
        // keyboard.
        setPopupSize(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(R.dimen.keyboard_height).toInt())
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun addKeyboardLayoutListener() {
        // Runs on every layout pass of the root view, so the popup is resized each time the
        // keyboard is detected.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val screenSize = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getSize(screenSize)

            val r = Rect()
            //r will be populated with the coordinates of your view that area still visible.
            rootView.getWindowVisibleDisplayFrame(r)

            // With a 1920 px screen and a visible frame from 0 to 1200, the difference is 720,
            // which is over 100, so the keyboard counts as open and keyboardHeight becomes 1920 -
            // 1200 = 720.
            val heightDiff : Int = getScreenHeight() - (r.bottom - r.top)
            if (heightDiff > 100) {
                // if more than 100 pixels, its probably a keyboard...
                keyboardHeight = screenSize.y - r.bottom
                setPopupSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight)
                // Fires only on the change from closed to open, not on every layout pass.
                if (!isKeyboardShown() && keyboardListener!=null) {
                    keyboardListener!!.onSoftKeyboardOpened(keyboardHeight)
                }
                setKeyboardShown(true)
                // Completes a show() that arrived before the keyboard appeared; without this the
                // popup would never open in that case.
                if (showPending!!) {
                    showAtBottom()
                    showPending = false
                }
            } else {
                setKeyboardShown(false)
                // Unlike the open callback, this fires on every layout pass while the keyboard is
                // closed.
                if (keyboardListener!=null) keyboardListener!!.onSoftKeyboardClosed()
            }
        }
    }

    /**
     * Show the popup window at the bottom
     */
    fun showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Show the popup window at the bottom now if the keyboard is shown,
     * otherwise as soon as the keyboard appears
     */
    fun show() {
        // keyboardShown changes only through setKeyboardShown, so a deferred show depends on
        // addKeyboardLayoutListener having been called.
        if (keyboardShown) {
            showAtBottom()
        } else {
            showPending = true
        }
    }

    fun startCountDown() {
        // Runs for 60 s and ticks once per second.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows elapsed time, not time remaining: with 45000 ms left, it formats 15000 ms.
                tvTime.text = DateFormatter.formatDuration(60000-millisUntilFinished)
            }

            override fun onFinish() {
            }
        }
        timer?.start()
    }

    fun isKeyboardShown() : Boolean {
        return keyboardShown
    }

    fun setKeyboardShown(k:Boolean) {
        keyboardShown = k
    }

    fun setSoftKeyboardListener(onSoftKeyboardOpenCloseListener: OnSoftKeyboardOpenCloseListener) {
        keyboardListener = onSoftKeyboardOpenCloseListener
    }

    interface OnSoftKeyboardOpenCloseListener {
        fun onSoftKeyboardOpened(keyboardHeight : Int)
        fun onSoftKeyboardClosed()
    }

    fun setPopupSize(width: Int, height:Int) {
        this.width = width
        this.height = height
    }

    /**
     * Create content view
     */
    @SuppressLint("InflateParams")
    private fun createContentView() : View {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.messages_record_view, null, false)

        btnDelete = view.findViewById(R.id.imvDelete)
        btnSend = view.findViewById(R.id.imvSend)
        btnRecord = view.findViewById(R.id.imvRecord)
        tvTime = view.findViewById(R.id.tvTime)

        // Send and delete share the same teardown: callback first, then stop the timer and restore
        // the idle layout.
        UiUtils.addOnClick(btnDelete) {
            deleteListener.invoke("")
            timer?.cancel()
            resetToIdle()
        }

        UiUtils.addOnClick(btnSend) {
            sendListener.invoke("")
            timer?.cancel()
            resetToIdle()
        }

        UiUtils.addOnClick(btnRecord) {
            // Ignores further record presses until resetToIdle clears recording.
            if (!recording) {
                recordListener.invoke("")
                // Runs while recording is still false, so the else branch applies: delete and send
                // appear, the label turns blue and the recording icon is set.
                updateButtonStates()
                startCountDown()
                recording = !recording
            }
        }

        return view
    }

    /**
     * Get the user's screen height
     * @return the screen height
     */
    fun getScreenHeight(): Int {
        var height = 0
        // Its fields start at 0, so if the display is null the height returned is 0.
        val displayMetrics = DisplayMetrics()
        val windowManager = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        display?.getMetrics(displayMetrics)
        height = displayMetrics.heightPixels
        return height
    }

    private fun updateButtonStates() {
        if (recording) {
            UiUtils.gone(btnDelete)
            UiUtils.gone(btnSend)
            tvTime.text = context.getText(R.string.record)
            tvTime.setTextColor(UiUtils.getColors(context, R.color.red_drop))
            btnRecord.setImageResource(R.drawable.ic_recorder)
        } else {
            UiUtils.makeVisible(btnDelete)
            UiUtils.makeVisible(btnSend)
            tvTime.setTextColor(UiUtils.getColors(context, R.color.txt_color_blue))
            btnRecord.setImageResource(R.drawable.ic_recording)
        }
    }

    /**
     * Sets the same views as the recording branch of updateButtonStates, and also cancels the
     * timer and clears recording so that record can be pressed again.
     */
    fun resetToIdle() {
        UiUtils.gone(btnDelete)
        UiUtils.gone(btnSend)
        tvTime.text = context.getText(R.string.record)
        tvTime.setTextColor(UiUtils.getColors(context, R.color.red_drop))
        btnRecord.setImageResource(R.drawable.ic_recorder)
        timer?.cancel()
        recording = false
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // NOT NEEDED
    }

    override fun onPageSelected(position: Int) {
        // NOT NEEDED
    }

    override fun onPageScrollStateChanged(state: Int) {
        // NOT NEEDED
    }
}
