/*
 * Opens the market filter screen. Callers build the intent with createIntent, which packs the
 * filter arguments. The activity then shows the injected filter fragment in contentFrame, with up
 * navigation enabled.
 */
package com.ralvalix.driver.ui.main.mytrips.nearby.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.MarketFilterArgs
import unnamed.MarketFilterFragment
import unnamed.MainViewModel
import unnamed.replaceFragment

class MarketFilterActivity : AppActivity2<MainViewModel>() {

    companion object {
        /**
         * args is stored under the "FilterModel" key, which the reading side must use. With
         * FLAG_ACTIVITY_CLEAR_TOP, if an instance already exists in the task, the activities above
         * it are cleared.
         */
        fun createIntent(context: Context, args: MarketFilterArgs): Intent {
            return Intent(context, MarketFilterActivity::class.java).apply {
                putExtra("FilterModel", args)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

    override val layoutId = R.layout.market_filter_act

    @JvmField
    @Inject
    var fragmentProvider: Lazy<MarketFilterFragment>? = null

    override val viewModelClass: Class<MainViewModel>
        get() = MainViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeUpEnabled(true)
        supportFragmentManager.findFragmentById(R.id.contentFrame)
            ?: (fragmentProvider?.get() as Fragment).also {
                replaceFragment(this, it, R.id.contentFrame)
            }
    }
}
