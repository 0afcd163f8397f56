/*
 * Places the injected FleetFragment in contentFrame. Here the layout id and view model class are
 * plain values fixed when the activity is constructed, not getters.
 */
package com.ralvalix.driver.ui.fleetinfo

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FleetFragment
import unnamed.FleetViewModel
import unnamed.FragmentReplacer

class FleetActivity : AppActivity2<FleetViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<FleetFragment>? = null

    override val layoutId: Int = R.layout.fleetcode_act

    override val viewModelClass: Class<FleetViewModel> = FleetViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // Skipping the add when contentFrame already holds a fragment keeps a restored fragment
        // from being duplicated after recreation.
        if (fragment == null) FragmentReplacer.replace(this,
                fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }


}
