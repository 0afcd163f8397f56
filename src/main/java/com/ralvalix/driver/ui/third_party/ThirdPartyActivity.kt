/*
 * Hosts the screen for a third-party top-up URL: createIntent packs a TopUpResponse.ThirdPartyUrl
 * under the 'TopUpGCashResponse' key, and onCreate enables home-up and adds the ThirdPartyFragment
 * into contentFrame unless one was restored.
 */
package com.ralvalix.driver.ui.third_party

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.replaceFragment
import unnamed.ThirdPartyFragment
import unnamed.ThirdPartyViewModel
import unnamed.TopUpResponse

class ThirdPartyActivity : AppActivity2<ThirdPartyViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ThirdPartyFragment>? = null

    override val layoutId = R.layout.third_party_act

    override val viewModelClass: Class<ThirdPartyViewModel> = ThirdPartyViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            replaceFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, url3rd: TopUpResponse.ThirdPartyUrl) =
                Intent(context, ThirdPartyActivity::class.java).apply {
                    putExtra("TopUpGCashResponse", url3rd)
                    // Assigning flags replaces any set before; with FLAG_ACTIVITY_CLEAR_TOP,
                    // activities above an existing instance in the task are closed rather than a
                    // second copy being stacked on top.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
    }
}
