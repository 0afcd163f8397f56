/*
 * Shows the credit wallet screen by placing a CreditWalletFragment in contentFrame, using the
 * more_wallet_act layout and CreditWalletViewModel. createIntent passes an optional
 * CreditWalletBalance under "CreditWalletBalance". Unlike the other wallet screens here, onCreate
 * calls startServiceIfNotRunning before it sets up the fragment.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CreditWalletBalance
import unnamed.CreditWalletFragment
import unnamed.CreditWalletViewModel
import unnamed.replace

class CreditWalletActivity : AppActivity2<CreditWalletViewModel>() {

    override val layoutId: Int get() {
        return R.layout.more_wallet_act
    }

    override val viewModelClass: Class<CreditWalletViewModel> get() {
        return CreditWalletViewModel::class.java
    }

    @JvmField
    @Inject
    var creditWalletFragmentProvider: Lazy<CreditWalletFragment>? = null

    companion object {
        fun createIntent(context: Context, creditWalletBalance: CreditWalletBalance?): Intent {
            return Intent(context, CreditWalletActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("CreditWalletBalance", creditWalletBalance)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This call runs on every creation, including recreation after a rotation, since nothing
        // guards it with savedInstanceState.
        startServiceIfNotRunning()

        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            // Lazy.get builds the fragment on its first call only.
            fragment = creditWalletFragmentProvider?.get() as Fragment
            replace(fragment, R.id.contentFrame)
        }
    }

}
