/*
 * Hosts the server screen in the shared fragment_container layout; onCreate adds a lazily injected
 * ServerFragment to flContainer only when that container is empty.
 */
package com.ralvalix.driver.ui.server

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentReplacer
import unnamed.ServerFragment
import unnamed.ServerViewModel

class ServerActivity : AppActivity2<ServerViewModel>() {
    @Inject
    @JvmField
    var fragmentProvider: Lazy<ServerFragment>? = null

    /**
     * The layout must contain flContainer, the id used both to look up and to place the fragment;
     * this class offers no intent builder.
     */
    override val layoutId: Int get() = R.layout.fragment_container

    override val viewModelClass: Class<ServerViewModel> get() = ServerViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager
            .findFragmentById(R.id.flContainer)
            ?: FragmentReplacer.replace(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
    }
}
