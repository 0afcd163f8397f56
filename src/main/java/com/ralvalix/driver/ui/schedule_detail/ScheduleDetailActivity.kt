/*
 * Shows the details of one scheduled trip. The intent carries a trip id and an int named from, and
 * onCreate places a lazily injected TripDetailFragment, paired with ScheduleDetailViewModel, into
 * contentFrame unless one already sits there.
 */
package com.ralvalix.driver.ui.schedule_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentReplacer
import unnamed.ScheduleDetailViewModel
import unnamed.TripDetailFragment

class ScheduleDetailActivity : AppActivity2<ScheduleDetailViewModel>() {
    companion object Launcher {
        fun createIntent(context: Context, tripId: String, from: Int) =
            Intent(context, ScheduleDetailActivity::class.java)
                .putExtra("tripId", tripId)
                .putExtra("from", from)
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TripDetailFragment>? = null

    override val layoutId: Int get() = R.layout.schedule_detail_act

    override val viewModelClass: Class<ScheduleDetailViewModel> get() =
        ScheduleDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        supportFragmentManager
            .findFragmentById(R.id.contentFrame)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
