/*
 * Shows a paged list of inbox events in a RecyclerView, filled from the presenter's notifications
 * LiveData and from bus events. Pages are requested by offset and page size. A drag arms
 * canLoadMore, and showNotifications then appends the next result instead of replacing the list.
 * Long-pressing enters a selection mode that shows the delete menu item; deleteSelected removes
 * the picked items locally, asks the presenter to delete them and posts a new unread count. The
 * list and offset are written to the saved-state bundle as JSON and restored in onViewCreated.
 */
package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.mivitra.applecabs.driver.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.notification_frag.*
import javax.inject.Inject

class NotificationListFragment @Inject constructor() : AppFragment<NotificationViewModel>(),
        RecyclerTouchListener.Callback {

    /**
     * Adapter positions index straight into this list (onItemClick and toggleSelection read
     * notifications[position]), and the same list is handed to setItems.
     */
    val notifications = mutableListOf<InboxEvent>()
    /**
     * Entries of notifications picked in selection mode; it is cleared on delete, on a replacing
     * load and when a new selection starts.
     */
    val selectedNotifications = mutableListOf<InboxEvent>()

    /**
     * Set true when the user starts dragging. While true, the next non-empty result is appended
     * rather than replacing the list, and the flag is then cleared.
     */
    private var canLoadMore = false
    /**
     * Start index of the next page request. Local adds and removes move it by one so it keeps pace
     * with the items held; it is saved under "start".
     */
    private var offset = 0
    private var selectionMode = false
    private var refreshing = false
    private var selectedNotification: InboxEvent? = null

    private val pageSize: Int = 20
    private var adapter: NotificationAdapter? = null
    private var jsonData: String? = null
    /**
     * Number of unread items removed by the last deleteSelected batch; notifyDeleted subtracts it
     * from the unread count.
     */
    private var deletedCount = 0

    private var deleteMenuItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        // The handle is kept so the selection code can show or hide the item; it starts hidden
        // until something is selected.
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        deleteMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDelete -> {
                deleteSelected()
                return true
            }
        }

        // Menu items other than delete are not handled here.
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole list is saved as JSON and parsed back in onViewCreated through
        // NotificationListType.
        outState.putString("data", Gson().toJson(notifications))
        outState.putInt("start", offset)
    }

    companion object {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        setHeader(header)

        setupRecyclerView()

        // Pull-to-refresh resets paging and selection state, then requests the first page of 20
        // from offset 0.
        swipeRefresh.setOnRefreshListener {
            UiUtils.gone(pbNotification)
            UiUtils.gone(pbNotificationLM)

            refreshing = false
            offset = 0
            canLoadMore = false
            selectionMode = false
            deleteMenuItem!!.isVisible = false
            swipeRefresh.setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.colorPrimary,
                    R.color.colorPrimary)
            presenter?.loadNotifications(0, 20)
        }

        // A null value is treated as a failed load and shows the no-connection text; any list goes
        // to showNotifications.
        presenter!!.notifications.observe(viewLifecycleOwner, Observer { data ->
            if (data == null) {
                UiUtils.gone(pbNotification)
                tvNoNotification.text =
                        getString(R.string.no_connection_try_again)
                UiUtils.makeVisible(tvNoNotification)
            } else {
                showNotifications(data)
            }
        })

        if (savedInstanceState != null) {
            // canLoadMore stays false so the next result replaces the restored list instead of
            // being appended to it.
            canLoadMore = false
            jsonData = savedInstanceState.getString("data")
            offset = savedInstanceState.getInt("start")

            // A missing or empty JSON string leaves the list as it is.
            if (!jsonData.isNullOrEmpty()) {
                val listType = NotificationListType().type
                val cards: List<InboxEvent> = Gson().fromJson(jsonData, listType)
                notifications.clear()
                notifications.addAll(cards)
                (rvNotification.adapter as NotificationAdapter)
                        .apply {
                            setItems(notifications)
                            notifyDataSetChanged()
                        }
            }
        }
    }

    /**
     * Acts on the item last opened through onItemClick, not on the event's contents; offset drops
     * only if that item was still in the list.
     */
    @Subscribe
    fun onNotificationDeleted(event: NotificationDeleteEvent) {
        val current = selectedNotification

        if (current != null) {
            if (notifications.remove(current)) offset--

            adapter?.removeItem(current)
            adapter?.notifyDataSetChanged()
        }

        if (notifications.size == 0) {
            UiUtils.makeVisible(tvNoNotification)
        }
    }

    @Subscribe
    fun onNewInbox(card: InboxEvent) {
        // Matching uses equals through indexOf, so a card already shown is not added twice. A new
        // card goes to the top and bumps offset, for example from 20 to 21, so paging skips past
        // it.
        val index = notifications.indexOf(card)
        if (index == -1) {
            notifications.add(0, card)
            offset++
        }
        adapter?.setItems(notifications)
        adapter?.notifyDataSetChanged()
        UiUtils.gone(tvNoNotification)
    }

    fun notifyDeleted(unread: Int) {
        // Posts the unread count minus this batch's unread deletions. For example, 5 unread with 2
        // unread deleted posts 3.
        bus.post(UnreadCountEvent(unread - deletedCount))
        if (notifications.size == 0) {
            UiUtils.makeVisible(tvNoNotification)
        }
    }

    /**
     * Every selected item is removed from the adapter and the list, with offset reduced per
     * removal. Its id is collected, and items whose isRead is not true (null included) are counted
     * as unread. For example, 3 selected with 2 unread at offset 20 leaves offset 17 and
     * deletedCount 2.
     */
    fun deleteSelected() {
        selectionMode = false
        deletedCount = 0
        val bookingIds = arrayListOf<String>()
        for (notify in selectedNotifications) {
            adapter?.removeItem(notify)
            if (notifications.remove(notify)) offset--
            bookingIds.add(notify._id!!)
            if (notify.isRead != true) deletedCount++
        }
        adapter?.notifyDataSetChanged()
        selectedNotifications.clear()

        presenter?.deleteNotifications(bookingIds)
        // The unread count is read right after the delete request, and notifyDeleted subtracts
        // this batch's deletedCount from it.
        notifyDeleted(presenter!!.unreadCount)
        deleteMenuItem?.isVisible = false
    }

    /**
     * With items present, the list is replaced on a fresh load, or appended to while canLoadMore
     * is set (20 held plus 20 new gives 40). An empty page during load-more keeps the list and
     * only clears the flag. An empty fresh load shows the placeholder.
     */
    fun showNotifications(event: List<InboxEvent>?) {
        UiUtils.gone(pbNotification)
        UiUtils.gone(pbNotificationLM)

        jsonData = Gson().toJson(event)
        swipeRefresh.isRefreshing = false

        if (event == null)
            return

        if (event.isNotEmpty()) {
            if (!canLoadMore) {
                // Selection is cleared along with the list, so setSelected below is given no
                // entries from the replaced list.
                selectedNotifications.clear()
                notifications.clear()
                notifications.addAll(event)
            } else {
                notifications.addAll(event)
                canLoadMore = false
            }

            (rvNotification.adapter as NotificationAdapter)
                    .apply {
                        setItems(notifications)
                        setSelected(selectedNotifications)
                        notifyDataSetChanged()
                    }
            UiUtils.gone(tvNoNotification)
        } else if (canLoadMore && event.isEmpty()) {
            canLoadMore = false
            UiUtils.gone(tvNoNotification)
        } else if (!canLoadMore && event.isEmpty()) {
            UiUtils.makeVisible(tvNoNotification)
        }
    }

    /**
     * Uses the offset already advanced by the scroll listener.
     */
    fun loadNextPage() {
        UiUtils.gone(tvNoNotification)
        UiUtils.makeVisible(pbNotificationLM)
        presenter?.loadNotifications(offset, pageSize)
    }

    fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        adapter = NotificationAdapter(presenter!!.isAuthenticated)
        rvNotification.adapter = adapter
        rvNotification.layoutManager = linearLayoutManager

        val itemClickListener =
                RecyclerTouchListener(rvNotification.context, this, rvNotification)
        rvNotification.addOnItemTouchListener(itemClickListener)
        rvNotification.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only a user drag arms paging, so onScrolled calls from layout alone do not
                // request pages.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                // Load the next page once the end of a full page has been reached
                if (canLoadMore && totalItemCount == visibleItemCount + pastVisibleItems
                        && adapter != null && adapter!!.itemCount == offset + pageSize) {

                    // Offset moves before the request so the page starts after the items held. For
                    // example, 20 items at offset 0 asks for (20, 20); after that page arrives, 40
                    // == 20 + 20 allows the next one, while a short page stops paging.
                    offset += pageSize
                    loadNextPage()
                }
            }
        })
    }

    /**
     * The first long press starts a new selection by clearing any old one. toggleSelection then
     * decides whether the delete item stays visible.
     */
    override fun onItemLongClick(view: View?, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            deleteMenuItem?.isVisible = true

            if (!selectionMode) {
                selectedNotifications.clear()
                selectionMode = true
            }

            toggleSelection(position)
        }
    }

    /**
     * In selection mode a tap toggles the row. Otherwise the item is remembered for
     * onNotificationDeleted, its detail is opened and it is marked read locally, with only that
     * row refreshed.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            if (selectionMode) {
                toggleSelection(position)
            } else {
                selectedNotification = notifications[position]

                openDetail(selectedNotification!!)
                notifications[position].isRead = true
                rvNotification.adapter?.notifyItemChanged(position)
                openBookDetails(selectedNotification!!._id.orEmpty())
            }
        }
    }

    /**
     * Membership is checked with equals. When the selection becomes empty, selection mode ends and
     * the delete item is hidden.
     */
    fun toggleSelection(position: Int) {
        val notification = notifications[position]

        if (selectedNotifications.contains(notification)) {
            selectedNotifications.remove(notification)
        } else {
            selectedNotifications.add(notification)
        }

        (rvNotification.adapter as? NotificationAdapter)?.setSelected(selectedNotifications)

        deleteMenuItem?.isVisible = selectedNotifications.size > 0
        selectionMode = selectedNotifications.size > 0
    }

    fun openDetail(notification: InboxEvent) {
        // context!! needs the fragment to be attached when this runs.
        activity?.startActivity(NotificationDetailActivity
                .createIntent(context!!, notification))
    }

    override val layoutResId: Int get() = R.layout.notification_frag

}
