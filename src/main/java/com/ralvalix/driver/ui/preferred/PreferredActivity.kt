/*
 * Switches contentFrame between the preferred list and the create-route screen according to the
 * view model's progress value. Back and Up presses step back from the create-route screen instead
 * of closing the activity.
 */
package com.ralvalix.driver.ui.preferred

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CreateRouteFragment
import unnamed.PreferredFragment
import unnamed.PreferredViewModel
import unnamed.replaceFragment

class PreferredActivity : AppActivity2<PreferredViewModel>() {

    @Inject
    @JvmField
    var contentLazy: Lazy<PreferredFragment>? = null

    override val layoutId: Int = R.layout.preferred_act
    override val viewModelClass: Class<PreferredViewModel> = PreferredViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each progress change replaces the frame with a new fragment: 0 shows PreferredFragment,
        // 1 shows CreateRouteFragment, and any other value or null leaves the frame as it is.
        viewModel!!.progress.observe(this, Observer<Int?> { value ->
            when (value) {
                0 -> replaceFragment(PreferredFragment(), R.id.contentFrame)
                1 -> replaceFragment(CreateRouteFragment(), R.id.contentFrame)
            }
        })
        // The injected fragment is added only when the frame is empty, so a restored fragment is
        // kept.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
            replaceFragment(contentLazy?.get() as Fragment, R.id.contentFrame)
    }

    override fun onBackPressed() {
        // With progress at 1 (the create-route screen), back calls hideProgress and keeps the
        // activity open. Any other value falls through to the normal back handling.
        if (viewModel!!.progress.value == 1) {
            viewModel!!.hideProgress()
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up button goes through onBackPressed, so it follows the same progress rule.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
