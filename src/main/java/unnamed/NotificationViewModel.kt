/*
 * Loads pages of inbox notifications and deletes notifications through the repository.
 * loadNotifications builds a nested criteria map from the repository's header map and the paging
 * values, runs fetchRefs in viewModelScope through launchRequest, and posts the list to
 * notifications. A null list is posted as an empty one. On failure, notifications.call() fires, so
 * observers still get an event. onAttach loads the first twenty items only while isActive is true.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class NotificationViewModel @Inject constructor() : AppViewModel() {

    // LiveData for notifications list
    val notifications = SingleLiveEvent<List<InboxEvent>>()

    val unreadCount: Int
        get() = repository.version

    val isAuthenticated: Boolean
        get() = repository.isFlagSet()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (isActive) {
            // Cleared before loading, so later attaches do not reload the first page.
            isActive = false
            loadNotifications(0, 20)
        }
    }

    /**
     * Requests notifications from the given position
     * @param offset: first position to get
     * @param limit: number of items to get
     */
    fun loadNotifications(offset: Int, limit: Int) {
        val headers = repository.headerMap
        val criteria = HashMap<String, Any>()
        // A missing fleetId or userId header becomes an empty string, so the key is always
        // present.
        criteria["fleetId"] = headers["fleetId"]?:""
        criteria["from"] = offset
        criteria["size"] = limit

        // Nested under the "criteria" key, separate from the paging fields.
        val jsonCriteria = HashMap<String, Any?>()
        jsonCriteria["userId"] = headers["userId"]?:""
        jsonCriteria["appDelete"] = false
        jsonCriteria["appType"] = arrayOf("driver")

        criteria["criteria"] = jsonCriteria

        launchRequest(
            viewModelScope,
            {
                repository.fetchRefs(criteria)
            },
            { inboxItems: ItemList ->
                val list: List<InboxEvent> = inboxItems.list?: ArrayList()
                notifications.value = list
            }
        ) {
            notifications.call()
        }
    }

    /*
     * Perform delete on multiple notification items
     */
    fun deleteNotifications(id: ArrayList<String>) {
        // All ids are sent together as one JSON array under "listInbox".
        val criteria = JSONObject().apply {
            put("listInbox", JSONArray(id))
        }
        // The loading indicator is hidden in both the success and the failure handler.
        showLoading()
        launchRequest(
            viewModelScope,
            {
                repository.fetchBookDetails(criteria)
            },
            {
                hideLoading()
            }
        ) {
            hideLoading()
        }
    }

}
