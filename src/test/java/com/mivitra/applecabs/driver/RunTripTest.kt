package com.mivitra.applecabs.driver

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.Book

/** Jobs 10 and 11: the driver drops off a street-hail passenger, adjusts the fees and completes the trip with its payment. */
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

    /** Types [amount] into the fee dialog that [fee] opens on the fee sheet and confirms it. */
    private fun adjust(pay: Activity, fee: Int, amount: String) {
        AppRunner.tap(pay.findViewById(fee))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtOtherFee).setText(amount)
        AppRunner.tap(dialog.findViewById(R.id.btnEdit))
    }

    @Test
    fun streetHailIsDroppedOffItsFeesAdjustedAndCompleted() {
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
        // the fleet lets the driver adjust the fees (seed fare.driverEdit): the sub-total opens the fee sheet
        val subTotal = pay.findViewById<View>(R.id.tvSubTotal)
        assertTrue(AppRunner.waitFor { subTotal.isShown && subTotal.isEnabled })
        AppRunner.tap(subTotal)
        assertTrue(AppRunner.waitFor { pay.findViewById<View>(R.id.tvBasicFee)?.isShown == true })
        // a fare over the fleet's payment limit (50) is not saved
        adjust(pay, R.id.tvBasicFee, "60")
        AppRunner.tap(pay.findViewById(R.id.btn_save))
        val overLimit = pay.getString(R.string.payment_over_limit, unnamed.CurrencyHelper.formatCurrency("USD", 50.0))
        assertTrue(AppRunner.waitFor { overLimit in AppRunner.visibleTexts(pay) })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK))
        adjust(pay, R.id.tvBasicFee, "10")
        adjust(pay, R.id.tvOtherFee, "2")
        pay.findViewById<EditText>(R.id.edtOtherFee).setText("Parking")
        AppRunner.tap(pay.findViewById(R.id.btn_save))
        // the saved fees are the payment screen's receipt now
        val complete = pay.findViewById<android.widget.TextView>(R.id.tvPaymentCompleted)
        assertTrue(AppRunner.waitFor { complete.text == pay.getString(R.string.save_and_complete) })
        // a street hail is paid by the fleet's payment methods, here cash
        assertTrue(AppRunner.waitFor { pay.findViewById<View>(R.id.btn_complete_cash).isShown })
        AppRunner.tap(pay.findViewById(R.id.btn_complete_cash))
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))
        assertTrue(AppRunner.waitFor { AppRunner.booking(bookId).getString("status") == "completed" })
        val payment = AppRunner.booking(bookId).getJSONObject("payment")
        assertEquals(10.0, payment.getDouble("fare"), 1e-9)
        assertEquals(2.0, payment.getDouble("otherFees"), 1e-9)
        assertEquals("Parking", payment.getString("otherFeesDetails"))
        assertEquals(13.2, payment.getDouble("total"), 1e-9) // sub-total 12 plus 10% tax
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

    /** A booking as the server sends it: a trip past arrival keeps its status, and a null driver cancel or confirm reads as none. */
    @Test
    fun serverBookingStatusIsNotSetBackToArrived() {
        fun status(json: String) = Book.parse(JsonParser.parseString(json)).status
        val arrived = """"durationInfo": {"arrived": 95}, "time": {"arrived": "2026-12-18T10:00:00.000Z"}"""
        assertEquals(Book.ENGAGED, status("""{"status": "engaged", $arrived}"""))
        assertEquals(Book.COMPLETED, status("""{"status": "completed", "time": {"arrived": "2026-12-18T10:00:00.000Z"}}"""))
        assertEquals(Book.ARRIVED, status("""{"status": "booked", $arrived, "drvCancel": null}"""))
        assertEquals(Book.BOOKED, status("""{"status": "booked", "drvConfirm": null}"""))
    }

    @Test
    fun receiptDetailMailsTheReceipt() {
        val main = AppRunner.signInToMain()
        // the receipt detail as the Report tab's receipt list opens it, with one of carol's completed bookings (that
        // list is not reached here: its entry and its stand-in answer belong to the reports job)
        val ticket = AppRunner.booking("500002").getJSONObject("receipt").toString()
        val receipt = com.google.gson.Gson().fromJson(ticket, unnamed.Receipt::class.java)
        val detail = AppRunner.show(ReceiptDetailActivity::class.java, ReceiptDetailActivity.createIntent(main, receipt))
        val toolbar = detail.findViewById<com.ralvalix.driver.Header>(R.id.header).getToolBar()
        assertTrue(AppRunner.waitFor { toolbar.menu.findItem(R.id.actionMail) != null })
        toolbar.menu.performIdentifierAction(R.id.actionMail, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(dialog.findViewById<View>(R.id.btnSend).isEnabled) // no address yet
        dialog.findViewById<EditText>(R.id.edtMail).setText("minh.tran@example.com")
        AppRunner.tap(dialog.findViewById(R.id.btnSend))
        val sent = detail.getString(R.string.send_receipt_ok, "minh.tran@example.com")
        assertTrue(AppRunner.waitFor { "toast: $sent" in AppRunner.visibleTexts(detail) })
        val mail = org.json.JSONArray(AppRunner.testApi("mails?bookId=500002")).getJSONObject(0)
        assertEquals("minh.tran@example.com", mail.getString("to"))
    }
}
