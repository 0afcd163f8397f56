package com.mivitra.applecabs.driver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvalix.driver.ui.bookings.BooksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 12 and 15: proof of delivery. A delivery booking's goods are collected with a photo (the camera, then the crop
 * screen) and delivered with the recipient's signature; each is uploaded and goes out with collect / deliver. The trip
 * screen goes on at the recipient, whose payment completes the delivery (delivery_complete). On a 411 x 891 dp phone, with
 * text measured as the device does, the trip screen's stops and the payment's fee rows have room.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryProofTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    private fun delivery() = AppRunner.booking("300009")

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Plays the camera app: writes a picture where the app asked for it and answers RESULT_OK. */
    private fun takePicture(trip: Activity) {
        val capture = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        trip.contentResolver.openOutputStream(output)!!.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(trip).receiveResult(capture, Activity.RESULT_OK, null)
    }

    /** Signs on the signature pad with one stroke. */
    private fun sign(pad: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 80f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
        }
    }

    /** Waits for the upload and the re-read booking, which reopens the trip screen, and returns it. */
    private fun reopenedTrip(): Activity {
        val trip = AppRunner.awaitScreen()!!
        assertEquals(BooksActivity::class.java, trip.javaClass)
        return trip
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    fun goodsAreCollectedWithAPhotoAndDeliveredWithASignature() {
        var trip = AppRunner.acceptForCarol("300009")
        val button = { trip.findViewById<TextView>(R.id.btn_arrived) }
        assertTrue(AppRunner.waitFor { button()?.isShown == true && button().text == text(R.string.arrived_waiting) })
        AppRunner.tap(button())
        assertTrue(AppRunner.waitFor { delivery().getString("status") == "arrived" && button().text == text(R.string.collect_goods) })
        // collecting asks for a photo of the goods: the camera (the driver allowed it), then the crop screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        AppRunner.tap(button())
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.imvTakePhoto))
        takePicture(trip)
        val crop = AppRunner.awaitScreen()!!
        shadowOf(crop).clickMenuItem(R.id.actionDone)
        assertTrue(AppRunner.waitFor { crop.isFinishing })
        AppRunner.returnResult(crop, trip)
        trip = reopenedTrip()
        val photo = delivery().getJSONArray("uploads").getString(0)
        AppRunner.tap(button())
        assertTrue(AppRunner.waitFor { delivery().getString("status") == "delivering" })
        assertEquals(photo, delivery().getJSONObject("deliveryInfo").getJSONObject("pickup").getJSONArray("photos").getString(0))
        val recipient = { delivery().getJSONObject("deliveryInfo").getJSONArray("recipients").getJSONObject(0) }
        // the trip screen goes on at the recipient: arrived there
        trip = reopenedTrip()
        assertTrue(AppRunner.waitFor { button()?.isShown == true })
        val stops = trip.findViewById<ViewGroup>(R.id.viewPersonalInfo) // the pickup's and the recipient's, one below the other
        assertTrue(AppRunner.waitFor { stops.childCount == 2 })
        (0 until 2).forEach { AppRunner.assertRoom(stops.getChildAt(it), R.id.imvMarker, R.id.tvName, R.id.tvAddress, R.id.imvCall) }
        AppRunner.tap(button())
        assertTrue(AppRunner.waitFor { recipient().getString("status") == "arrived" })
        trip = reopenedTrip()
        assertTrue(AppRunner.waitFor { button()?.isShown == true })
        AppRunner.tap(button())
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.imvSignature))
        val signature = AppRunner.awaitScreen()!!
        sign(signature.findViewById(R.id.signatureView))
        signature.findViewById<com.ralvalix.driver.Header>(R.id.header).getToolBar().menu.performIdentifierAction(R.id.actionDone, 0)
        AppRunner.returnResult(signature, trip)
        trip = reopenedTrip()
        AppRunner.tap(button())
        assertTrue(AppRunner.waitFor { recipient().getString("status") == "delivered" })
        assertEquals(delivery().getJSONArray("uploads").getString(1), recipient().getJSONArray("photos").getString(0))
        // the delivered recipient's payment completes the delivery
        val payment = reopenedTrip()
        assertTrue(AppRunner.waitFor { payment.findViewById<View>(R.id.tvPaymentCompleted)?.isShown == true })
        AppRunner.assertRoom(payment.window.decorView, R.id.tvTax, R.id.tvTechFee, R.id.tvTip, R.id.tvTollFee)
        AppRunner.tap(payment.findViewById(R.id.tvPaymentCompleted))
        assertTrue(AppRunner.waitFor { delivery().getString("status") == "completed" })
        assertEquals("completed", recipient().getString("status"))
        val done = AppRunner.awaitScreen()!!
        assertTrue(text(R.string.book_completed) in AppRunner.visibleTexts(done))
        assertEquals(com.ralvalix.driver.ui.main.MainActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }
}
