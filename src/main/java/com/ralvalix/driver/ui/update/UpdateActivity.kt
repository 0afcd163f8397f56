/*
 * Shows an update screen. Callers build the launching intent with the companion's createIntent,
 * which stores its arguments as extras. On first creation, onCreate places an injected fragment
 * into the content frame and skips this when a restored fragment is already there.
 */
package com.ralvalix.driver.ui.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentReplacer
import unnamed.StartupPresenter
import unnamed.UpdateFragment

class UpdateActivity : AppActivity2<StartupPresenter>() {

    companion object Launcher {
        /**
         * Each extra goes under a fixed key ("FROM", "packageId", "whatIsNew") that readers must
         * match, and a null packageId or list is stored as a null extra.
         */
        fun createIntent(context: Context, from: Int, packageId:String?,whatIsNew:ArrayList<String>?) : Intent {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("FROM", from)
            intent.putExtra("packageId", packageId)
            intent.putExtra("whatIsNew", whatIsNew)
            return intent
        }
    }

    @JvmField
    @Inject
    var fragmentProvider: Lazy<UpdateFragment>? = null

    override val viewModelClass = StartupPresenter::class.java
    override val layoutId: Int
        get() = R.layout.update_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The frame is only empty on a fresh start, because after recreation the fragment manager
        // has already restored the previous fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val updateFragment = fragmentProvider?.get() as Fragment
            FragmentReplacer.replaceFragment(this, updateFragment, R.id.contentFrame)
        }
    }
}
