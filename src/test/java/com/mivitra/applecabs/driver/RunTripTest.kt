package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 10 and 11: the driver drops off a street-hail passenger and completes the trip with its payment. */
@RunWith(RobolectricTestRunner::class)
class RunTripTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    /** Signs in, hails and returns the trip screen with the passenger on board. */
    private fun hail(): Activity {
        val main = AppRunner.signInToMain()
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.btn_car_hailing).isShown })
        AppRunner.tap(main.findViewById(R.id.btn_car_hailing))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        return AppRunner.awaitScreen()!!
    }

    @Test
    fun streetHailIsDroppedOffAndCompleted() {
        val trip = hail()
        val bookId = trip.intent.getStringExtra("bookId")!!
        assertTrue(AppRunner.waitFor { trip.findViewById<View>(R.id.btn_arrived).isShown })
        AppRunner.moveTo(10.7769 + 0.03028, 106.7009) // 3.367 km north of the pickup
        AppRunner.tap(trip.findViewById(R.id.btn_arrived))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { AppRunner.booking(bookId).getString("status") == "droppedOff" })
        val pay = AppRunner.awaitScreen()!!
        val receipt = AppRunner.booking(bookId).getJSONObject("receipt")
        assertEquals(8.05, receipt.getDouble("fare"), 1e-9) // the fleet's start fee 3 + 1.5 a km, plus 10% tax
        assertEquals(8.86, receipt.getDouble("total"), 1e-9)
        // a street hail is paid by the fleet's payment methods, here cash
        assertTrue(AppRunner.waitFor { pay.findViewById<View>(R.id.btn_complete_cash).isShown })
        AppRunner.tap(pay.findViewById(R.id.btn_complete_cash))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        // the payment screen's own loading observer re-reads the receipt while the payment goes out
        val complete = pay.findViewById<android.widget.TextView>(R.id.tvPaymentCompleted)
        assertTrue(AppRunner.waitFor { complete.text == pay.getString(R.string.save_and_complete) })
        assertTrue(AppRunner.waitFor { AppRunner.booking(bookId).getString("status") == "completed" })
        val payment = AppRunner.booking(bookId).getJSONObject("payment")
        assertEquals(8.86, payment.getDouble("total"), 1e-9)
        assertEquals(8.05, payment.getDouble("fare"), 1e-9)
        assertEquals(1, payment.getInt("paymentType"))
        // the receipt screen, then back to the main screen
        val done = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { done.findViewById<View>(R.id.tvDone)?.isShown == true })
        AppRunner.tap(done.findViewById(R.id.tvDone))
        assertEquals(com.ralvalix.driver.ui.main.MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }

    @Test
    fun dropOfAHailTheDispatcherGaveAnotherDriverRereadsItAndLeaves() {
        val trip = hail()
        val bookId = trip.intent.getStringExtra("bookId")!!
        assertTrue(AppRunner.waitFor { trip.findViewById<View>(R.id.btn_arrived).isShown })
        AppRunner.testApi("dispatch_booking?bookId=$bookId&status=engaged&driverId=drv-2002")
        AppRunner.tap(trip.findViewById(R.id.btn_arrived))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        // the refused drop re-reads the booking (get_info): now another driver's, so the app drops it
        assertTrue(AppRunner.waitFor { trip.getString(R.string.book_detail_changed) in AppRunner.visibleTexts(trip) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        assertEquals(com.ralvalix.driver.ui.main.MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
        assertEquals("engaged", AppRunner.booking(bookId).getString("status"))
    }
}
