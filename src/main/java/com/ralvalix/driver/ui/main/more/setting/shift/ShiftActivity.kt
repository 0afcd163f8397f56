/*
 * Places the injected shift fragment into flContainer of the shared container layout, and gives
 * ShiftViewModel to the AppActivity2 base.
 */
package com.ralvalix.driver.ui.main.more.setting.shift

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ShiftFragment
import unnamed.ShiftViewModel
import unnamed.replaceFragment

class ShiftActivity : AppActivity2<ShiftViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<ShiftFragment>? = null

    override val layoutId: Int
        get() = R.layout.fragment_container
    override val viewModelClass: Class<ShiftViewModel>
        get() = ShiftViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only an empty container gets a new fragment, so recreation does not stack a second copy.
        // fragmentProvider must be set by this point, because null fails the cast.
        supportFragmentManager.findFragmentById(R.id.flContainer)
                ?: (fragmentProvider?.get() as Fragment)
                        .also { intentFragment ->
                            replaceFragment(this, intentFragment, R.id.flContainer)
                        }
    }
}
