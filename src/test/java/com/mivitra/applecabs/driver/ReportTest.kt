package com.mivitra.applecabs.driver

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 27: the report page shows carol's earnings of this week, summed by the stand-in from her completed bookings. */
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
        AppRunner.tap(main.findViewById(R.id.navReport))
        // the stand-in's completed bookings of carol this week: seeded 500001-500003 (15.20 + 27.50 + 22.80), and
        // any an earlier test completed
        val bookings = org.json.JSONArray(java.net.URL("${AppRunner.BACKEND}/__test__/bookings").readText())
        val total = (0 until bookings.length()).map { bookings.getJSONObject(it) }
            .filter { it.optString("driverId") == "drv-2001" && it.optString("status") == "completed" }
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
}
