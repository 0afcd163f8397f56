/*
 * Shows one inbox item in a detail fragment and, when the activity is opened from a notification
 * that carries a campaign id, asks the view model to report that campaign. Callers build the
 * launching Intent through the companion factories. onCreate reads the extras, adds the fragment
 * if none is present, and then decides on tracking.
 */
package com.ralvalix.driver.ui.notification.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.InboxEvent
import unnamed.NotificationDetailFragment
import unnamed.NotificationDetailViewModel
import unnamed.replaceFragment

class NotificationDetailActivity : AppActivity2<NotificationDetailViewModel>() {
    companion object {
        /**
         * Passes the whole event as an extra under the "notification" key.
         */
        fun createIntent(context: Context, notification: InboxEvent): Intent {
            return Intent(context, NotificationDetailActivity::class.java).apply {
                putExtra("notification", notification)
            }
        }

        /**
         * Carries only the id under "inboxId" instead of the whole event.
         */
        fun createInboxIntent(context: Context, id: String): Intent {
            return Intent(context, NotificationDetailActivity::class.java)
                .putExtra("inboxId", id)
        }
    }

    @Inject
    @JvmField
    var fragmentLazy: Lazy<NotificationDetailFragment>? = null

    /**
     * Readable from outside but set only in onCreate, and null when the extra is missing or not an
     * InboxEvent, since the safe cast yields null.
     */
    var notification: InboxEvent? = null
        private set

    override val viewModelClass = NotificationDetailViewModel::class.java
    override val layoutId = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        notification = intent.getSerializableExtra("new_notification") as? InboxEvent

        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null)
            replaceFragment(fragmentLazy?.get() as Fragment, R.id.flContainer)

        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // savedInstanceState is null only on first creation, so a rotation does not report the
        // same campaign twice. A missing or empty campaignId skips the call.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.callApiTrackNotify(campaignId)
        }
    }
}
