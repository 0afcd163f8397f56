/*
 * Hosts the signature screen: onCreate runs the base setup, then places a SignatureFragment from
 * the injected provider into contentFrame once, and createIntent builds the plain intent that
 * starts this activity.
 */
package com.ralvalix.driver.ui.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.replaceFragment
import unnamed.SignatureFragment
import unnamed.SignatureViewModel

class SignatureActivity : AppActivity2<SignatureViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<SignatureFragment>? = null

    override val layoutId = R.layout.signature_act

    override val viewModelClass: Class<SignatureViewModel> = SignatureViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager has already restored the fragment into this
        // container, so adding another here would stack a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            replaceFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, SignatureActivity::class.java)
    }
}
