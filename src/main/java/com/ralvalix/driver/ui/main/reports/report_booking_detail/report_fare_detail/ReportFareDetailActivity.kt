/*
 * Opens the fare-detail report screen for one ReportFilter. newIntent packs the filter into the
 * Intent, and onCreate lets the base class set up the layout and ReportFareDetailViewModel, then
 * puts the injected ReportFareDetailFragment into contentFrame if none is there yet.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import unnamed.FragmentReplacer
import unnamed.ReportFareDetailFragment
import unnamed.ReportFareDetailViewModel
import unnamed.ReportFilter

class ReportFareDetailActivity: AppActivity2<ReportFareDetailViewModel>() {

    companion object{
        /**
         * No flags are set here, so unlike the other report screens each call can push a new
         * instance onto the task.
         */
        fun newIntent(context: Context, model:ReportFilter): Intent {
            return Intent(context, ReportFareDetailActivity::class.java).apply {
                // putExtra resolves only to its Parcelable or Serializable overload, so
                // ReportFilter must be one of these, and readers must use the key "ReportIntent".
                putExtra("ReportIntent", model)
            }
        }

    }

    override val layoutId: Int
        get() = R.layout.report_fare_detail_act

    @JvmField
    @Inject
    var contentFragmentLazy: dagger.Lazy<ReportFareDetailFragment>? = null

    override val viewModelClass get() = ReportFareDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment is kept after recreation and is not replaced. The lazy fragment is
        // built only here, when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val contentFragment = contentFragmentLazy?.get() as Fragment
            FragmentReplacer.replace(this, contentFragment, R.id.contentFrame)
        }
    }
}
