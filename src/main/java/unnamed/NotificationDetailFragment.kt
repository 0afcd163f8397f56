/*
 * Shows one inbox notification with its title, date and HTML body. onViewCreated picks the
 * notification, either the injected one or the one held by the hosting NotificationDetailActivity.
 * It marks that notification read if needed, asks the presenter to load its detail, and observes
 * the presenter's LiveData. Loaded detail goes to bindInboxContent, a deleted notification goes to
 * notifyAndFinish, and unread-count changes are reposted on the bus. fromActivity and
 * currentNotification are set before the observers are registered, so the binding and delete code
 * that read them see the chosen source.
 */
package unnamed

import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class NotificationDetailFragment @Inject constructor() : AppFragment<NotificationDetailViewModel>() {
    @Inject @JvmField var notification: InboxEvent? = null
    @Inject @JvmField var notificationId: String? = null
    /**
     * True only when the notification came from the host activity rather than injection; it
     * decides whether a delete event is posted and which notification is passed to
     * deleteNotification.
     */
    private var fromActivity: Boolean = false
    /**
     * When set, its subject and date take priority over those of the loaded detail.
     */
    private var currentNotification: InboxEvent? = null

    /**
     * The delete event is posted only on the injected path, but the activity finishes on both
     * paths.
     */
    private fun notifyAndFinish(notification: InboxEvent) {
        if (!fromActivity) {
            bus.post(NotificationDeleteEvent(notification))
        }
        activity?.finish()
    }

    override val layoutResId: Int
        get() = R.layout.notification_detail_frag

    private fun finishActivity() {
        activity?.finish()
    }

    private fun onInboxLoaded(pc: InboxDetail?) {
        bindInboxContent(pc)
    }

    private fun postUnreadCount() {
        // Throws if the presenter or its unreadCount is null.
        bus.post(UnreadCountEvent(presenter?.unreadCount!!))
    }

    /**
     * Title and date come from currentNotification if set, otherwise from pc; either source needs
     * a non-null createdDate. The web content comes only from pc.
     */
    private fun bindInboxContent(pc: InboxDetail?) {
        val notification = currentNotification
        if (notification != null) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = notification.subject
            requireView().findViewById<TextView>(R.id.tvDate).text =
                DateFormatter.formatDate(DateFormatter.parseDate(notification.createdDate!!), presenter?.is24HourFormat!!)
        } else if (pc != null) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = pc.subject
            requireView().findViewById<TextView>(R.id.tvDate).text =
                DateFormatter.formatDate(DateFormatter.parseDate(pc.createdDate!!), presenter?.is24HourFormat!!)
        }
        if (pc != null) {
            val inboxContent = pc.inboxContent
            if (inboxContent != null) {
                val data = inboxContent.toByteArray(charset("UTF-8"))
                Base64.encodeToString(data, Base64.NO_PADDING)
                val webView = requireView().findViewById<WebView>(R.id.wvContent)
                webView.loadDataWithBaseURL(null, inboxContent, "text/html", "base64", null)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        val item = menu.findItem(R.id.actionDelete)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Deletion is requested from the callback given to showConfirmMessageRes along with
            // the cancel and yes labels, not directly from the menu tap.
            R.id.actionDelete -> {
                val currentActivity = activity!!
                val message = getString(R.string.message_confirm_delete_notification_detail)
                UiUtils.showConfirmMessageRes(currentActivity, message, R.string.cancel,
                    R.string.yes) {
                    // Uses the same source the notification was taken from in onViewCreated.
                    if (fromActivity) {
                        presenter?.deleteNotification(
                            (activity as NotificationDetailActivity).notification,
                            notificationId
                        )
                    } else {
                        presenter?.deleteNotification(notification, notificationId)
                    }
                }
                // Returning true marks the delete item as handled; other items return false.
                true
            }
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        val header = requireView().findViewById<Header>(R.id.header)
        header.let {
            setHeader(it)
        }
        val webView = requireView().findViewById<WebView>(R.id.wvContent)
        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        // Loading by id is independent of the branches below, so a detail load may be requested
        // both here and by contentId.
        if (!notificationId.isNullOrEmpty()) {
            presenter!!.loadNotificationDetail(notificationId)
        }
        var notification = notification
        if (notification != null) {
            // On the injected path the notification is only marked read; the activity path also
            // posts a NotificationReadEvent.
            if (!notification.isRead) {
                presenter?.markAsRead(notification)
            }
            presenter?.loadNotificationDetail(notification.contentId)
            currentNotification = notification
        } else {
            // Requires the host to be a NotificationDetailActivity, otherwise the cast throws.
            notification =
                (activity as NotificationDetailActivity).notification
            if (notification != null) {
                fromActivity = true
                if (!notification.isRead) {
                    presenter?.markAsRead(notification)
                    bus.post(NotificationReadEvent(notification))
                }
                // Throws if contentId is null, unlike the injected branch, which passes it as is.
                presenter!!.loadNotificationDetail(notification.contentId!!)
                currentNotification = notification
            }
        }
        // Observers use the fragment as lifecycle owner, so they stop with it.
        presenter?.countChangedLiveData?.observe(this) {
            postUnreadCount()
        }
        // A non-null result is treated as a deleted notification; null just closes the screen.
        presenter?.notificationLiveData?.observe(this) {
            if (it != null) {
                notifyAndFinish(it)
            } else {
                activity?.finish()
            }
        }
        // A null detail closes the screen instead of binding empty content.
        presenter?.detailLiveData?.observe(this) {
            if (it == null) {
                finishActivity()
            } else {
                onInboxLoaded(it)
            }
        }
        presenter!!.serverUnavailableLiveData.observe(this) {
            // A null value throws here; the toast shows only for true.
            if (it!!) {
                activity?.let { it1 ->
                    UiUtils.showToastRes(
                        it1,
                        R.string.error_server_unavailable,
                        false
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
