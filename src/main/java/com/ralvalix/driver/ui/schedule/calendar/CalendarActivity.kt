/*
 * Shows a calendar that shares ScheduleViewModel with ScheduleActivity. The caller passes a nested
 * map under "departure" and a selected date, and onCreate fills contentFrame with a lazily
 * injected CalendarFragment when none is present.
 */
package com.ralvalix.driver.ui.schedule.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import java.util.Date
import java.util.HashMap

import javax.inject.Inject

import unnamed.CalendarFragment
import unnamed.FragmentReplacer
import unnamed.ScheduleViewModel

class CalendarActivity : AppActivity2<ScheduleViewModel>() {

    companion object Launcher {
        fun createIntent(
            context: Context,
            map: HashMap<Any, HashMap<Any, Any>>?,
            selectDate: Date
        ) = Intent(context, CalendarActivity::class.java)
            .putExtra("departure", map)
            .putExtra("selectDate", selectDate)
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<CalendarFragment>? = null

    override val layoutId: Int get() = R.layout.calendar_act

    override val viewModelClass: Class<ScheduleViewModel> get() = ScheduleViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        supportFragmentManager
            .findFragmentById(R.id.contentFrame)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
