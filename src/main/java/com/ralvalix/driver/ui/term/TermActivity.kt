/*
 * Hosts the terms screen: after the base setup, onCreate adds the TermsFragment from the lazily
 * injected provider into contentFrame, skipping this when a restored fragment already fills that
 * container.
 */
package com.ralvalix.driver.ui.term

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.replaceFragment
import unnamed.TermViewModel
import unnamed.TermsFragment

class TermActivity : AppActivity2<TermViewModel>() {

    /**
     * dagger.Lazy builds the fragment only on get(), so a recreated activity whose fragment was
     * restored never creates one.
     */
    @Inject
    @JvmField
    var fragmentProvider: Lazy<TermsFragment>? = null

    override val layoutId = R.layout.term_act

    override val viewModelClass: Class<TermViewModel> = TermViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            replaceFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
