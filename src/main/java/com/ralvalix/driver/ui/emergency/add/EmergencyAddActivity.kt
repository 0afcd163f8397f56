/*
 * Places the injected EmergencyAddFragment in contentFrame and builds the intent that starts this
 * activity with an EmergencyContact attached. ContactPresenter is reported to AppActivity2 as the
 * view model class, and the layout id is read directly from emergency_add_act.
 */
package com.ralvalix.driver.ui.emergency.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ContactPresenter
import unnamed.EmergencyAddFragment
import unnamed.EmergencyContact
import unnamed.FragmentReplacer

class EmergencyAddActivity : AppActivity2<ContactPresenter>() {

    companion object {
        fun newIntent(context: Context, emergencyContact: EmergencyContact): Intent {
            val intent = Intent(context, EmergencyAddActivity::class.java)
            // The contact is stored under the key contact, and the reading side must use the same
            // key; the parameter is non-null, so callers cannot build this intent without a
            // contact.
            intent.putExtra("contact", emergencyContact)
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<EmergencyAddFragment>? = null

    override val viewModelClass: Class<ContactPresenter>
        get() = ContactPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // Adds the fragment only when the container is empty, because after recreation the
        // fragment manager has already restored it.
        if (fragment == null) FragmentReplacer.replace(this,
                fragmentProvider?.get() as Fragment, R.id.contentFrame)
    }

    override val layoutId: Int get() {
        return R.layout.emergency_add_act
    }
}
