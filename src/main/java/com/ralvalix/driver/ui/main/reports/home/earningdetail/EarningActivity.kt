/*
 * Shows earnings details. createIntent packs an earnings response together with title and iso
 * strings. The activity places the injected earnings info fragment in contentFrame of
 * report_earnings_activity, with EarningsPresenter as the view model class.
 */
package com.ralvalix.driver.ui.main.reports.home.earningdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EarningsPresenter
import unnamed.EarningsInfoFragment
import unnamed.EarningsResponse
import unnamed.replaceFragment

class EarningActivity : AppActivity2<EarningsPresenter>() {

    companion object {
        fun createIntent(
            context: Context,
            reportResponse: EarningsResponse,
            title: String,
            iso: String
        ): Intent {
            return Intent(context, EarningActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // title and iso travel inside a nested Bundle under "bundle", while the report is
                // a top-level extra under "report". Readers must therefore unwrap two levels, as
                // in getBundleExtra("bundle")?.getString("title").
                val bundle = Bundle().apply {
                    putString("title", title)
                    putString("iso", iso)
                }
                putExtra("report", reportResponse)
                putExtra("bundle", bundle)
            }
        }
    }

    override val layoutId: Int
    get() = R.layout.report_earnings_activity

    override val viewModelClass: Class<EarningsPresenter>
    get() = EarningsPresenter::class.java

    @JvmField
    @Inject
    var fragmentProvider: Lazy<EarningsInfoFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only an empty contentFrame receives a new fragment, and a restored fragment is kept.
        supportFragmentManager.findFragmentById(R.id.contentFrame)
            ?: (fragmentProvider?.get() as Fragment)
                .also { intentFragment ->
                    replaceFragment(this, intentFragment, R.id.contentFrame)
                }
    }
}
