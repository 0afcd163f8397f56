/*
 * Opens the settlement history report. newIntent carries the currency, and onCreate lets the base
 * class set up the layout and SettlementReportViewModel, then puts the injected
 * SettlementHistoryFragment into contentFrame the first time only.
 */
package com.ralvalix.driver.ui.main.reports.settlement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import unnamed.FragmentReplacer
import unnamed.SettlementHistoryFragment
import unnamed.SettlementReportViewModel

class ReportSettlementActivity: AppActivity2<SettlementReportViewModel>() {


    override val layoutId: Int
        get() = R.layout.report_settlement_act

    companion object {
        /**
         * The currency is non-null here, while the booking-detail screen accepts null, so callers
         * must already have a currency.
         */
        fun newIntent(context: Context, currency: String): Intent {
            return  Intent(context, ReportSettlementActivity::class.java)
                .apply {
                    // CLEAR_TOP reuses an instance already in the task by closing the screens
                    // above it rather than opening a second settlement screen.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("Currency", currency)
                }
        }
    }

    @JvmField
    @Inject
    var contentFragmentLazy: dagger.Lazy<SettlementHistoryFragment>? = null

    override val viewModelClass get() = SettlementReportViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only when contentFrame is empty, so a fragment restored after
        // recreation is left in place.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val contentFragment = contentFragmentLazy?.get() as Fragment
            FragmentReplacer.replace(this, contentFragment, R.id.contentFrame)
        }
    }
}
