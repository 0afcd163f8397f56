package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Job 13, my trips: carol's seeded reservations (seed "trips") are listed on the Jobs tab; a row opens its detail
 * (with flight info), which cancels it (driver_cancel) or starts it (startTrip) within the fleet's window.
 */
@RunWith(RobolectricTestRunner::class)
class MyTripsTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    /** Signs in, opens the Jobs tab and taps the reservation picked up at [pickup]; returns the main and detail screens. */
    private fun openReservation(pickup: String): Pair<Activity, Activity> {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navJobs))
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { pickup in it })
        val detail = AppRunner.awaitScreen() ?: error("no detail screen")
        assertEquals(TripDetailActivity::class.java, detail.javaClass)
        return main to detail
    }

    private fun confirm() {
        AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes)?.isShown == true }
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
    }

    @Test
    fun detailShowsFlightAndCancelRemovesTheReservation() {
        val (main, detail) = openReservation("Tan Son Nhat")
        val shown = AppRunner.visibleTexts(detail)
        assertTrue(shown.toString(), "#300102" in shown && shown.any { "Vietnam Airlines - VN 251" in it })
        AppRunner.tap(detail.findViewById(R.id.tv_flight_info))
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(detail).any { "Flight departure" in it && "1 / 12" in it } })
        ShadowDialog.getLatestDialog().dismiss()
        // the navigation button hands the map app chosen the pickup's position
        assertEquals("google.navigation:q=10.8185,106.662&mode=d", AppRunner.navigate(detail).dataString)

        AppRunner.tap(detail.findViewById(R.id.btn_cancel))
        confirm()
        // the stand-in cancels it and tells the driver's devices: the detail says so, the list reloads without it
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(detail).any { "#300102" in it && "canceled" in it && "customer" !in it } })
        val listed = { (main.findViewById<RecyclerView>(R.id.rvMyTrips).adapter as unnamed.TripListAdapter).getItems().filterIsInstance<unnamed.Book>().map { it.bookId } }
        // (other tests' reservations of carol, such as an accepted marketplace order, may be listed too)
        assertTrue(AppRunner.waitFor { "300102" !in listed() && listed().containsAll(listOf("300101", "300103")) })
    }

    @Test
    fun startOpensTheTripScreen() {
        val (_, detail) = openReservation("Ben Thanh")
        AppRunner.tap(detail.findViewById(R.id.btn_arrived))
        confirm()
        val trip = AppRunner.awaitScreen() ?: error("no trip screen")
        assertEquals(BooksActivity::class.java, trip.javaClass)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun startTooEarlyIsRefused() {
        val (main, detail) = openReservation("Central Post Office")
        AppRunner.tap(detail.findViewById(R.id.btn_arrived))
        confirm()
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(detail).any { "You can start the trip only" in it } })
        assertFalse(detail.isFinishing)
        assertTrue(AppRunner.visibleTexts(main).any { "Central Post Office" in it })
    }
}
