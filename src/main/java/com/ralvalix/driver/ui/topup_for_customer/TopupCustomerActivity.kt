/*
 * Hosts the top-up-for-customer screen: createIntent stores a CreditWalletBalance under
 * 'CreditBalance', and onCreate enables home-up, sets the title from the topup_for_customer
 * string, then adds the TopUpCustomerFragment to contentFrame if none was restored.
 */
package com.ralvalix.driver.ui.topup_for_customer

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
import unnamed.TopUpCustomerFragment
import unnamed.TopupCustomerViewModel

class TopupCustomerActivity : AppActivity2<TopupCustomerViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TopUpCustomerFragment>? = null

    override val layoutId = R.layout.top_up_customer_act

    override val viewModelClass: Class<TopupCustomerViewModel> = TopupCustomerViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeUpEnabled(true)
        setTitle(R.string.topup_for_customer)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The cast requires fragmentProvider to have been injected by now; a null provider
            // makes it throw instead of adding nothing.
            replaceFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, model: CreditWalletBalance) =
            Intent(context, TopupCustomerActivity::class.java).apply {
                putExtra("CreditBalance", model)
                // Same clear-top launch as the other top-up screen, so an existing instance is
                // reused.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }
}
