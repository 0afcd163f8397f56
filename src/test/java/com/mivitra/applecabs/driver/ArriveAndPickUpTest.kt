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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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

    /** Signs carol in online, lets the dispatcher offer [bookId], accepts it ([onTheWay] on its trip screen) and arrives at the pickup. */
    private fun arrive(bookId: String, onTheWay: (Activity) -> Unit = {}): Activity {
        val trip = AppRunner.acceptForCarol(bookId)
        assertEquals(BooksActivity::class.java, trip.javaClass)
        val button = { trip.findViewById<TextView>(R.id.btn_arrived) }
        assertTrue(AppRunner.waitFor { button()?.isShown == true && button().text == text(R.string.arrived) })
        onTheWay(trip)
        AppRunner.tap(button())
        assertTrue(AppRunner.waitFor { status(bookId) == "arrived" && button().text == text(R.string.pick_up) })
        return trip
    }

    /** Picks up the passenger of the arrived [trip] (a confirmed tap on the pick-up button). */
    private fun pickUp(trip: Activity) {
        AppRunner.tap(trip.findViewById(R.id.btn_arrived))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
    }

    /** Picks up [bookId]'s passenger on the arrived [trip] and waits for the drop-off step; returns its step button. */
    private fun pickUpToDropOff(trip: Activity, bookId: String): TextView {
        pickUp(trip)
        val button = trip.findViewById<TextView>(R.id.btn_arrived)
        assertTrue(AppRunner.waitFor { status(bookId) == "engaged" && button.text == text(R.string.drop_off) })
        return button
    }

    @Test
    fun arrivedDriverPicksUpAndTheDropOffStepFollows() {
        // on the way, the navigation button hands the map app chosen the pickup's position
        val trip = arrive("300004") { assertEquals("google.navigation:q=10.777,106.6953&mode=d", AppRunner.navigate(it).dataString) }
        pickUpToDropOff(trip, "300004")
    }

    /**
     * Issue 38: on a 411 x 891 dp phone, with text measured as a phone does, the payment screen of a dispatched booking
     * shows its Complete button with its word (the code words it only for a delivery or after a fee edit).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    fun droppedOffBookingsPaymentShowsItsCompleteButton() {
        val trip = arrive("300008")
        val button = pickUpToDropOff(trip, "300008")
        AppRunner.tap(button)
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { status("300008") == "droppedOff" })
        val pay = AppRunner.awaitScreen()!!
        val complete = pay.findViewById<TextView>(R.id.tvPaymentCompleted)
        assertTrue(AppRunner.waitFor { complete.isShown && complete.width > 0 && complete.height > 0 })
        assertEquals(text(R.string.complete), complete.text.toString())
    }

    /**
     * Picks [address] as the new destination: the destination opens the place search; Google's Places search is not
     * run here, its list is handed the place as the search would show it.
     */
    private fun chooseDestination(trip: Activity, address: String, lng: Double, lat: Double) {
        assertTrue(trip.findViewById<View>(R.id.tvDestination).isShown)
        AppRunner.tap(trip.findViewById(R.id.tvDestination))
        val search = AppRunner.awaitScreen()!!
        val list = search.findViewById<android.widget.ListView>(R.id.lvLocation)
        (list.adapter as unnamed.LocationAdapter).add(unnamed.LocationItem(null, address).apply {
            result = unnamed.BookingLocation().apply { this.address = address; geo = doubleArrayOf(lng, lat) }
        })
        list.performItemClick(null, 0, 0)
        AppRunner.returnResult(search, trip)
    }

    @Test
    fun destinationIsChangedAndTheExtraStopDroppedBeforeIt() {
        // in Shanghai, where the fleet switches to the Tencent map: the trip screen's route markers need a ready map,
        // and the Google map never gets ready without Play services
        AppRunner.moveTo(31.2304, 121.4737)
        val trip = arrive("300006")
        val button = pickUpToDropOff(trip, "300006")
        val place = "Jing'an Temple, Shanghai"
        chooseDestination(trip, place, 121.4453, 31.2235)
        val destination = { AppRunner.booking("300006").getJSONObject("request").getJSONObject("destination") }
        assertTrue(AppRunner.waitFor { destination().getString("address") == place })
        assertEquals(place, trip.findViewById<TextView>(R.id.tvDestination).text.toString())
        // the first drop-off is at the extra stop, the second at the destination
        AppRunner.moveTo(31.2346, 121.4752)
        AppRunner.tap(button)
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val extraStop = { AppRunner.booking("300006").getJSONObject("request").getJSONArray("extraDestination").getJSONObject(0) }
        assertTrue(AppRunner.waitFor { extraStop().optBoolean("isDropped") })
        assertTrue(AppRunner.waitFor { trip.findViewById<TextView>(R.id.tvDropNumber).text == "2" })
        assertEquals("engaged", status("300006"))
        AppRunner.moveTo(31.2235, 121.4453)
        AppRunner.tap(button)
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { status("300006") == "droppedOff" })
    }

    @Test
    fun stepsOfABookingTheOperatorCanceledAreRefusedAndItIsDropped() {
        val trip = arrive("300007")
        AppRunner.testApi("dispatch_booking?bookId=300007&status=canceled")
        chooseDestination(trip, "Tan Dinh Market, Ho Chi Minh City", 106.6905, 10.7895)
        assertTrue(AppRunner.waitFor { "toast: ${text(R.string.error_change_destination)}" in AppRunner.visibleTexts(trip) })
        pickUp(trip)
        // the refused pick-up re-reads the booking (get_info): canceled, so the app drops it and says so
        val message = RuntimeEnvironment.getApplication().getString(
            R.string.book_canceled_by_operator, "300007", "Tao Dan Park, Ho Chi Minh City")
        assertTrue(AppRunner.waitFor { message in AppRunner.visibleTexts(trip) })
        // its OK leaves the trip screen for the main screen
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        assertEquals(com.ralvalix.driver.ui.main.MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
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
