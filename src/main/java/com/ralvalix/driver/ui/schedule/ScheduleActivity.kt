/*
 * Shows the schedule screen, optionally tied to one route. The launch intent may carry a null
 * RouteModel, and onCreate puts a lazily injected ScheduleFragment into contentFrame unless one is
 * already there.
 */
package com.ralvalix.driver.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentReplacer
import unnamed.RouteModel
import unnamed.ScheduleFragment
import unnamed.ScheduleViewModel

class ScheduleActivity : AppActivity2<ScheduleViewModel>() {
    companion object Launcher {
        fun createIntent(context: Context, routeModel: RouteModel?) =
            Intent(
                context,
                ScheduleActivity::class.java
            ).apply {
                // A null routeModel is allowed; the extra is then stored with a null value under
                // "routeModel".
                putExtra("routeModel", routeModel)
            }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ScheduleFragment>? = null

    override val layoutId: Int get() = R.layout.schedule_act

    override val viewModelClass: Class<ScheduleViewModel> get() = ScheduleViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        // Only the first creation builds a fragment; on recreation the restored one found in
        // contentFrame is kept and Lazy.get() is never called.
        supportFragmentManager
            .findFragmentById(R.id.contentFrame)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
