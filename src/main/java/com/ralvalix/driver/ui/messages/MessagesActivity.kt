/*
 * Opens the chat for a booking. newIntent passes a possibly null bookId, and onCreate calls the
 * base-class helpers startServiceIfNotRunning and setHomeUpEnabled before putting the injected
 * ChatFragment into contentFrame, but only when no fragment is there yet.
 */
package com.ralvalix.driver.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import unnamed.ChatFragment
import unnamed.FragmentReplacer
import unnamed.MessagesViewModel

class MessagesActivity: AppActivity2<MessagesViewModel>() {

    override val layoutId: Int
        get() = R.layout.messages_act

    companion object {
        fun newIntent(context: Context, bookId: String?): Intent {
            return  Intent(context, MessagesActivity::class.java).apply {
                // The bookId may be null and is still written under "bookId", so the chat side
                // must handle a missing id.
                putExtra("bookId", bookId)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

    @JvmField
    @Inject
    var contentFragmentLazy: dagger.Lazy<ChatFragment>? = null

    override val viewModelClass get() = MessagesViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, including recreation, before the fragment check. Any effect
        // it has does not depend on whether a fragment is restored.
        startServiceIfNotRunning()

        setHomeUpEnabled(true)
        // Adding only into an empty container keeps a fragment restored after a configuration
        // change and avoids a duplicate chat fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val contentFragment = contentFragmentLazy?.get() as Fragment
            FragmentReplacer.replace(this, contentFragment, R.id.contentFrame)
        }
    }
}
