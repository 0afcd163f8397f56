package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.bookings.BooksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Job 10 before drop-off: at the pickup of an accepted booking the driver arrives, then picks up or reports a no-show. */
@RunWith(RobolectricTestRunner::class)
class ArriveAndPickUpTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    private fun status(bookId: String) = AppRunner.booking(bookId).getString("status")

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Signs carol in online, lets the dispatcher offer [bookId], accepts it and arrives at the pickup. */
    private fun arrive(bookId: String): Activity {
        val offer = AppRunner.offerToCarol(bookId)
        assertTrue(AppRunner.waitFor { bookId in AppRunner.visibleTexts(offer) })
        AppRunner.tap(offer.findViewById(R.id.imv_avatar))
        val trip = AppRunner.awaitScreen()!!
        assertEquals(BooksActivity::class.java, trip.javaClass)
        val button = { trip.findViewById<TextView>(R.id.btn_arrived) }
        assertTrue(AppRunner.waitFor { button()?.isShown == true && button().text == text(R.string.arrived) })
        AppRunner.tap(button())
        assertTrue(AppRunner.waitFor { status(bookId) == "arrived" && button().text == text(R.string.pick_up) })
        return trip
    }

    @Test
    fun arrivedDriverPicksUpAndTheDropOffStepFollows() {
        val trip = arrive("300004")
        AppRunner.tap(trip.findViewById(R.id.btn_arrived))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val button = trip.findViewById<TextView>(R.id.btn_arrived)
        assertTrue(AppRunner.waitFor { status("300004") == "engaged" && button.text == text(R.string.drop_off) })
    }

    @Test
    fun arrivedDriverReportsANoShowAndReturnsToTheMainScreen() {
        val trip = arrive("300005")
        // the fleet's no-show rule (seed: active, no countdown) shows the no-show button once arrived
        assertTrue(AppRunner.waitFor { trip.findViewById<View>(R.id.imv_no_show).isShown })
        AppRunner.tap(trip.findViewById(R.id.imv_no_show))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { status("300005") == "noShow" })
        assertEquals(com.ralvalix.driver.ui.main.MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }
}
