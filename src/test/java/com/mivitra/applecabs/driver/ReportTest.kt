package com.mivitra.applecabs.driver

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Job 27: the report page shows carol's earnings of this week, summed by the stand-in from her completed bookings; gina's
 * fleet (demoplus) also shows her receipts, booking detail (fare detail, mailed) and settlement.
 */
@RunWith(RobolectricTestRunner::class)
class ReportTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    @Test
    fun reportShowsEarningsOfCompletedBookings() {
        val main = AppRunner.signInToMain() as FragmentActivity
        val monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant()
        AppRunner.tap(main.findViewById(R.id.navReport))
        // the stand-in's completed bookings of carol this week (from Monday 00:00) with their receipt: seeded 500001-500003
        // (15.20 + 27.50 + 22.80), and any an earlier test completed this week
        val bookings = org.json.JSONArray(java.net.URL("${AppRunner.BACKEND}/__test__/bookings").readText())
        val total = (0 until bookings.length()).map { bookings.getJSONObject(it) }
            .filter { it.optString("driverId") == "drv-2001" && it.optString("status") == "completed" && it.has("receipt") }
            .filter { !java.time.Instant.parse(it.getJSONObject("receipt").getString("completedTime")).isBefore(monday) }
            .sumOf { (it.optJSONObject("payment") ?: it.getJSONObject("receipt")).getDouble("total") }
        assertTrue(total >= 65.5)
        val shown = String.format(java.util.Locale.US, "%.2f", total)
        assertTrue(AppRunner.waitFor { main.findViewById<TextView>(R.id.tvTotal)?.text?.contains(shown) == true })
        // the total opens the earnings detail, whose header carries the info action
        AppRunner.tap(main.findViewById(R.id.tvTotal))
        val earnings = AppRunner.awaitScreen()!!
        val toolbar = earnings.findViewById<com.ralvalix.driver.Header>(R.id.header).getToolBar()
        assertTrue(AppRunner.waitFor { toolbar.menu.findItem(R.id.actionInfo) != null })
        toolbar.menu.performIdentifierAction(R.id.actionInfo, 0)
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvTitleDescriptionGross) != null })
    }

    /** Gina (fleet demoplus, which settles with its drivers and runs no deposit check) on her report page. */
    private fun ginasReport(): FragmentActivity {
        val main = AppRunner.signInToMain("demoplus", "5550105001", "gina123") as FragmentActivity
        AppRunner.tap(main.findViewById(R.id.navReport))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.tvBookingDetail)?.isShown == true })
        return main
    }

    @Test
    fun receiptsBookingDetailAndSettlement() {
        val main = ginasReport()
        // receipts: each tab lists gina's completed bookings of its type, newest first
        AppRunner.tap(main.findViewById(R.id.tvReceipt))
        val history = AppRunner.awaitScreen() as FragmentActivity
        val city = AppRunner.fragment(history, unnamed.ReceiptFragment::class.java).requireView().findViewById<ListView>(R.id.lvReceipt)
        assertTrue(AppRunner.waitFor { city.adapter?.count == 3 })
        assertEquals(listOf("600001", "600002", "600004"), (0 until 3).map { (city.adapter.getItem(it) as unnamed.Receipt).bookId })
        val delivery = AppRunner.fragment(history, unnamed.DeliveryReceiptFragment::class.java).requireView().findViewById<RecyclerView>(R.id.lvReceipt)
        assertTrue(AppRunner.waitFor { delivery.adapter?.itemCount == 1 })
        city.performItemClick(city.adapter.getView(0, null, city), 0, 0)
        val receipt = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { "#600001" in AppRunner.visibleTexts(receipt) })

        // booking detail from yesterday on: the fare detail of her three bookings of the last minutes, summed by the stand-in
        AppRunner.tap(main.findViewById(R.id.tvBookingDetail))
        val bookingDetail = AppRunner.awaitScreen()!!
        AppRunner.dayBefore(bookingDetail.findViewById(R.id.tvFromDate))
        AppRunner.tap(bookingDetail.findViewById(R.id.btnView))
        val fares = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { fares.findViewById<TextView>(R.id.tvTotalNumber)?.text?.toString() == "3" })
        assertTrue(fares.findViewById<TextView>(R.id.tvTotalAmout).text.contains("40.00")) // 20.00 + 11.00 + 9.00
        AppRunner.menuAction(fares, R.id.actionMail)
        AppRunner.sendMail("gina@example.com")
        assertTrue(AppRunner.waitFor { AppRunner.mails(3).any { it.getString("to") == "gina@example.com" && "3 receipts, total USD 40.00" in it.getString("text") } })

        // settlement: last week's, which paid the booking of three days ago
        AppRunner.tap(main.findViewById(R.id.tvSettlement))
        val settlement = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { settlement.findViewById<TextView>(R.id.tvTotalBottom)?.text?.contains("30.00") == true })
        assertEquals(1, settlement.findViewById<ListView>(R.id.lvAllReport).adapter.count)
    }

    @Test
    fun fareDetailOfAPeriodWithoutBookingsOffersNoMail() {
        val main = ginasReport()
        AppRunner.tap(main.findViewById(R.id.tvBookingDetail))
        val bookingDetail = AppRunner.awaitScreen()!!
        // from now on (the picker's Now): none of her bookings
        AppRunner.tap(bookingDetail.findViewById(R.id.tvFromDate))
        AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_datepicker) != null }
        AppRunner.tap((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEUTRAL))
        AppRunner.tap(bookingDetail.findViewById(R.id.btnView))
        val fares = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { fares.findViewById<View>(R.id.tvNoData)?.isShown == true })
        val menu = fares.findViewById<com.ralvalix.driver.Header>(R.id.header).getToolBar().menu
        assertFalse(menu.findItem(R.id.actionMail)!!.isVisible)
    }
}
