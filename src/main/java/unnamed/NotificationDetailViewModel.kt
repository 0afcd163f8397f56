package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/** Inbox message detail: loads the message content, marks it read and deletes it. */
class NotificationDetailViewModel @Inject constructor() : AppViewModel() {
    /** The loaded content, or null when it could not be loaded. */
    val detailLiveData = SingleLiveEvent<InboxDetail?>()
    /** The message just deleted. */
    val notificationLiveData = SingleLiveEvent<InboxEvent?>()
    /** Fires after a message was marked read, so the unread count is posted again. */
    val countChangedLiveData = SingleLiveEvent<Int>()
    /** True when the server could not be reached for a delete. */
    val serverUnavailableLiveData = SingleLiveEvent<Boolean?>()

    val unreadCount: Int?
        get() = repository.version

    val is24HourFormat: Boolean?
        get() = repository.isFlagSet

    fun loadNotificationDetail(contentId: String?) {
        if (contentId.isNullOrEmpty()) {
            detailLiveData.value = null
            return
        }
        showLoading()
        launchRequest(viewModelScope, request = {
            repository.fetchInboxDetail(contentId)
        }, onSuccess = {
            hideLoading()
            detailLiveData.value = it
        }, onError = {
            clearError()
            detailLiveData.value = null
        })
    }

    fun markAsRead(notification: InboxEvent) {
        val id = notification._id ?: return
        val params = JSONObject().apply { put("listInbox", JSONArray(listOf(id))) }
        launchRequest(viewModelScope, request = {
            repository.markInboxRead(params)
        }, onSuccess = {
            notification.isRead = true
            countChangedLiveData.value = repository.version
        }, onError = {
            clearError()
        })
    }

    fun deleteNotification(notification: InboxEvent?, notificationId: String?) {
        val id = notification?._id ?: notificationId ?: return
        val params = JSONObject().apply { put("listInbox", JSONArray(listOf(id))) }
        showLoading()
        launchRequest(viewModelScope, request = {
            repository.fetchBookDetails(params)
        }, onSuccess = {
            hideLoading()
            notificationLiveData.value = notification
        }, onError = {
            hideLoading()
            clearError()
            serverUnavailableLiveData.value = true
        })
    }
}
