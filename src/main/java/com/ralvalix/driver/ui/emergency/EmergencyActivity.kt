/*
 * Shows the emergency screen by placing the injected fragment in contentFrame. On a fresh launch
 * from a notification that carries a campaign id, it reports that id once through the view model.
 */
package com.ralvalix.driver.ui.emergency

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EmergencyFragment
import unnamed.EmergencyViewModel
import unnamed.FragmentReplacer

class EmergencyActivity : AppActivity2<EmergencyViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<EmergencyFragment>? = null

    private val layoutRes: Int = R.layout.emergency_act

    override val viewModelClass: Class<EmergencyViewModel> = EmergencyViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) FragmentReplacer.replace(this,
                fragmentProvider?.get() as Fragment, R.id.contentFrame)

        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Requiring a null savedInstanceState limits the report to the first creation, since after
        // a rotation the bundle is non-null and the call is skipped; a missing or empty campaignId
        // also skips it.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.callApiTrackNotify(campaignId)
        }
    }

    override val layoutId: Int get() {
        return layoutRes
    }
}
