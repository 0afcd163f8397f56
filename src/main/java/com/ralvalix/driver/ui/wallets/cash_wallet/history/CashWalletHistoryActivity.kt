/*
 * Shows the cash wallet history by placing a CashWalletHistoryFragment in contentFrame, with
 * CashWalletHistoryViewModel as the view model class given to AppActivity2. It defines no
 * createIntent helper and reads no extras.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashWalletHistoryFragment
import unnamed.CashWalletHistoryViewModel
import unnamed.replace

class CashWalletHistoryActivity : AppActivity2<CashWalletHistoryViewModel>() {

    override val layoutId: Int get() {
        return R.layout.cash_wallet_history_act
    }

    override val viewModelClass: Class<CashWalletHistoryViewModel> get() {
        return CashWalletHistoryViewModel::class.java
    }

    @JvmField
    @Inject
    var historyFragmentProvider: Lazy<CashWalletHistoryFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            // The provider must be injected before this point, because a null provider makes the
            // cast to Fragment throw.
            fragment = historyFragmentProvider?.get() as Fragment
            replace(fragment, R.id.contentFrame)
        }
    }

}
