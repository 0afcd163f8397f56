/*
 * Hosts the top-up screen: createIntent stores a CreditWalletBalance under 'MinimumBalance' with
 * FLAG_ACTIVITY_CLEAR_TOP, and onCreate turns on home-up before adding the TopUpFragment into
 * contentFrame, only when no restored fragment is already there.
 */
package com.ralvalix.driver.ui.topup

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.CreditWalletBalance
import unnamed.replaceFragment
import unnamed.TopUpFragment
import unnamed.TopupViewModel

class TopupActivity : AppActivity2<TopupViewModel>() {
    @Inject
    @JvmField
    var fragmentProvider: Lazy<TopUpFragment>? = null

    override val layoutId = R.layout.top_up_act

    override val viewModelClass: Class<TopupViewModel> = TopupViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            replaceFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, model: CreditWalletBalance) =
                Intent(context, TopupActivity::class.java).apply {
                    // The receiving code must read this extra under the same 'MinimumBalance' key;
                    // a mismatched key finds nothing.
                    putExtra("MinimumBalance", model)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
    }
}
