/*
 * Places the injected HistoryFragment in contentFrame and offers an intent builder for reaching
 * this screen. onCreate adds the fragment only into an empty container, while onNewIntent replaces
 * the content every time an existing instance receives a new intent.
 */
package com.ralvalix.driver.ui.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingPresenter
import unnamed.FragmentReplacer
import unnamed.HistoryFragment

class HistoryActivity : AppActivity2<BookingPresenter>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<HistoryFragment>? = null

    override val layoutId: Int = R.layout.history_act

    override val viewModelClass: Class<BookingPresenter> = BookingPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) FragmentReplacer.replace(this,
                fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // There is no empty-container check here, so the replace runs even when a fragment is
        // already shown.
        val fragment = fragmentProvider?.get() as Fragment
        FragmentReplacer.replace(this,
                fragment, R.id.contentFrame)
    }


    companion object {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, HistoryActivity::class.java)
            // With CLEAR_TOP, using this intent removes any activities stacked above an existing
            // history screen in the task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

}
