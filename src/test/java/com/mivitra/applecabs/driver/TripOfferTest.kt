package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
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

    /** The offer screen of [bookId], offered to carol online. */
    private fun offer(bookId: String): Activity {
        val screen = AppRunner.offerToCarol(bookId)
        assertEquals(DispatchActivity::class.java, screen.javaClass)
        assertTrue(AppRunner.waitFor { bookId in AppRunner.visibleTexts(screen) })
        return screen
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
        val booking = AppRunner.booking("300001")
        assertEquals("booked", booking.getString("status"))
        assertEquals("drv-2001", booking.getString("driverId"))
    }

    @Test
    fun declinedOfferStaysPendingAndTheOfferScreenCloses() {
        val screen = offer("300002")
        AppRunner.tap(screen.findViewById(R.id.tv_no_thanks))
        assertTrue(AppRunner.waitFor { screen.isFinishing && !AppRunner.booking("300002").has("offeredTo") })
        assertEquals("pending", AppRunner.booking("300002").getString("status"))
        assertTrue(!AppRunner.booking("300002").has("driverId"))
    }

    @Test
    fun offerTakenByAnotherDriverMeanwhileIsRefused() {
        val screen = offer("300003")
        URL("${AppRunner.BACKEND}/__test__/offer?userId=drv-2002&bookId=300003&assign=1").readText()
        AppRunner.tap(screen.findViewById(R.id.imv_avatar))
        val taken = RuntimeEnvironment.getApplication().getString(R.string.book_accepted_by_other_driver)
        assertTrue(AppRunner.waitFor { "toast: $taken" in AppRunner.visibleTexts(screen) && screen.isFinishing })
        assertEquals("drv-2002", AppRunner.booking("300003").getString("driverId"))
        assertTrue(AppRunner.nextScreen()?.javaClass != BooksActivity::class.java)
    }
}
