/*
 * Shows a note screen for a booking's instructions and passes touch input to its fragment.
 * newIntent packs the BookingInstructions, onCreate puts the injected NoteFragment into
 * contentFrame once, and onTouchEvent gives each touch to that fragment before the default
 * handling runs.
 */
package com.ralvalix.driver.ui.note

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingInstructions
import unnamed.FragmentReplacer
import unnamed.NoteFragment
import unnamed.NotePresenter

class NoteActivity: AppActivity2<NotePresenter>() {

    companion object{
        /**
         * The instructions are stored under the key "imageData", which readers must match. No
         * flags are set, so each launch can add a new instance.
         */
        fun newIntent(context: Context, instruction: BookingInstructions?): Intent{
            return Intent(context, NoteActivity::class.java)
                .putExtra("imageData", instruction)

        }
    }


    @JvmField
    @Inject
    var contentFragmentLazy: Lazy<NoteFragment>? = null

    override val viewModelClass get() = NotePresenter::class.java

    /**
     * The suppression covers lint's warning that onTouchEvent is overridden without performClick
     * being called.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val editFragment = contentFragmentLazy?.get() as Fragment
            FragmentReplacer.replace(this, editFragment, R.id.contentFrame)
        }
    }

    override val layoutId: Int
        get() = R.layout.note_act

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The fragment in contentFrame is preferred. If none is shown, the code falls back to the
        // injected lazy instance, and the non-null assertion throws if injection never happened.
        val handlebleFragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as? NoteFragment
            ?: contentFragmentLazy?.get()!!
        handlebleFragment.handleTouchEvent(event)
        // The fragment's handling does not consume the event. The base result is returned, so
        // default touch processing still takes place.
        return super.onTouchEvent(event)
    }
}
