/*
 * Shows the referral report screen inside this activity's content frame. The companion builds the
 * launch intent with a currency string, and onCreate adds a fragment from an injected Dagger Lazy
 * only when the frame holds none.
 */
package com.ralvalix.driver.ui.referral.report

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentReplacer
import unnamed.ReferralReportFragment
import unnamed.ReferralReportViewModel

class ReferralReportActivity : AppActivity2<ReferralReportViewModel>() {

    companion object Launcher {
        /**
         * With CLEAR_TOP, an instance of this activity already in the task is reused and the
         * activities above it are closed; the extra key "Currency" is case-sensitive.
         */
        fun createIntent(context: Context, currency: String): Intent = Intent(context, ReferralReportActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("Currency", currency)
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ReferralReportFragment>? = null

    override val layoutId: Int get() = R.layout.referral_report_act

    override val viewModelClass: Class<ReferralReportViewModel> get() =
        ReferralReportViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        // After a recreation the framework restores the earlier fragment into contentFrame, so a
        // new one is built only on first creation, when Lazy.get() creates it.
        supportFragmentManager
            .findFragmentById(R.id.contentFrame)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
