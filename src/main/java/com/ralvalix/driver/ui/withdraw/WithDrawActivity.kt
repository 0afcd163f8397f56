/*
 * Hosts the withdraw screen. onCreate places a WithdrawFragment into contentFrame unless one was
 * restored, and WithDrawViewModel is the view model class handed to AppActivity2. createIntent
 * stores an optional PayoutInfoResponse under "WalletBalanceResponse", the same key that
 * ListWalletsActivity uses, so code that reads either screen's extra looks it up by that name.
 */
package com.ralvalix.driver.ui.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.PayoutInfoResponse
import unnamed.WithdrawFragment
import unnamed.WithDrawViewModel
import unnamed.replace

class WithDrawActivity : AppActivity2<WithDrawViewModel>() {

    override val layoutId: Int get() {
        return R.layout.withdraw_act
    }

    override val viewModelClass: Class<WithDrawViewModel> get() {
            return WithDrawViewModel::class.java
    }

    @JvmField
    @Inject
    var withDrawFragmentProvider: Lazy<WithdrawFragment>? = null

    companion object {
        fun createIntent(context: Context, walletBalance: PayoutInfoResponse?): Intent {
            return Intent(context, WithDrawActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // A null walletBalance is still put, so the extra exists but holds null.
                putExtra(
                    "WalletBalanceResponse", walletBalance
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = withDrawFragmentProvider?.get() as Fragment
            replace(fragment, R.id.contentFrame)
        }
    }

}
