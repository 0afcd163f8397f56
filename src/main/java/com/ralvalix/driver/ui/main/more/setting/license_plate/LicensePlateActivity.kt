/*
 * Shows the injected license plate fragment inside contentFrame of its own license_plate_act
 * layout, and titles the screen with the license_plate string.
 */
package com.ralvalix.driver.ui.main.more.setting.license_plate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.LicensePlateFragment
import unnamed.LicensePlateViewModel
import unnamed.replaceFragment

class LicensePlateActivity : AppActivity2<LicensePlateViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<LicensePlateFragment>? = null

    override val layoutId: Int
        get() = R.layout.license_plate_act
    override val viewModelClass: Class<LicensePlateViewModel>
        get() = LicensePlateViewModel::class.java
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, including recreation, unlike the fragment step below.
        setTitle(R.string.license_plate)
        // The container id must exist in license_plate_act. A fragment already in that container,
        // such as one restored after recreation, is reused instead of adding another.
        supportFragmentManager.findFragmentById(R.id.contentFrame)
                ?: (fragmentProvider?.get() as Fragment)
                        .also { intentFragment ->
                            replaceFragment(this, intentFragment, R.id.contentFrame)
                        }
    }
}
