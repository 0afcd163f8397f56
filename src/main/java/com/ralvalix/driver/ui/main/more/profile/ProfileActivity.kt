/*
 * Hosts the injected profile fragment in flContainer. When the screen is opened from a
 * notification that carries a campaign id, it asks the view model to report that id through
 * callApiTrackNotify.
 */
package com.ralvalix.driver.ui.main.more.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ProfileFragment
import unnamed.ProfileViewModel
import unnamed.replaceFragment

class ProfileActivity : AppActivity2<ProfileViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<ProfileFragment>? = null

    override val layoutId: Int
        get() = R.layout.fragment_container
    override val viewModelClass: Class<ProfileViewModel>
        get() = ProfileViewModel::class.java
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.findFragmentById(R.id.flContainer)
                ?: (fragmentProvider?.get() as Fragment)
                        .also { intentFragment ->
                            replaceFragment(this, intentFragment, R.id.flContainer)
                        }
        // A missing extra reads as false, and a null intent also falls back to false.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Tracking needs both the flag and a non-empty campaign id, and is not repeated on
        // recreation.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.callApiTrackNotify(campaignId)
        }
    }
}
