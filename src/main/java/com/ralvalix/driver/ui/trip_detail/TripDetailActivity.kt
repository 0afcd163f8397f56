/*
 * Hosts a trip detail screen. It gives the base activity its view model class and layout, turns on
 * the up button, and fills the content frame with an injected fragment the first time the activity
 * is created.
 */
package com.ralvalix.driver.ui.trip_detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookReservationDetailFragment
import unnamed.FragmentReplacer
import unnamed.TripDetailViewModel

class TripDetailActivity : AppActivity2<TripDetailViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<BookReservationDetailFragment>? = null

    override val viewModelClass = TripDetailViewModel::class.java
    override val layoutId = R.layout.trip_detail_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeUpEnabled(true)

        // A fragment already in the frame means the fragment manager restored it after recreation,
        // so adding another would stack a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The Lazy resolves the fragment only here, so injection must have set
            // fragmentProvider before onCreate runs.
            val bookReservationFragment = fragmentProvider?.get() as Fragment
            FragmentReplacer.replaceFragment(this, bookReservationFragment, R.id.contentFrame)
        }
    }
}
