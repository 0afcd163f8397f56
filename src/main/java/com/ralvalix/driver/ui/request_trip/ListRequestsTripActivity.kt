/*
 * Hosts the list of trip requests for one route: the caller passes a RouteModel in the launch
 * intent, and onCreate places a lazily injected fragment in contentFrame. Unlike the sibling
 * screens it sets no intent flags and does not call setHomeUpEnabled.
 */
package com.ralvalix.driver.ui.request_trip

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentReplacer
import unnamed.ListRequestsTripFragment
import unnamed.RouteModel
import unnamed.ListRequestsTripViewModel

class ListRequestsTripActivity : AppActivity2<ListRequestsTripViewModel>() {
    companion object Launcher {
        fun createIntent(context: Context, routeModel: RouteModel) =
            Intent(context, ListRequestsTripActivity::class.java)
                .putExtra("ROUTE_MODEL", routeModel)
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ListRequestsTripFragment>? = null

    override val layoutId: Int get() {
        return R.layout.list_requests_trip_act
    }

    override val viewModelClass: Class<ListRequestsTripViewModel> get() =
        ListRequestsTripViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager
            .findFragmentById(R.id.contentFrame)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
