/*
 * Runs a chat screen for one booking. It loads the booking and its stored messages through the
 * presenter and shows them in a list adapter. It sends text that is typed, picked from templates,
 * or produced by photo and audio uploads. Photos go from the camera or gallery through a crop
 * activity to presenter.uploadFile, and audio recorded with MediaRecorder goes to
 * presenter.uploadAudioFile; the first URL the presenter publishes for either is then sent as a
 * text message. Permission requests keep their state in pendingPermissions and pendingRequestCode
 * so that onRequestPermissionsResult can resume the interrupted action.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.applecabs.driver.R
import com.squareup.otto.Subscribe
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Date
import javax.inject.Inject

class ChatFragment @Inject constructor() : AppFragment<MessagesViewModel>() {

    /**
     * Key for every presenter call in this fragment; onViewCreated overwrites it from saved state
     * before the booking is looked up.
     */
    @Inject
    lateinit var bookId: String

    /**
     * Set in onViewCreated from presenter.getBook; sendText, resendMessage and onMessageReceived
     * dereference it with !!, so they need onViewCreated to have passed its null check first.
     */
    var booking: Book? = null

    private lateinit var adapter: MessagesAdapter
    private lateinit var popupWindow: MessageTemplatePopup
    private lateinit var popupWindowRecord: RecordPopupWindow

    /**
     * setupTemplates appends to this list each time it runs, and the same list is handed to the
     * template popup.
     */
    private val templates = ArrayList<String>()

    /**
     * Replaced by each launchImageSource or startRecording call, so onRequestPermissionsResult
     * checks grants against whichever request was made last.
     */
    private var pendingPermissions: ArrayList<String>? = null

    /**
     * -1 means no image source is waiting; it is set only when permissions had to be requested,
     * and cleared before the retry.
     */
    private var pendingRequestCode = -1

    /**
     * Camera output target; the CAPTURE result reads it back to start cropping.
     */
    private var photoUri: Uri? = null

    /**
     * Non-null only between a successful start in startRecording and the next stopRecording.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Created when recording starts; cleared by discardRecording and whenever the audio URL
     * observer fires.
     */
    private var audioFile: File? = null

    override val layoutResId: Int = R.layout.messages_frag

    /**
     * Any result other than RESULT_OK is ignored. A camera result crops the file at photoUri, a
     * gallery result crops the returned URI, and a crop result uploads the path in the "file"
     * extra, but only when the intent also carries a "data" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            CAPTURE_IMAGE_REQUEST_CODE -> {
                photoUri?.let { cropImage(it) }
            }

            CROP_IMAGE_REQUEST_CODE -> {
                if (data != null && data.hasExtra("data")) {
                    val path = data.getStringExtra("file")
                    val image = File(path)
                    // The uploaded file's URL comes back through the imageUrls observer, which
                    // sends it as a chat message.
                    presenter!!.uploadFile(image, bookId)
                }
            }

            SELECT_PICTURE -> {
                if (data != null && data.data != null) {
                    cropImage(data.data!!)
                }
            }
        }
    }

    /**
     * Saved so onViewCreated can restore the same booking after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BOOK_ID, bookId)
        super.onSaveInstanceState(outState)
    }

    /**
     * When the activity was not started for a result (callingActivity is null), opens
     * BooksActivity for this booking before deferring to the superclass; with no attached
     * activity, back navigation is refused.
     */
    override fun allowsBackNavigation(): Boolean {
        val activity = activity
        return if (activity != null) {
            if (activity.callingActivity == null) {
                activity.startActivity(BooksActivity.newIntent(activity, bookId))
            }
            super.allowsBackNavigation()
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The tooltip anchored on the capture icon is built and shown on every view creation while
        // chat is enabled.
        if (presenter!!.isChatEnabled) {
            val tooltip = Tooltip.TooltipBuilder(context!!).apply {
                anchor(requireView().findViewById<ImageView>(R.id.imv_capture))
                text(getString(R.string.tooltip_send_photo))
                layout(R.layout.tooltip)
                gravity(Gravity.TOP)
                color(Color.parseColor("#5891D8"))
                arrow(true)
                offset(0F)
                dismissOnTouch(true)
            }
            tooltip.build().show()
        }

        // Restored before getBook below so that the lookup uses the saved id rather than the
        // injected one.
        savedInstanceState?.also {
            bookId = it.getString(BOOK_ID)!!
        }

        booking = presenter!!.getBook(bookId)

        // Messages from the presenter's sentMessage go through the same handler as event-bus
        // messages.
        presenter!!.sentMessage.observe(this, Observer {
            if (it != null) {
                onMessageReceived(it)
            }
        })

        // The emitted value is not read; the list is re-read from local storage for bookId and
        // appended to the adapter with addAll.
        presenter!!.messages.observe(this, Observer {
            val list = presenter!!.getLocalMessages(bookId)
            if (list != null && list.size > 0) {
                adapter.addAll(list)
            }
            adapter.notifyDataSetChanged()
        })

        // Only the first URL is used, and it is sent as the text of a new message.
        presenter!!.imageUrls.observe(this, Observer { list ->
            if (list != null && list.isNotEmpty()) {
                sendText(list[0])
            }
        })

        presenter!!.audioUrls.observe(this, Observer { list ->
            audioFile = null
            if (list != null && list.isNotEmpty()) {
                sendText(list[0])
            }
        })

        // The observers above are already registered; if no booking is found the activity is
        // finished and the rest of the setup is skipped, so the code below can assume booking is
        // non-null.
        if (booking == null) return activity!!.finish()
        val title = booking!!.psgName ?: getString(R.string.no_name)
        setActivityTitle(title)

        setupTemplates()
        setupVoicePopup()
        setupAdapter()
        // Send stays disabled until the input has text; the listener below re-checks the length on
        // every change.
        requireView().findViewById<ImageView>(R.id.imvSend).isEnabled = false

        requireView().findViewById<AppCompatEditText>(R.id.edtMessages).addTextChangeListener {
            val edtMessages = requireView().findViewById<AppCompatEditText>(R.id.edtMessages)
            if (edtMessages.text!!.length > 0) {
                requireView().findViewById<ImageView>(R.id.imvSend).isEnabled = true
                requireView().findViewById<ImageView>(R.id.imvSend)
                    .setImageResource(R.drawable.ic_chat_sent_enable)
            } else {
                requireView().findViewById<ImageView>(R.id.imvSend).isEnabled = false
                requireView().findViewById<ImageView>(R.id.imvSend)
                    .setImageResource(R.drawable.ic_chat_sent_disable)
            }
        }

        // When the input gains focus, both popups are closed, any recording is stopped and the
        // icons are reset.
        requireView().findViewById<AppCompatEditText>(R.id.edtMessages).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (popupWindowRecord.isShowing) {
                    popupWindowRecord.dismiss()
                }
                // Unlike discardRecording, this keeps audioFile and leaves the record popup's
                // state as it is.
                stopRecording()
                requireView().findViewById<ImageView>(R.id.imvTemplate)
                    .setImageResource(R.drawable.ic_chat_template)

                requireView().findViewById<ImageView>(R.id.imv_voice)
                    .setImageResource(R.drawable.ic_action_record_unavailable)
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
        }

        // Each toolbar action first discards any recording in progress.
        requireView().findViewById<ImageView>(R.id.imv_capture).onClick {
            discardRecording()
            showImageSourceDialog()
        }

        requireView().findViewById<ImageView>(R.id.imvSend).onClick {
            val msg = requireView().findViewById<AppCompatEditText>(R.id.edtMessages).text.toString()
            sendText(msg)
        }

        requireView().findViewById<ImageView>(R.id.imvTemplate).onClick {
            discardRecording()
            toggleTemplatePopup()
            // Moving focus off the input means a later tap on it gains focus again and fires the
            // listener that closes the popups.
            requireView().findViewById<View>(R.id.focusView).requestFocus()
        }

        requireView().findViewById<ImageView>(R.id.imv_voice).onClick {
            discardRecording()
            toggleVoicePopup()
            requireView().findViewById<View>(R.id.focusView).requestFocus()
        }
    }

    /**
     * The adapter can be uninitialized if onViewCreated returned early because no booking was
     * found.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (::adapter.isInitialized) adapter.releasePlayers()
    }

    /**
     * Each button cancels the dialog first; the two source buttons then start the
     * permission-checked launch with their request code.
     */
    @SuppressLint("InflateParams")
    private fun showImageSourceDialog() {
        val contentView = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog = context!!.createDialog()

        val btnTakePicture: Button = contentView.findViewById(R.id.btnTakePhoto)
        val btnLibrary: Button = contentView.findViewById(R.id.btnLibrary)
        val btnCancel: Button = contentView.findViewById(R.id.btnCancel)

        btnTakePicture.onClick {
            dialog.cancel()
            launchImageSource(CAPTURE_IMAGE_REQUEST_CODE)
        }

        btnLibrary.onClick {
            dialog.cancel()
            launchImageSource(SELECT_PICTURE)
        }

        btnCancel.onClick {
            dialog.cancel()
        }

        dialog.setContentView(contentView)
        dialog.show()
    }

    /**
     * Adds four fixed replies; choosing one in the popup sends it right away through sendText.
     */
    private fun setupTemplates() {
        templates.add(getString(R.string.ok))
        templates.add(getString(R.string.messages_im_here))
        templates.add(getString(R.string.messages_will_there))
        templates.add(getString(R.string.messages_stuck_traffic))

        val lv = requireView().findViewById<ListView>(R.id.lvMessages)
        popupWindow = MessageTemplatePopup(lv, templates) { template ->
            sendText(template)
        }
        popupWindow.setOnDismissListener { }
        popupWindow.observeLayout()
    }

    /**
     * If the keyboard is already up, the popup shows at once; otherwise showWhenReady defers it
     * and the keyboard is opened for the input. The icon switches between the keyboard and
     * template images to match.
     */
    private fun toggleTemplatePopup() {
        if (!popupWindow.isShowing) {
            if (popupWindow.isKeyboardVisible()) {
                popupWindow.showPopup()
            } else {
                popupWindow.showWhenReady()
                val editText = requireView().findViewById<AppCompatEditText>(R.id.edtMessages)
                showKeyboardFor(editText)
            }

            requireView().findViewById<ImageView>(R.id.imvTemplate)
                .setImageResource(R.drawable.ic_keyboard)
        } else {
            popupWindow.dismiss()
            requireView().findViewById<ImageView>(R.id.imvTemplate)
                .setImageResource(R.drawable.ic_chat_template)
        }
    }

    /**
     * The three callbacks are positional: the first creates a new file and starts recording, the
     * second uploads the existing file, and the third discards the recording.
     */
    private fun setupVoicePopup() {
        val lv = requireView().findViewById<ListView>(R.id.lvMessages)
        popupWindowRecord = RecordPopupWindow(lv, { v ->
            audioFile = CropActivity.Companion().createVideoFile(context!!)
            startRecording()
        }, { v ->
            audioFile?.let { sendImageFile() }
        }, { v ->
            discardRecording()
        })

        // Any dismissal, including the one triggered by the keyboard closing, restores the
        // available icon.
        popupWindowRecord.setOnDismissListener {
            requireView().findViewById<ImageView>(R.id.imv_voice)
                .setImageResource(R.drawable.ic_action_record_available)
        }
        popupWindowRecord.addKeyboardLayoutListener()
        popupWindowRecord.setSoftKeyboardListener(object :
            RecordPopupWindow.OnSoftKeyboardOpenCloseListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                requireView().findViewById<ImageView>(R.id.imv_voice)
                    .setImageResource(R.drawable.ic_action_record_unavailable)
            }

            // Closing the soft keyboard also closes the record popup.
            override fun onSoftKeyboardClosed() {
                if (popupWindowRecord.isShowing) {
                    popupWindowRecord.dismiss()
                }
            }
        })
    }

    /**
     * Stops the recorder, forgets the file reference (the file itself stays on disk) and returns
     * the popup to its idle state.
     */
    private fun discardRecording() {
        stopRecording()
        audioFile = null
        popupWindowRecord.resetToIdle()
    }

    /**
     * Same structure as toggleTemplatePopup, using the record popup and the voice icon.
     */
    private fun toggleVoicePopup() {
        if (!popupWindowRecord.isShowing) {
            if (popupWindowRecord.isKeyboardShown()) {
                popupWindowRecord.showAtBottom()
            } else {
                popupWindowRecord.show()
                val editText = this.requireView().findViewById<AppCompatEditText>(R.id.edtMessages)
                showKeyboardFor(editText)
            }

            requireView().findViewById<ImageView>(R.id.imv_voice)
                .setImageResource(R.drawable.ic_action_record_available)
        } else {
            popupWindowRecord.dismiss()
            requireView().findViewById<ImageView>(R.id.imv_voice)
                .setImageResource(R.drawable.ic_action_record_unavailable)
        }
    }

    /**
     * Tapping an item opens NoteActivity with that message's text, or an empty string when it is
     * null. loadMessage then feeds the messages observer, which fills the list.
     */
    private fun setupAdapter() {
        adapter = MessagesAdapter(activity!!, this, presenter!!) {
            val notes = it.message ?: ""
            startActivity(NoteActivity.newIntent(activity!!, BookingInstructions(null, null, notes)))
        }

        val lv = requireView().findViewById<ListView>(R.id.lvMessages)
        lv.adapter = adapter

        presenter!!.loadMessage(bookId)
    }

    /**
     * The id joins the booking id and the current millis; for example, booking "42" at 1000 ms
     * gives "chat-42-1000". The message is saved, sent, added to the list, and then the input is
     * cleared.
     */
    private fun sendText(message: String) {
        val chatId = "chat-" + booking!!.bookId + "-" + System.currentTimeMillis()
        val msg = ChatMessage(booking!!.bookId!!, chatId, true, message, Date().time.toString(), 2)

        presenter!!.saveMessage(msg, booking!!)
        presenter!!.sendMessage(msg, booking!!)

        // Append to list
        adapter.add(msg)
        adapter.notifyDataSetChanged()

        requireView().findViewById<AppCompatEditText>(R.id.edtMessages).setText(null)
    }

    /**
     * Re-sends the same message object without saving it again or adding it to the list.
     */
    fun resendMessage(model: ChatMessage) {
        presenter!!.sendMessage(model, booking!!)
    }

    /**
     * Exceptions are printed and swallowed, so a failed launch simply produces no upload.
     */
    private fun cropImage(uri: Uri) {
        try {
            startActivityForResult(CropActivity.Companion().newIntent(activity!!, uri, true), CROP_IMAGE_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Stops the recorder and uploads the recorded audio file if it exists
    private fun sendImageFile() {
        stopRecording()
        if (audioFile != null && !audioFile!!.exists()) return
        val file = audioFile!!
        // The extension taken from the path is passed as the type; for example, ".../rec.mp4"
        // gives "mp4".
        val type = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        presenter!!.uploadAudioFile(file, bookId, type)
    }

    /**
     * Camera and storage permissions are checked for both sources. If any are missing, they are
     * requested and the request code is stored for onRequestPermissionsResult to retry; otherwise
     * the matching intent is built and started.
     */
    private fun launchImageSource(requestCode: Int) {
        pendingPermissions = java.util.ArrayList()
        val context = context!!

        for (p in arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (DeviceUtils.needsPermission(context, p)) {
                pendingPermissions!!.add(p)
            }
        }

        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), PERMISSION_LAUNCH_SOURCE)
            // Stored after the request so the permission result can relaunch the same source.
            pendingRequestCode = requestCode
        } else {
            var imageIntent = Intent()
            when (requestCode) {
                CAPTURE_IMAGE_REQUEST_CODE -> {
                    try {
                        // If creating the URI fails, the camera is not started.
                        photoUri = CropActivity.Companion().getUriForFile(context!!, null)
                    } catch (e: Throwable) {
                        photoUri = null
                    }
                    // Without an output URI the camera is not launched and nothing is reported.
                    if (photoUri == null) return

                    imageIntent.also {
                        it.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        it.action = MediaStore.ACTION_IMAGE_CAPTURE
                        it.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    }
                }
                SELECT_PICTURE -> {
                    imageIntent.type = "image/*"
                    imageIntent.action = Intent.ACTION_PICK
                    imageIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    // The pick intent is wrapped in a chooser, and that chooser is what gets
                    // started.
                    imageIntent = Intent.createChooser(imageIntent, "Select Picture")
                }
            }

            startActivityForResult(imageIntent, requestCode)
        }
    }

    /**
     * Uses the same permission pattern as launchImageSource; after a grant,
     * onRequestPermissionsResult calls this again with the same audioFile.
     */
    private fun startRecording() {
        pendingPermissions = java.util.ArrayList()
        val context = context!!

        for (p in arrayOf(Manifest.permission.RECORD_AUDIO)) {
            if (DeviceUtils.needsPermission(context, p)) {
                pendingPermissions!!.add(p)
            }
        }

        if (pendingPermissions!!.isNotEmpty()) {
            requestPermissions(pendingPermissions!!.toTypedArray(), PERMISSION_RECORD)
        } else {
            val mRecorder = MediaRecorder()
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The recorder receives only the descriptor; the file handle is closed in the finally
            // block whether prepare succeeds or fails.
            val outputFile = RandomAccessFile(audioFile, "rw")
            mRecorder.setOutputFile(outputFile.fd)
            // A failed prepare releases the recorder and nothing is started.
            try {
                mRecorder.prepare()
            } catch (_: IOException) {
                mRecorder.release()
                return
            } finally {
                outputFile.close()
            }
            mRecorder.start()
            // Stored only after start succeeds, so stopRecording never stops a recorder that was
            // not started.
            mediaRecorder = mRecorder
        }
    }

    /**
     * Any exception from stop or release is swallowed, release runs even if stop throws, and the
     * field is always cleared afterwards.
     */
    private fun stopRecording() {
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder?.stop()
                } finally {
                    mediaRecorder?.release()
                }
            }
        } catch (e: Exception) {
        }
        mediaRecorder = null
    }

    /**
     * Each branch continues only if every permission in pendingPermissions was granted; otherwise
     * it shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            PERMISSION_LAUNCH_SOURCE -> {
                if (DeviceUtils.allPermissionsGranted(permissions as Array<String?>, grantResults, pendingPermissions!!.toTypedArray())) {
                    val rc = pendingRequestCode
                    // Reset before the retry so that a new permission request inside
                    // launchImageSource can store its own code.
                    pendingRequestCode = -1
                    launchImageSource(rc)
                } else {
                    activity?.showToastRes(R.string.not_allowed_to_access_library, false)
                }
            }
            PERMISSION_RECORD -> {
                if (DeviceUtils.allPermissionsGranted(permissions as Array<String?>, grantResults, pendingPermissions!!.toTypedArray())) {
                    startRecording()
                } else {
                    activity?.showToastRes(R.string.not_allowed_to_record, false)
                }
            }
        }
    }

    // Updates the chat adapter when a message event (ChatMessage) arrives for this booking
    @Subscribe
    fun onMessageReceived(message: ChatMessage) {
        // The comparison is case-sensitive; messages for any other booking are ignored.
        if (!booking!!.bookId.equals(message.bookId, ignoreCase = false)) return

        if (message.isSender) {
            // The message is sent by this device
            // Try to update the status
            val position = adapter.getPosition(message)
            // getPosition returns -1 when no matching item is in the list, in which case the
            // status is not updated.
            if (position != -1) {
                adapter.getItem(position)!!.status = message.status
            }
        } else {
            adapter.add(message)
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Activity request codes (3, 4, 5) and permission request codes (103, 104) are distinct, so
     * each callback can tell them apart.
     */
    companion object {

        private const val BOOK_ID = "bookId"
        private const val PERMISSION_LAUNCH_SOURCE = 103
        private const val PERMISSION_RECORD = 104
        private const val CAPTURE_IMAGE_REQUEST_CODE = 3
        private const val CROP_IMAGE_REQUEST_CODE = 4
        private const val SELECT_PICTURE = 5
    }
}
