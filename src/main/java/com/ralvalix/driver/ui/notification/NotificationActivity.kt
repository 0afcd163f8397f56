/*
 * Hosts the injected notification list fragment in flContainer, with the layout and view model
 * class given to AppActivity2 through the two overrides.
 */
package com.ralvalix.driver.ui.notification

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.NotificationListFragment
import unnamed.NotificationViewModel
import unnamed.replaceFragment

class NotificationActivity : AppActivity2<NotificationViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<NotificationListFragment>? = null

    override val layoutId = R.layout.fragment_container

    override val viewModelClass = NotificationViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds the fragment only when flContainer is empty, so after recreation the restored
        // fragment stays and no second copy is stacked on top.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null)
            replaceFragment(fragmentLazy?.get() as Fragment, R.id.flContainer)
    }
}
