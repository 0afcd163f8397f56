package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.URL

/** Job 9: the dispatcher offers a booking to the online driver, who accepts or declines it. */
@RunWith(RobolectricTestRunner::class)
class TripOfferTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        // the offer rings (assets/new_request_tone.mp3): the media player of the device plays any sound file
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    private fun booking(bookId: String): JSONObject {
        val all = org.json.JSONArray(URL("${AppRunner.BACKEND}/__test__/bookings").readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("bookId") == bookId }
    }

    /** Signs carol in, goes online, lets the dispatcher offer [bookId] and returns the offer screen. */
    private fun offer(bookId: String): Activity {
        val main = AppRunner.signInToMain()
        val online = main.findViewById<android.widget.CompoundButton>(R.id.switchActive)
        if (!online.isChecked) AppRunner.tap(online)
        assertTrue(AppRunner.waitFor { online.isChecked })
        URL("${AppRunner.BACKEND}/__test__/offer?userId=drv-2001&bookId=$bookId").readText()
        val screen = AppRunner.awaitScreen()
        assertEquals(DispatchActivity::class.java, screen?.javaClass)
        assertTrue(AppRunner.waitFor { bookId in AppRunner.visibleTexts(screen!!) })
        return screen!!
    }

    @Test
    fun acceptedOfferIsTheDriversAndOpensTheTripScreen() {
        val screen = offer("300001")
        assertTrue("Ben Thanh Market, Ho Chi Minh City" in AppRunner.visibleTexts(screen))
        AppRunner.tap(screen.findViewById(R.id.imv_avatar))
        val trip = AppRunner.awaitScreen()
        assertEquals(BooksActivity::class.java, trip?.javaClass)
        assertEquals("300001", trip!!.intent.getStringExtra("bookId"))
        assertTrue(screen.isFinishing)
        val booking = booking("300001")
        assertEquals("booked", booking.getString("status"))
        assertEquals("drv-2001", booking.getString("driverId"))
    }

    @Test
    fun declinedOfferStaysPendingAndTheOfferScreenCloses() {
        val screen = offer("300002")
        AppRunner.tap(screen.findViewById(R.id.tv_no_thanks))
        assertTrue(AppRunner.waitFor { screen.isFinishing && !booking("300002").has("offeredTo") })
        assertEquals("pending", booking("300002").getString("status"))
        assertTrue(!booking("300002").has("driverId"))
    }

    @Test
    fun offerTakenByAnotherDriverMeanwhileIsRefused() {
        val screen = offer("300003")
        URL("${AppRunner.BACKEND}/__test__/offer?userId=drv-2002&bookId=300003&assign=1").readText()
        AppRunner.tap(screen.findViewById(R.id.imv_avatar))
        val taken = RuntimeEnvironment.getApplication().getString(R.string.book_accepted_by_other_driver)
        assertTrue(AppRunner.waitFor { "toast: $taken" in AppRunner.visibleTexts(screen) && screen.isFinishing })
        assertEquals("drv-2002", booking("300003").getString("driverId"))
        assertTrue(AppRunner.nextScreen()?.javaClass != BooksActivity::class.java)
    }
}
