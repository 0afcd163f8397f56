package com.mivitra.applecabs.driver

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.ralvalix.driver.data.source.NotificationService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Push messages: Firebase hands each to NotificationService.onMessageReceived on its own worker thread
 * (Firebase's servers are not rebuilt: the test makes that call). Each action group ends in its notification
 * or screen, and the bus events reach the screens on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    companion object {
        /** Firebase's call of [service] with a message {action, data}, made on a worker thread as Firebase does. */
        fun push(service: NotificationService, action: String, data: String) {
            val message = RemoteMessage.Builder("fleet@fcm.googleapis.com").addData("action", action).addData("data", data).build()
            var failure: Throwable? = null
            Thread { try { service.onMessageReceived(message) } catch (e: Throwable) { failure = e } }.apply { start(); join() }
            failure?.let { throw AssertionError("push $action", it) }
            AppRunner.waitFor(500) { false } // the main thread takes what was handed to it
        }

        /** A reservation in the booking's wire shape, picked up [hours] from now. */
        fun reservation(bookId: String, address: String, hours: Long = 2) = JSONObject().put("bookId", bookId).put("status", "confirmed")
            .put("request", JSONObject().put("pickUpTime", Instant.now().plus(hours, ChronoUnit.HOURS).toString()).put("paymentType", 1)
                .put("pickup", JSONObject().put("address", address).put("geo", JSONArray(listOf(106.70, 10.77))))).toString()
    }

    @Test
    fun eachActionEndsInItsNotificationOrScreen() {
        val main = AppRunner.signInToMain()
        val application = RuntimeEnvironment.getApplication()
        // the driver has the app open
        shadowOf(application.getSystemService(ActivityManager::class.java))
            .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = main.componentName }))
        val service = Robolectric.setupService(NotificationService::class.java)
        val manager = shadowOf(application.getSystemService(NotificationManager::class.java))
        fun shown(text: String): Notification? = manager.allNotifications.lastOrNull {
            (it.extras.getCharSequence(Notification.EXTRA_TEXT) ?: it.extras.getCharSequence(Notification.EXTRA_TITLE))?.startsWith(text) == true
        }
        fun opens(text: String): String? = shadowOf(shown(text)!!.contentIntent).savedIntent.component?.className
        val started = mutableListOf<String?>()
        fun startedScreens(): List<String?> = started.apply { while (true) add(shadowOf(application).nextStartedActivity?.component?.className ?: break) }

        // queue: the dispatcher's offer to join a rank, then the kick-out, over the main screen
        push(service, "enter_queue", """{"queueId":"q-benthanh","name":"Ben Thanh Market rank"}""")
        assertTrue(main.getString(R.string.confirm_join_queue, "Ben Thanh Market rank") in AppRunner.visibleTexts(main))
        push(service, "kickOutQueue", "{}")
        assertTrue(main.getString(R.string.kick_out_queue) in AppRunner.visibleTexts(main))

        // booking: a reservation assigned, canceled by the operator; another assigned and completed by the command center
        push(service, "assignedJob", reservation("400101", "Ben Thanh Market"))
        assertEquals(com.ralvalix.driver.ui.trip_detail.TripDetailActivity::class.java.name, opens("Reservation #400101 at Ben Thanh Market"))
        push(service, "cancel", """{"bookId":"400101","canceller":"cc"}""")
        assertTrue(shown("Booking #400101") != null)
        assertNull(unnamed.DatabaseSource(application).findBookById("400101"))
        assertTrue(com.ralvalix.driver.ui.main.MainActivity::class.java.name in startedScreens())
        push(service, "assignedJob", reservation("400102", "Saigon Opera House"))
        push(service, "complete", """{"ticket":{"bookId":"400102"}}""")
        assertTrue(com.ralvalix.driver.ui.bookings.BooksActivity::class.java.name in startedScreens())

        // inbox, top-up and the fleet's rich notification
        push(service, "newInboxDrv", """{"_id":"inbox-9","contentId":"inbox-9","subject":"Airport zone reopened"}""")
        assertEquals(com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity::class.java.name, opens("Airport zone reopened"))
        push(service, "topupSuccessful", """{"id":"tx-9","status":"success","from":"cc"}""")
        assertEquals(com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity::class.java.name, opens(main.getString(R.string.topup_success_later)))
        push(service, "notify", """{"title":"Weekend bonus","body":"Drive 20 trips this weekend.","deeplink":"applecabssouthd://wallet"}""")
        assertEquals(com.ralvalix.driver.ui.wallets.ListWalletsActivity::class.java.name, opens("Drive 20 trips this weekend."))
    }
}
