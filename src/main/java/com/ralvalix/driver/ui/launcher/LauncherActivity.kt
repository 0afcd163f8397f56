/*
 * A second copy started from the launcher while the task is running finishes at once. Otherwise it
 * registers itself with the bus and places the injected LauncherFragment in contentFrame.
 * onLocationReady forwards to that fragment's scheduleRetry.
 */
package com.ralvalix.driver.ui.launcher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BusRegistrar
import unnamed.FragmentReplacer
import unnamed.LauncherFragment
import unnamed.LauncherViewModel

class LauncherActivity : AppActivity2<LauncherViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<LauncherFragment>? = null

    override val layoutId: Int = R.layout.launch_act

    override val viewModelClass: Class<LauncherViewModel> = LauncherViewModel::class.java

    override fun onLocationReady() {
        // The safe calls make this do nothing when nothing was injected, and Lazy creates the
        // fragment here if onCreate has not yet asked for it.
        fragmentProvider?.get()?.scheduleRetry()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finish when started again from the launcher while the task is already running
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                // Returning here means a finished duplicate never registers on the bus or adds a
                // fragment.
                return
            }
        }

        // register bus
        BusRegistrar.register(this, bus)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) FragmentReplacer.replace(this,
                fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

}
