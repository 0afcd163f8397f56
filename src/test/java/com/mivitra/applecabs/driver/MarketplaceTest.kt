package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * Job 14, marketplace: the Trips tab's marketplace page lists the fleet's open bookings of its zones (seed
 * "zones", "marketplace") for the chosen day; the filter narrows the zones; a ride opens its detail, whose accept
 * makes it the driver's and opens the trip screen. Refusals: another driver took it, the passenger canceled it,
 * too many requests.
 */
@RunWith(RobolectricTestRunner::class)
class MarketplaceTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private fun listed(main: Activity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.lvMarket) ?: return emptyList()
        if (!list.isShown) return emptyList()
        return (list.adapter as unnamed.MarketPlaceBookAdapter).getItems().map { (it as unnamed.Book).bookId!! }
    }

    /** Taps the row picked up at [pickup] and returns the screen it opens. */
    private fun openRow(main: Activity, pickup: String): Activity {
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.lvMarket) }) { pickup in it })
        return AppRunner.awaitScreen() ?: error("no screen for $pickup")
    }

    private fun shownMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { AppRunner.texts(it).joinToString(" ") }

    @Test
    fun dayAndZoneFilterNarrowTheListAndAcceptOpensTheTrip() {
        val main = AppRunner.openMarketplace()
        // today's open bookings of both zones; tomorrow's only under Tomorrow
        assertTrue(listed(main).toString(), AppRunner.waitFor { listed(main).containsAll(listOf("400001", "400002")) })
        assertFalse("400003" in listed(main))
        AppRunner.tap(main.findViewById(R.id.rdbTomorrow))
        assertTrue(AppRunner.waitFor { "400003" in listed(main) && "400001" !in listed(main) })
        AppRunner.tap(main.findViewById(R.id.rdbToday))
        assertTrue(AppRunner.waitFor { "400001" in listed(main) })

        // the filter: take the Thu Duc zone off
        AppRunner.tap(main.findViewById(R.id.btn_filter))
        val filter = AppRunner.awaitScreen()!!
        assertEquals(MarketFilterActivity::class.java, filter.javaClass)
        // All and Clear are offered only in the zone list "Change zone" opens, where they tick and untick every zone
        val menu = filter.findViewById<Header>(R.id.header).getToolBar().menu
        assertTrue(AppRunner.waitFor { menu.findItem(R.id.actionReset)?.isVisible == true })
        assertFalse(menu.findItem(R.id.actionAll).isVisible || menu.findItem(R.id.actionClear).isVisible || menu.findItem(R.id.actionSave).isVisible)
        val chips = filter.findViewById<ViewGroup>(R.id.chipTag)
        AppRunner.tap(chips.getChildAt(0).findViewById(R.id.tvChangeZone))
        val boxes = filter.findViewById<RecyclerView>(R.id.lvZones)
        fun ticked() = (0 until boxes.childCount).map { (boxes.getChildAt(it) as CompoundButton).isChecked }
        for (tick in listOf(true, false, true)) {
            AppRunner.menuAction(filter, if (tick) R.id.actionAll else R.id.actionClear)
            assertTrue(AppRunner.waitFor { ticked() == listOf(tick, tick) })
            assertEquals(listOf(!tick, tick), listOf(menu.findItem(R.id.actionAll).isVisible, menu.findItem(R.id.actionClear).isVisible))
        }
        filter.onBackPressed() // back to the summary, both zones chosen
        AppRunner.tap((0 until chips.childCount).map { chips.getChildAt(it) }.first { "Thu Duc" in AppRunner.texts(it) })
        AppRunner.tap(filter.findViewById(R.id.btnApply))
        AppRunner.returnResult(filter, main)
        assertTrue(AppRunner.waitFor { "400001" in listed(main) && "400002" !in listed(main) })

        val detail = openRow(main, "Ben Thanh Bus Station")
        assertEquals(MarketPlaceDetailActivity::class.java, detail.javaClass)
        AppRunner.tap(detail.findViewById(R.id.btn_accept))
        val trip = AppRunner.awaitScreen() ?: error("no trip screen")
        assertEquals(BooksActivity::class.java, trip.javaClass)
        val booking = AppRunner.booking("400001")
        assertEquals("booked", booking.getString("status"))
        assertEquals("drv-2001", booking.getString("driverId"))
    }

    @Test
    fun refusalsAreShown() {
        val main = AppRunner.openMarketplace()
        assertTrue(AppRunner.waitFor { listed(main).containsAll(listOf("400004", "400005")) })

        // another driver took it meanwhile (304): the message, the screen stays
        URL("${AppRunner.BACKEND}/__test__/offer?userId=drv-2002&bookId=400004&assign=1").readText()
        val taken = openRow(main, "Turtle Lake")
        AppRunner.tap(taken.findViewById(R.id.btn_accept))
        assertTrue(AppRunner.waitFor { shownMessage()?.contains("#400004") == true })
        assertFalse(taken.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        taken.finish()

        // the passenger canceled it (305): after the message the screen closes and the list reloads without it
        URL("${AppRunner.BACKEND}/__test__/cancel?bookId=400005&canceller=passenger").readText()
        val canceled = openRow(main, "City Hall")
        AppRunner.tap(canceled.findViewById(R.id.btn_accept))
        assertTrue(AppRunner.waitFor { shownMessage()?.contains("#400005") == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        assertTrue(AppRunner.waitFor { canceled.isFinishing })
        assertTrue(AppRunner.waitFor { "400005" !in listed(main) })

        // more than five loads in ten seconds (429): the toast, the list kept empty
        repeat(6) {
            main.findViewById<View>(if (it % 2 == 0) R.id.rdbTomorrow else R.id.rdbToday).performClick()
            AppRunner.waitFor(300) { false }
        }
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(main).contains("toast: Too many requests. Please try again later.") })
    }
}
