package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.preferred.PreferredActivity
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.squareup.timessquare.CalendarPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Job 16, intercity (seed "routes", intercity "trips"): the Trips tab's intercity page has the schedule, and as
 * the fleet's settings say, the requests and the preferred mode; a route's schedule day lists its trips, one of
 * which is accepted; the requested routes lead to their trips. My trips starts a trip (startTripIntercity), whose
 * booking the driver runs to its payment, and gives one back (cancelTripIntercity). Refusals: an overlapping trip,
 * a start too early.
 */
@RunWith(RobolectricTestRunner::class)
class IntercityTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    /** Taps the calendar's cell of [day] (each shown cell carries its day as the picker's tag), as the driver does. */
    private fun tapDay(picker: CalendarPickerView, day: java.util.Date) {
        val format = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        fun cells(view: View): List<View> = if (view is com.squareup.timessquare.CalendarCellView) listOf(view)
            else if (view is ViewGroup) (0 until view.childCount).flatMap { cells(view.getChildAt(it)) } else emptyList()
        fun dayOf(cell: View) = cell.tag.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(cell.tag) as java.util.Date
        fun currentMonth(cell: View) = cell.tag.javaClass.getMethod("isCurrentMonth").apply { isAccessible = true }.invoke(cell.tag) as Boolean
        var cell: View? = null
        assertTrue(AppRunner.waitFor {
            cell = cells(picker).firstOrNull { it.tag != null && currentMonth(it) && format.format(dayOf(it)) == format.format(day) }
            if (cell == null) picker.scrollBy(0, 300)
            cell != null
        })
        AppRunner.tap(cell!!)
    }

    private fun openTripsTab(position: Int): Activity {
        val main = AppRunner.signInToMain()
        AppRunner.tap(main.findViewById(R.id.navJobs))
        AppRunner.waitFor { main.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(position) != null }
        AppRunner.tap(main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.view)
        return main
    }

    private fun intercityTab(main: Activity, title: String): TabLayout.Tab {
        val tabs = main.findViewById<TabLayout>(R.id.tabIntercity)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }
    }

    /** Opens the trip's detail from a list row and waits for the trip to load. */
    private fun tripDetail(): Activity {
        val detail = AppRunner.awaitScreen() ?: error("no trip detail")
        assertEquals(ScheduleDetailActivity::class.java, detail.javaClass)
        assertTrue(AppRunner.waitFor { (detail as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .any { it is unnamed.TripDetailFragment && it.trip != null } })
        return detail
    }

    @Test
    fun scheduleRequestsAndPreferredLeadToTrips() {
        val main = openTripsTab(2)
        assertEquals(listOf("Schedule", "Requests", "Preferred"),
            (0 until main.findViewById<TabLayout>(R.id.tabIntercity).tabCount).map { main.findViewById<TabLayout>(R.id.tabIntercity).getTabAt(it)!!.text })

        // schedule: the route, the day of its open trip 700003, the trip, accept
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvRoute) }) { "Riverside" in it })
        val schedule = AppRunner.awaitScreen()!!
        assertEquals(ScheduleActivity::class.java, schedule.javaClass)
        AppRunner.tap(schedule.findViewById(R.id.tvDate))
        val calendar = AppRunner.awaitScreen()!!
        val picker = calendar.findViewById<FrameLayout>(R.id.flContainer).getChildAt(0) as CalendarPickerView
        tapDay(picker, java.util.Date.from(java.time.Instant.parse(AppRunner.trip("700003").getString("startTime"))))
        AppRunner.returnResult(calendar, schedule)
        AppRunner.tap(AppRunner.row({ schedule.findViewById(R.id.llTrips) }) { "#700003" in it })
        val detail = tripDetail()
        AppRunner.tap(detail.findViewById(R.id.btnStartTrip))
        assertTrue(AppRunner.waitFor { detail.isFinishing })
        assertEquals("drv-2001", AppRunner.trip("700003").getString("driverId"))

        // requests: the route with a requested trip lists it
        AppRunner.tap(intercityTab(main, "Requests").view)
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvRoute) }) { "District 1" in it })
        val requests = AppRunner.awaitScreen()!!
        assertEquals(ListRequestsTripActivity::class.java, requests.javaClass)
        assertTrue(AppRunner.waitFor {
            val list = requests.findViewById<RecyclerView>(R.id.rvTrips)
            (list.adapter as? unnamed.RequestsTripAdapter)?.getItems()?.any { (it as unnamed.Trip).tripId == "700004" } == true
        })

        // preferred: its screen, with the routes from the driver's zone
        AppRunner.tap(intercityTab(main, "Preferred").view)
        val preferred = AppRunner.awaitScreen()!!
        assertEquals(PreferredActivity::class.java, preferred.javaClass)
        assertTrue(AppRunner.waitFor { preferred.findViewById<RecyclerView>(R.id.rcvRoutes)?.adapter?.itemCount == 1 })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: the trip page's pager has room below the finished bookings
    fun myTripsStartsOneTripAndGivesAnotherBack() {
        val main = openTripsTab(0)
        // 700002's detail is seen first, so another trip is stored when 700001 starts
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { it == "Riverside - Hilltown East" })
        tripDetail().finish()
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { it == "Riverside - Hilltown" })
        val detail = tripDetail()
        AppRunner.tap(detail.findViewById(R.id.btnStartTrip))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val trip = AppRunner.awaitScreen() ?: error("no trip screen")
        assertEquals(BooksActivity::class.java, trip.javaClass)
        assertEquals("started", AppRunner.trip("700001").getString("status"))
        // the trip screen runs the started trip's booking 700101: arrive, pick up, drop off
        val booking = { AppRunner.booking("700101").getString("status") }
        assertTrue(AppRunner.waitFor { "#700101" in AppRunner.visibleTexts(trip) && trip.findViewById<View>(R.id.btn_arriving).isShown })
        AppRunner.tap(trip.findViewById(R.id.btn_arriving))
        assertTrue(AppRunner.waitFor { booking() == "arrived" })
        for (status in listOf("engaged", "droppedOff")) {
            if (status == "droppedOff") AppRunner.moveTo(10.95, 106.95) // at its destination, Hilltown Bus Terminal
            AppRunner.tap(trip.findViewById(R.id.btn_arrived))
            AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
            assertTrue(AppRunner.waitFor { booking() == status })
        }
        // priced by its route: 25 a seat, one passenger, plus the fleet's 10% tax; paid in cash as priced (under the
        // fleet's payment limit): the booking, then the trip completed; the trip screen lists its finished bookings
        val pay = AppRunner.awaitScreen() ?: error("no payment screen")
        assertTrue(AppRunner.waitFor { pay.findViewById<View>(R.id.btn_complete_cash)?.isShown == true })
        AppRunner.tap(pay.findViewById(R.id.btn_complete_cash))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { booking() == "completed" && AppRunner.trip("700001").getString("status") == "completed" })
        assertEquals(27.5, AppRunner.booking("700101").getJSONObject("payment").getDouble("total"), 1e-9)
        val completed = AppRunner.awaitScreen() ?: error("no trip screen")
        assertTrue(AppRunner.waitFor { listOf("#700101", "Hung").all { it in AppRunner.texts(completed.findViewById(R.id.rvFinished)) } })
        // the trip page's call icon on that booking hands its passenger's number on (no VoIP account: the dialer)
        AppRunner.tap(AppRunner.row({ completed.findViewById(R.id.rvStops) }) { "Hung" in it }.findViewById(R.id.imvCall))
        assertTrue(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .any { it.action == Intent.ACTION_DIAL && it.data.toString() == "tel:+15550107101" })
        completed.finish()

        // give 700002 back from its row's cancel action
        val row = AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { it == "Riverside - Hilltown East" }
        AppRunner.tap(row.findViewById(R.id.action))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnNo)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo))
        assertTrue(AppRunner.waitFor { AppRunner.trip("700002").isNull("driverId") })
    }

    @Test
    fun overlappingAcceptAndEarlyStartAreRefused() {
        val main = openTripsTab(2)
        // 700006 leaves 30 minutes after carol's own trip 700005
        AppRunner.tap(intercityTab(main, "Requests").view)
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvRoute) }) { "District 1" in it })
        val requests = AppRunner.awaitScreen()!!
        AppRunner.tap(AppRunner.row({ requests.findViewById(R.id.rvTrips) }) { "#700006" in it })
        val detail = tripDetail()
        AppRunner.tap(detail.findViewById(R.id.btnStartTrip))
        assertTrue(AppRunner.waitFor { "toast: This trip overlaps with another trip." in AppRunner.visibleTexts(detail) })
        assertTrue(AppRunner.trip("700006").isNull("driverId"))
        detail.finish()
        requests.finish()

        // carol's 700005 leaves in five days: too early to start
        AppRunner.tap(main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.view)
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { it == "District 1 - Vung Tau" })
        val own = tripDetail()
        AppRunner.tap(own.findViewById(R.id.btnStartTrip))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(own).any { it.startsWith("toast: You can start the trip only") } })
        assertEquals("confirmed", AppRunner.trip("700005").getString("status"))
    }
}
