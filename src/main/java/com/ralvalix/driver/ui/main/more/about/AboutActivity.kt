/*
 * Shows the injected About fragment inside flContainer of the shared container layout, and gives
 * AboutViewModel to the AppActivity2 base.
 */
package com.ralvalix.driver.ui.main.more.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AboutFragment
import unnamed.AboutViewModel
import unnamed.replaceFragment

class AboutActivity : AppActivity2<AboutViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<AboutFragment>? = null

    override val layoutId: Int
        get() = R.layout.fragment_container
    override val viewModelClass: Class<AboutViewModel>
        get() = AboutViewModel::class.java
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, this lookup returns the fragment the fragment manager restored, so a
        // new fragment is only created and placed when the container is empty. A null
        // fragmentProvider would fail the non-null cast.
        supportFragmentManager.findFragmentById(R.id.flContainer)
                ?: (fragmentProvider?.get() as Fragment)
                        .also { intentFragment ->
                            replaceFragment(this, intentFragment, R.id.flContainer)
                        }
    }

}
