/*
 * Hosts the injected referral fragment in contentFrame with the Up button shown. When started from
 * a notification that carries a campaign id, it reports that campaign through the view model.
 */
package com.ralvalix.driver.ui.referral

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ReferralFragment
import unnamed.ReferralViewModel
import unnamed.replaceFragment

class ReferralActivity : AppActivity2<ReferralViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<ReferralFragment>? = null

    override val layoutId = R.layout.referral_act
    override val viewModelClass = ReferralViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        val existingFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // Only an empty frame gets the fragment, so a restored one is kept.
        if (existingFragment == null)
            replaceFragment(fragmentLazy?.get() as Fragment, R.id.contentFrame)

        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Reports only on first creation, when savedInstanceState is null, and needs both the
        // is_from_notification flag and a non-empty campaignId. For example, the flag set to true
        // with an empty id sends nothing.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.callApiTrackNotify(campaignId)
        }
    }
}
