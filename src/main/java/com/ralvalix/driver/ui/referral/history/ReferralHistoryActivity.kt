/*
 * Hosts the injected referral history fragment in contentFrame of its own layout, with the Up
 * button enabled.
 */
package com.ralvalix.driver.ui.referral.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ReferralHistoryFragment
import unnamed.ReferralHistoryViewModel
import unnamed.replaceFragment

class ReferralHistoryActivity : AppActivity2<ReferralHistoryViewModel>() {
    @Inject
    @JvmField
    var fragmentLazy: Lazy<ReferralHistoryFragment>? = null

    override val layoutId = R.layout.referral_history_act
    override val viewModelClass = ReferralHistoryViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        // The Lazy is resolved only when the frame is empty, so after recreation the restored
        // fragment stays and no new instance is built.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            replaceFragment(fragmentLazy?.get() as Fragment, R.id.contentFrame)
    }
}
