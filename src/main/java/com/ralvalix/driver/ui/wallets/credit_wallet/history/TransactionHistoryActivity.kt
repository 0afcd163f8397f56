/*
 * Shows the credit wallet transaction history by putting a TransactionHistoryFragment into
 * flContainer of the shared fragment_container layout. TransactionHistoryViewModel is the view
 * model class given to AppActivity2.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.TransactionHistoryFragment
import unnamed.TransactionHistoryViewModel
import unnamed.replace

class TransactionHistoryActivity : AppActivity2<TransactionHistoryViewModel>() {

    override val layoutId: Int get() {
        return R.layout.fragment_container
    }

    override val viewModelClass: Class<TransactionHistoryViewModel> get() {
        return TransactionHistoryViewModel::class.java
    }

    @JvmField
    @Inject
    var transactionFragmentProvider: Lazy<TransactionHistoryFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This screen uses flContainer rather than contentFrame, so the lookup and the replace
        // must name the same id. If they differed, a new fragment would be added on every
        // recreation.
        var fragment = supportFragmentManager.findFragmentById(R.id.flContainer)
        if (fragment == null) {
            fragment = transactionFragmentProvider?.get() as Fragment
            replace(fragment, R.id.flContainer)
        }
    }

}
