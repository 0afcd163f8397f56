/*
 * Drives a booking's chat: it loads and stores messages, sends new ones, uploads image or audio
 * files, and publishes results through SingleLiveEvent fields. Sending works in two steps:
 * sendMessage starts a 30-second timer in startTimeout before the request goes out. A successful
 * response marks the message status 1 and disposes the timer. If the timer fires first, the
 * message is set to status 0 and posted to sentMessage. The two upload methods send the file as
 * the multipart part "files" with the booking id as a text/plain body, and turn relative returned
 * paths into full URLs.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class MessagesViewModel @Inject constructor() : AppViewModel() {

    val sentMessage: SingleLiveEvent<ChatMessage> = SingleLiveEvent()
    val messages: SingleLiveEvent<List<ChatMessage>> = SingleLiveEvent()
    val imageUrls: SingleLiveEvent<List<String>> = SingleLiveEvent()
    val audioUrls: SingleLiveEvent<List<String>> = SingleLiveEvent()
    /**
     * Pending timeout timers keyed by message id. startTimeout adds entries, and a successful
     * sendMessage removes and disposes them.
     */
    private val timers: HashMap<String, Disposable> = HashMap<String, Disposable>()
    val isChatEnabled: Boolean
        get() = repository.isRecording

    fun loadMessage(bookId: String) {
        viewModelScope.launchRequest(
            { repository.fetchMessages(bookId) },
            {
                // Each fetched message is marked status 1, and isSender is true when its sender
                // equals the "userId" header. A missing header gives null, so isSender is false
                // for any non-null sender.
                val userId: String? = repository.headerMap.get("userId") as String?
                val messages: MutableList<ChatMessage> = ArrayList(it.size)
                for (m in it) {
                    m.status = 1
                    m.isSender = userId == m.sender
                    messages.add(m)
                }
                repository.saveMessages(messages)
                this.messages.call()
            },
            {
                messages.call()
            }
        )
    }

    // Marks the message as failed if no confirmation arrives within 30 seconds
    fun startTimeout(messageId: String) {
        // The timer emits once after 30000 ms, and its callback runs on the main thread so it can
        // set the LiveEvent value. Errors go to IgnoreErrorConsumer and are dropped.
        val timer: Disposable = Observable.timer(30000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long?> {
                repository.updateMessageStatus(messageId, 0)
                // The id must contain a '-', because the part after the first '-' becomes the new
                // message's first argument. For example, "abc-42" gives "42". An id without '-'
                // throws an IndexOutOfBoundsException.
                sentMessage.value =
                    ChatMessage(messageId.split("-").get(1), messageId, true, null, null, 0)
            }, IgnoreErrorConsumer)
        // Calling this again with the same id replaces the map entry, but the earlier timer keeps
        // running without being tracked.
        timers.put(messageId, timer)
    }

    fun sendMessage(model: ChatMessage, book: Book) {
        // Each of these '!!' throws if the book lacks the field. That happens before any timer or
        // request is started.
        val psgUserId: String = book.psgUserId!!
        val fleetId: String = book.fleetId!!
        val bookId: String = book.bookId!!
        val psgPhone: String = book.psgPhone!!
        val message: String? = model.message
        val id: String = model.id
        val bookFrom = book.bookFrom!!
        val queries: JSONObject = RequestBodies.INSTANCE.buildBookingMessageBody(
            psgUserId, fleetId, bookId,
            psgPhone, message, id, bookFrom
        )
        // The timer starts before the request, so a reply that takes longer than 30 s arrives
        // after the message has already been posted with status 0.
        startTimeout(model.id)
        viewModelScope.launchRequest({ repository.fetchDriverStatus(queries) },
            {
                repository.updateMessageStatus(it.id, 1)
                val newBookId: String = book.bookId!!
                it.bookId = newBookId
                it.status = 1
                it.isSender = true
                sentMessage.value = it
                // The timer is looked up by the id in the response. It is disposed only if it is
                // still active, so a timer that has already fired is left alone.
                val timer = timers.remove(it.id)
                if (timer != null && !timer.isDisposed()) {
                    timer.dispose()
                }
            })
    }

    fun uploadAudioFile(file: File?, bookId: String, type: String) {
        // A null file does nothing, with no loading indicator and no post.
        if (file != null) {
            val ddd = "text/plain".toMediaType()
            val description: RequestBody = bookId.toRequestBody(ddd)
            val ade = ("audio/" + type).toMediaType()
            val screenShot: RequestBody = file.asRequestBody(ade)
            val part: MultipartBody.Part =
                MultipartBody.Part.createFormData("files", file.getName(), screenShot)
            showLoading()
            viewModelScope.launchRequest(
                { repository.loginWithToken(part, description) },
                {
                    hideLoading()
                    val imageUrls: MutableList<String> = ArrayList(it.size)
                    for (url in it) {
                        var newUrl = url
                        // Anything not starting with "http", which also rules out "https", gets
                        // serverName prepended. For example, "/a.m4a" becomes serverName +
                        // "/a.m4a".
                        if (!url.startsWith("http")) {
                            newUrl = repository.serverName + url
                        }
                        imageUrls.add(newUrl)
                    }
                    audioUrls.setValue(imageUrls)
                },
                onError = {
                    hideLoading()
                }
            )
        }
    }

    //
    //  Save user images on server
    //
    fun uploadFile(file: File, bookId: String) {

        val description: RequestBody = bookId.toRequestBody("text/plain".toMediaType())
        // The media type is always image/png, whatever the file's real format.
        val screenShot: RequestBody = file.asRequestBody("image/png".toMediaType())
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData("files", file.getName(), screenShot)
        showLoading()
        viewModelScope.launchRequest(
            { repository.loginWithToken(part, description) },
            {
                hideLoading()
                val imageUrls: MutableList<String> = ArrayList(it.size)
                for (url in it) {
                    var newUrl = url
                    if (!url.startsWith("http")) {
                        newUrl = repository.serverName + url
                    }
                    imageUrls.add(newUrl)
                }
                this.imageUrls.setValue(imageUrls)
            },
            onError = {
                hideLoading()
            }
        )
    }

    fun saveMessage(model: ChatMessage, book: Book) {
        val bookId: String = book.bookId!!
        repository.saveMessage(model, bookId)
    }

    fun getBook(id: String): Book {
        return repository.findBook(id)
    }

    fun getLocalMessages(bookId: String): ArrayList<ChatMessage> {
        return repository.getMessages(bookId)
    }

    /**
     * This reads the repository flag on every access and is never cached.
     */
    val isSynced: Boolean
        get() = repository.isFlagSet
}
