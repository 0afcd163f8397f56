/*
 * Shows the wallet list by placing a ListWalletsFragment into contentFrame, with
 * WalletBalanceViewModel as the view model class handed to AppActivity2. createIntent builds the
 * launch Intent carrying an optional PayoutInfoResponse. On first creation, onCreate also reports
 * a notification campaign to the view model.
 */
package com.ralvalix.driver.ui.wallets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ListWalletsFragment
import unnamed.PayoutInfoResponse
import unnamed.WalletBalanceViewModel
import unnamed.replace

class ListWalletsActivity : AppActivity2<WalletBalanceViewModel>() {

    override val layoutId: Int get() {
        return R.layout.list_wallets_act
    }

    override val viewModelClass: Class<WalletBalanceViewModel> get() {
        return WalletBalanceViewModel::class.java
    }

    @JvmField
    @Inject
    var listFragmentProvider: Lazy<ListWalletsFragment>? = null

    companion object {
        fun createIntent(context: Context, walletBalance: PayoutInfoResponse?): Intent {
            return Intent(context, ListWalletsActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra(
                    "WalletBalanceResponse", walletBalance
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment that the fragment manager restored after recreation is reused here, so no
        // duplicate is added to the container.
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = listFragmentProvider?.get() as Fragment
            replace(fragment, R.id.contentFrame)
        }

        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Tracking runs only on a fresh start, because after a rotation the Intent still says
        // is_from_notification but savedInstanceState is non-null. A missing or empty campaignId,
        // such as "", skips the call.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.callApiTrackNotify(campaignId)
        }
    }

}
