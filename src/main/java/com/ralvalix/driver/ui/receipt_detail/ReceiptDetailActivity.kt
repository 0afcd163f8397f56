/*
 * Shows a receipt with one of two fragments, chosen by the receipt's booking type. A type of
 * "delivery" gets the delivery detail fragment, and any other type gets the general receipt detail
 * fragment. onCreate calls showFragment once, which reads the injected receipt field. The
 * companion builds the launching Intent.
 */
package com.ralvalix.driver.ui.receipt_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.DeliveryDetailFragment
import unnamed.Receipt
import unnamed.ReceiptDetailFragment
import unnamed.ReceiptDetailViewModel
import unnamed.replaceFragment

class ReceiptDetailActivity : AppActivity2<ReceiptDetailViewModel>() {
    companion object {
        /**
         * Stores the receipt under the "ReceiptIntent" key.
         */
        fun createIntent(context: Context, model: Receipt) =
            Intent(context, ReceiptDetailActivity::class.java)
                .apply {
                    putExtra("ReceiptIntent", model)
                }
    }

    @Inject
    @JvmField
    var detailFragmentLazy: Lazy<DeliveryDetailFragment>? = null

    /**
     * Filled by injection, not read from the Intent here, and it alone decides which fragment
     * showFragment picks.
     */
    @Inject
    @JvmField
    var receipt: Receipt? = null

    @Inject
    @JvmField
    var defaultFragmentLazy: Lazy<ReceiptDetailFragment>? = null

    override val layoutId = R.layout.receipt_detail_act

    override val viewModelClass = ReceiptDetailViewModel::class.java

    fun showFragment() {
        // The match is exact and case-sensitive, so "Delivery" takes the default branch. A null
        // receipt or null type also lands in the else branch, because equals on a null String?
        // returns false.
        if (receipt?.typeBooking.equals("delivery")) {
            // Both paths keep a fragment already in contentFrame.
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                // Only this branch resolves detailFragmentLazy, so the unused Lazy never builds
                // its fragment.
                replaceFragment(detailFragmentLazy?.get() as Fragment, R.id.contentFrame)
            }
        } else {
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                replaceFragment(defaultFragmentLazy?.get() as Fragment, R.id.contentFrame)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so whatever the base class sets up comes before the fragment
        // choice.
        showFragment()
    }
}
