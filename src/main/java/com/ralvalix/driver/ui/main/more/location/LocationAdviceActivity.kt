/*
 * Hosts the injected location advice fragment in flContainer. It places the fragment on first
 * creation and again on each new intent, and it clears a notifier flag whenever the screen
 * resumes.
 */
package com.ralvalix.driver.ui.main.more.location

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AppNotifier
import unnamed.LocationAdviceFragment
import unnamed.LocationAdviceViewModel
import unnamed.replaceFragment

class LocationAdviceActivity : AppActivity2<LocationAdviceViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<LocationAdviceFragment>? = null

    override val layoutId: Int
        get() = R.layout.fragment_container
    override val viewModelClass: Class<LocationAdviceViewModel>
        get() = LocationAdviceViewModel::class.java
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.findFragmentById(R.id.flContainer)
                ?: (fragmentProvider?.get() as Fragment)
                        .also { intentFragment ->
                            replaceFragment(this, intentFragment, R.id.flContainer)
                        }
    }

    /**
     * This step has no empty-container check, so every intent delivered to this instance passes
     * the fragment to replaceFragment again. dagger.Lazy returns the same instance on each get(),
     * so this is the fragment built in onCreate when that branch ran in this instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (fragmentProvider?.get() as Fragment)
                .also { intentFragment ->
                    replaceFragment(this, intentFragment, R.id.flContainer)
                }
    }

    override fun onResume() {
        super.onResume()
        // This reset runs on every resume, not only the first, so the shared flag is false again
        // each time this screen returns to the foreground.
        AppNotifier.locationNotificationShown = false
    }

}
