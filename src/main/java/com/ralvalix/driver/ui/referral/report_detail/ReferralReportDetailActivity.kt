/*
 * Shows the detail of one referral report. The companion packs a ReferralReportModel into the
 * launch intent, and onCreate fills the content frame with a fragment from an injected Dagger Lazy
 * unless the frame already holds one.
 */
package com.ralvalix.driver.ui.referral.report_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentReplacer
import unnamed.ReferralReportDetailFragment
import unnamed.ReferralReportDetailViewModel
import unnamed.ReferralReportModel

class ReferralReportDetailActivity : AppActivity2<ReferralReportDetailViewModel>() {

    companion object Launcher {
        fun createIntent(context: Context, intentReferralReport: ReferralReportModel): Intent = Intent(context, ReferralReportDetailActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Putting the model as an extra compiles only because it is Parcelable or
            // Serializable; a reader must use the exact key "intentReferralReport" to get it back.
            putExtra("intentReferralReport", intentReferralReport)
        }

    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ReferralReportDetailFragment>? = null

    override val layoutId: Int get() = R.layout.referral_report_detail_act

    override val viewModelClass: Class<ReferralReportDetailViewModel> get() =
        ReferralReportDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        // The lookup keeps a fragment restored after recreation instead of stacking a second copy
        // in contentFrame; the layout must therefore contain that id.
        supportFragmentManager
            .findFragmentById(R.id.contentFrame)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
