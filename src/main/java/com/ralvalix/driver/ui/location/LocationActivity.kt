/*
 * Places the injected LocationSearchFragment in contentFrame, with LocationViewModel and
 * location_act supplied to AppActivity2. It also builds the intent that passes a des string into
 * the screen.
 */
package com.ralvalix.driver.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentReplacer
import unnamed.LocationSearchFragment
import unnamed.LocationViewModel

class LocationActivity : AppActivity2<LocationViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<LocationSearchFragment>? = null

    override val viewModelClass: Class<LocationViewModel>
        get() = LocationViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) FragmentReplacer.replace(this,
                fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

    override val layoutId: Int get() {
        return R.layout.location_act
    }

    companion object {
        fun newIntent(context: Context, des: String): Intent {
            val intent = Intent(context, LocationActivity::class.java)
            // The string is stored under the key key_de, which any reader must match; because des
            // is non-null, this extra is always set.
            intent.putExtra("key_de", des)
            return intent
        }
    }

}
