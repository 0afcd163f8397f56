package com.mivitra.applecabs.driver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.ralvalix.driver.data.source.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The parts the platform starts: alarms (AlarmReceiver), the install referrer, location updates. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    private val application get() = RuntimeEnvironment.getApplication()

    /** The text (or else the title) of the notifications shown. */
    private fun shownTexts(): List<String> = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
        .map { (it.extras.getCharSequence(Notification.EXTRA_TEXT) ?: it.extras.getCharSequence(Notification.EXTRA_TITLE)).toString() }

    @Test
    fun dailyNotificationAndEachReservationsReminderShow() {
        AppRunner.signInToMain("demoph", "5550104001", "") // erin's fleet has a daily notification at 23:59
        val alarms = shadowOf(application.getSystemService(AlarmManager::class.java))
        fun scheduled(action: String) = alarms.scheduledAlarms.filter { it.operation != null && shadowOf(it.operation).savedIntent.action == action }
        val daily = scheduled("notify").single()
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval)
        alarms.fireAlarm(daily)
        assertTrue(AppRunner.waitFor { "Book off before midnight to close your shift." in shownTexts() })

        // two reservations assigned by push: each keeps its own reminder, 15 minutes (the fleet's driverAppAlert) before pick-up
        val service = Robolectric.setupService(NotificationService::class.java)
        PushMessagesTest.push(service, "assignedJob", PushMessagesTest.reservation("400201", "Tan Dinh Church"))
        PushMessagesTest.push(service, "assignedJob", PushMessagesTest.reservation("400202", "Landmark 81", 3))
        val reminders = scheduled("reminder")
        assertEquals(listOf("400201", "400202"), reminders.map { shadowOf(it.operation).savedIntent.getStringExtra("bookId") }.sorted())
        for (reminder in reminders) {
            val bookId = shadowOf(reminder.operation).savedIntent.getStringExtra("bookId")
            alarms.fireAlarm(reminder)
            assertTrue(AppRunner.waitFor { shownTexts().any { it.startsWith("Reservation #$bookId at ") } })
        }
    }
}
