package com.mivitra.applecabs.driver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.os.Bundle
import android.widget.TextView
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.ralvalix.driver.data.source.NotificationService
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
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

    private fun logOut(main: android.app.Activity) {
        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<android.view.View>(R.id.ctlProfile)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.ctlProfile))
        shadowOf(AppRunner.awaitScreen()!!).clickMenuItem(R.id.actionLogOut)
        assertEquals(SignInActivity::class.java, AppRunner.awaitScreen()?.javaClass)
    }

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

    /** Google Play's install-referrer service (not served): a plain stand-in that answers [referrer] as Play does. */
    private fun playStoreAnswers(referrer: String) {
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packages = shadowOf(application.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = service.packageName; versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = service.packageName }
        })
        val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service)
        packages.addResolveInfoForIntent(bind, ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = service.packageName; name = service.className } })
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        })
    }

    @Test
    fun referralLinkSignsInOnceOnly() {
        val token = "invite-erin-4001-spring" // erin's referral link
        // the Play Store's install broadcast; this device's Play Store has no referrer service
        application.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(application.packageName).putExtra("referrer", token))
        AppRunner.show(com.ralvalix.driver.ui.launcher.LauncherActivity::class.java)
        val fleetScreen = AppRunner.awaitScreen()!!
        fleetScreen.findViewById<TextView>(R.id.edtFleetCode).text = "demoph"
        AppRunner.tap(fleetScreen.findViewById(R.id.btnFleetNext))
        assertEquals(SignInActivity::class.java, AppRunner.awaitScreen()?.javaClass)
        val main = AppRunner.awaitScreen() // signed in with the link, no phone typed
        assertEquals(MainActivity::class.java, main?.javaClass)
        assertEquals("Erin", unnamed.DatabaseSource(application).driverInfo?.firstName)

        // after log out the sign-in screen asks Play's referrer service, which gives the same link: not used again
        playStoreAnswers(token)
        logOut(main!!)
        assertNull(AppRunner.awaitScreen(5_000))
    }

    @Test
    fun loggingOutStopsTheLocationUpdates() {
        val main = AppRunner.signInToMain()
        val locations = shadowOf(application.getSystemService(LocationManager::class.java))
        assertTrue(locations.locationUpdateListeners.isNotEmpty()) // QUpService's platform updates (no Play services)
        logOut(main)
        assertTrue(AppRunner.destroyStoppedService())
        assertEquals(emptyList<Any>(), locations.locationUpdateListeners)
    }
}
