package com.mivitra.applecabs.driver

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        // seeded completed bookings 500001-500003 of this week: 15.20 + 27.50 + 22.80 (fare, tax and tip)
        assertTrue(AppRunner.waitFor { main.findViewById<TextView>(R.id.tvTotal)?.text?.contains("65.5") == true })
    }
}
