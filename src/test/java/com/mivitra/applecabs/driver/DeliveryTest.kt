package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 15, delivery and food orders: a marketplace delivery (seed "marketplace" 400010, 400011) opens its order
 * screen, whose items and menu link come from the menu service (seed "menus"); a stop opens its package details;
 * accept makes an ASAP order the driver's and opens the trip screen; an accepted reservation is started from My
 * trips. Refusal: a driver booked off cannot accept (400012).
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    /** Signs carol in ([online] or booked off) and opens the order picked up at [pickup] from the marketplace page. */
    private fun openOrder(pickup: String, online: Boolean = true): Pair<Activity, Activity> {
        val main = AppRunner.openMarketplace(online)
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.lvMarket) }) { pickup in it })
        val order = AppRunner.awaitScreen() ?: error("no order screen")
        assertEquals(DeliveryActivity::class.java, order.javaClass)
        return main to order
    }

    @Test
    fun orderShowsItsMenuItemsAndAcceptOpensTheTrip() {
        val (_, order) = openOrder("Pho Hoa Pasteur")
        // the recipient's items, priced by the menu service: 2 x 4.50
        val items = order.findViewById<ViewGroup>(R.id.viewPackageInfo)
        assertTrue(AppRunner.waitFor { AppRunner.texts(items).containsAll(listOf("Beef pho", "$9.00", "No onions")) })
        // the item value's link is the menu's cash-on-delivery hint
        AppRunner.tap(order.findViewById(R.id.imvDetailItemValue))
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var link: android.content.Intent? = null
        assertTrue(AppRunner.waitFor { link = application.nextStartedActivity; link != null })
        assertEquals("https://www.example.com/menu-pho", link!!.dataString)

        // the recipient's stop opens its package details
        val stops = order.findViewById<ViewGroup>(R.id.viewPersonalInfo)
        AppRunner.tap((0 until stops.childCount).map { stops.getChildAt(it) }.first { "Linh Nguyen" in AppRunner.texts(it) })
        val packageInfo = AppRunner.awaitScreen()!!
        assertEquals(PackageInfoActivity::class.java, packageInfo.javaClass)
        assertTrue(AppRunner.waitFor { AppRunner.texts(packageInfo.findViewById(R.id.llPackages)).contains("Beef pho") })
        packageInfo.finish()

        AppRunner.tap(order.findViewById(R.id.btn_accept))
        val trip = AppRunner.awaitScreen() ?: error("no trip screen")
        assertEquals(BooksActivity::class.java, trip.javaClass)
        assertEquals("booked", AppRunner.booking("400010").getString("status"))
    }

    @Test
    fun acceptedReservationStartsFromMyTrips() {
        val (main, order) = openOrder("Banh Mi Huynh Hoa")
        AppRunner.tap(order.findViewById(R.id.btn_accept))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOK)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        assertTrue(AppRunner.waitFor { order.isFinishing })
        assertEquals("confirmed", AppRunner.booking("400011").getString("status"))

        // My trips lists it; its row opens the order again, now to start it
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        AppRunner.tap(tabs.getTabAt(0)!!.view)
        AppRunner.tap(AppRunner.row({ main.findViewById(R.id.rvMyTrips) }) { "Banh Mi" in it })
        val again = AppRunner.awaitScreen()!!
        assertEquals(DeliveryActivity::class.java, again.javaClass)
        AppRunner.tap(again.findViewById(R.id.btn_accept))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnYes)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        val trip = AppRunner.awaitScreen() ?: error("no trip screen")
        assertEquals(BooksActivity::class.java, trip.javaClass)
        assertEquals("booked", AppRunner.booking("400011").getString("status"))
        // My trips, asked for its bookings again, no longer lists the started order
        val listed = { (main.findViewById<RecyclerView>(R.id.rvMyTrips).adapter as unnamed.TripListAdapter).getItems().filterIsInstance<unnamed.Book>() }
        assertTrue(AppRunner.waitFor { listed().none { it.bookId == "400011" } })
    }

    @Test
    fun bookedOffDriverCannotAccept() {
        val (_, order) = openOrder("Com Tam Ba Ghien", online = false)
        AppRunner.tap(order.findViewById(R.id.btn_accept))
        assertTrue(AppRunner.waitFor { "toast: You are booked off and cannot take jobs." in AppRunner.visibleTexts(order) })
        assertEquals("pending", AppRunner.booking("400012").getString("status"))
    }
}
