package com.mivitra.applecabs.driver

import android.app.Activity
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.ralvalix.driver.data.source.NotificationService
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.ralvalix.driver.ui.voip.CallActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import unnamed.VoipManager
import java.util.concurrent.TimeUnit

/**
 * Job 18: VoIP calls with the passenger through the linphone stand-in (stubs/linphone; the test plays the other side).
 * The driver calls from the trip screen; a call announced by push is answered and hung up, or missed.
 */
@RunWith(RobolectricTestRunner::class)
class VoipCallTest {
    private var voip: QUpVoipImpl? = null

    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun stopVoip() {
        voip?.onDestroy()
        RxJavaPlugins.reset()
    }

    /** Creates QUpVoipImpl once the app started it, as the device does (Robolectric only records the start). */
    private fun runVoipService() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(AppRunner.waitFor { generateSequence { application.nextStartedService }.any { it.component?.className == QUpVoipImpl::class.java.name } })
        voip = Robolectric.setupService(QUpVoipImpl::class.java)
        assertTrue(AppRunner.waitFor { VoipManager.isRegistered() })
    }

    /** Waits for [done] while the app's starts of the call screen reach it (each call state starts it again). */
    private fun callScreenShows(done: () -> Boolean) = AppRunner.waitFor { while (AppRunner.nextScreen() != null) Unit; done() }

    private fun View.shown(id: Int) = findViewById<View>(id).isShown

    /** The push announcing a call to the signed-in driver, handed in on Firebase's thread; the call screen it opens waits for the call. */
    private fun incomingCallPush(callId: String): CallActivity {
        val data = JSONObject().put("callId", callId).put("name", "Thu Ho").put("timestamp", System.currentTimeMillis())
        val push = RemoteMessage.Builder("drv-2001@fcm.googleapis.com").addData("action", "incomingCall").addData("data", data.toString()).build()
        val service = Robolectric.setupService(NotificationService::class.java)
        Thread { service.onMessageReceived(push) }.apply { start(); join() }
        val call = AppRunner.awaitScreen() as CallActivity
        assertEquals(call.getString(R.string.connecting), call.findViewById<TextView>(R.id.call_state).text.toString())
        return call
    }

    /** The passenger's call reaches the registered driver; the call screen offers to answer. */
    private fun passengerCalls(call: CallActivity, callId: String): org.linphone.core.Call {
        runVoipService()
        val incoming = VoipManager.currentCore()!!.receiveCall("\"Thu Ho\" <sip:psg-3006@voip.example.com>", callId)
        assertTrue(callScreenShows { call.window.decorView.shown(R.id.answer) })
        assertEquals(call.getString(R.string.voip_is_calling, "Thu Ho"), call.findViewById<TextView>(R.id.call_state).text.toString())
        return incoming
    }

    @Test
    fun driverCallsThePassengerFromTheTripScreen() {
        val trip = AppRunner.acceptForCarol("300017")
        assertTrue(AppRunner.waitFor { trip.findViewById<View>(R.id.btn_call).isShown })
        AppRunner.tap(trip.findViewById(R.id.btn_call))
        assertTrue(AppRunner.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnFreeCall)?.isShown == true })
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnFreeCall))
        val call = AppRunner.awaitScreen() as CallActivity // OutgoingInit, before the call goes out
        assertEquals("Khoa", call.findViewById<TextView>(R.id.tvName).text.toString()) // the passenger's first name
        runVoipService()
        assertTrue(callScreenShows { call.window.decorView.shown(R.id.current_call_timer) }) // Connected
        val placed = VoipManager.currentCore()!!.currentCall!!
        assertEquals("sip:psg-3007@voip.example.com", placed.remoteAddress.asString())
        assertEquals("300017", placed.params.getCustomHeader("bookId"))
        AppRunner.tap(call.findViewById(R.id.terminate_call))
        assertTrue(callScreenShows { call.isFinishing && VoipManager.currentCore()!!.calls.isEmpty() })
    }

    @Test
    fun callAnnouncedByPushIsAnsweredAndHungUp() {
        AppRunner.signInToMain()
        val call = incomingCallPush("call-in-1")
        passengerCalls(call, "call-in-1")
        AppRunner.tap(call.findViewById(R.id.answer))
        assertTrue(callScreenShows { call.window.decorView.shown(R.id.current_call_timer) })
        assertEquals("call-in-1", VoipManager.currentCore()!!.currentCall!!.callLog.callId)
        AppRunner.tap(call.findViewById(R.id.terminate_call))
        assertTrue(callScreenShows { call.isFinishing && VoipManager.currentCore()!!.calls.isEmpty() })
    }

    @Test
    fun callTheDriverDoesNotAnswerEndsAsMissed() {
        AppRunner.signInToMain()
        val call = incomingCallPush("call-in-2")
        val incoming = passengerCalls(call, "call-in-2")
        VoipManager.currentCore()!!.hangUp(incoming)
        assertTrue(callScreenShows { call.isFinishing })
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val missed = shadowOf(notifications).getNotification("direct_tag", 3045982)
        assertNotNull(missed)
        assertEquals(call.getString(R.string.voip_missed_call), missed.extras.getCharSequence("android.text").toString())
    }

    @Test
    fun callScreenGivesUpWhenNoCallArrivesWithin30Seconds() {
        AppRunner.signInToMain()
        val clock = TestScheduler() // the device's clock for the call screen's timeout
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val call = incomingCallPush("call-in-3")
        Thread { clock.advanceTimeBy(30, TimeUnit.SECONDS) }.apply { start(); join() } // the timer fires on its own thread
        assertTrue(AppRunner.waitFor { call.isFinishing })
        assertEquals(call.getString(R.string.voip_error_register), ShadowToast.getTextOfLatestToast())
    }
}
