/*
 * Hosts the injected settings fragment in flContainer. It sends a notification-tracking call for
 * the campaign id in the launching intent, using the same extras and checks as the profile screen.
 */
package com.ralvalix.driver.ui.main.more.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.SettingFragment
import unnamed.SettingViewModel
import unnamed.replaceFragment

class SettingActivity : AppActivity2<SettingViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<SettingFragment>? = null

    override val layoutId: Int
        get() = R.layout.fragment_container
    override val viewModelClass: Class<SettingViewModel>
        get() = SettingViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.findFragmentById(R.id.flContainer)
                ?: (fragmentProvider?.get() as Fragment)
                        .also { intentFragment ->
                            replaceFragment(this, intentFragment, R.id.flContainer)
                        }
        // Both values come from the launching intent. Absent extras yield false and null, and
        // either one blocks the call.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Tracking needs both conditions, and it is not repeated on recreation.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            // The isNullOrEmpty check smart-casts campaignId to non-null. The call is skipped when
            // viewModel is null.
            viewModel?.callApiTrackNotify(campaignId)
        }
    }
}
