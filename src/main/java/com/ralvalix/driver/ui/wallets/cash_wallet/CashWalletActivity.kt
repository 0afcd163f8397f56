/*
 * Hosts the cash wallet screen. AppActivity2 gets the layout and CashWalletPresenter as its view
 * model type, and onCreate puts a CashWalletFragment into contentFrame. createIntent starts it
 * with an optional PayoutInfoResponse stored under "CashWalletBalance".
 */
package com.ralvalix.driver.ui.wallets.cash_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashWalletFragment
import unnamed.CashWalletPresenter
import unnamed.PayoutInfoResponse
import unnamed.replace

class CashWalletActivity : AppActivity2<CashWalletPresenter>() {

    override val layoutId: Int get() {
        return R.layout.cash_wallet_act
    }

    override val viewModelClass: Class<CashWalletPresenter> get() {
        return CashWalletPresenter::class.java
    }

    @JvmField
    @Inject
    var cashWalletFragmentProvider: Lazy<CashWalletFragment>? = null

    companion object {
        fun createIntent(context: Context, cashWalletBalance: PayoutInfoResponse?): Intent {
            return Intent(context, CashWalletActivity::class.java).apply {
                // CLEAR_TOP closes the activities above an existing instance of this screen in the
                // task, so repeated launches do not stack copies above it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra(
                    "CashWalletBalance",
                    cashWalletBalance
                )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This step is skipped when the fragment manager has restored the fragment after
        // recreation.
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = cashWalletFragmentProvider?.get() as Fragment
            replace(fragment, R.id.contentFrame)
        }
    }

}
