/*
 * Opens the booking-detail report screen. newIntent builds the launch Intent with an optional
 * currency, and onCreate lets the base class set up the layout and AccountPresenter, then puts the
 * injected ReportBookingDetailFragment into contentFrame.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import unnamed.AccountPresenter
import unnamed.FragmentReplacer
import unnamed.ReportBookingDetailFragment

class ReportBookingDetailActivity: AppActivity2<AccountPresenter>() {

    override val layoutId: Int
        get() = R.layout.report_booking_detail_act

    companion object {
        fun newIntent(context: Context, currency: String?): Intent {
            val intent =  Intent(context, ReportBookingDetailActivity::class.java)
            // CLEAR_TOP brings an instance already in the task to the front and closes the screens
            // above it, so a second copy is not stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // A null currency is still stored under "Currency", so whoever reads this key must
            // allow for it being absent.
            intent.putExtra("Currency", currency)
            return intent
        }
    }

    @JvmField
    @Inject
    var contentFragmentLazy: dagger.Lazy<ReportBookingDetailFragment>? = null

    override val viewModelClass get() = AccountPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // fragment is added only when the container is still empty, which prevents a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The cast throws if the lazy field was never injected, so injection must have filled
            // it before this line.
            val contentFragment = contentFragmentLazy?.get() as Fragment
            FragmentReplacer.replace(this, contentFragment, R.id.contentFrame)
        }
    }
}
