package com.mivitra.applecabs.driver

import android.app.NotificationManager
import android.location.LocationManager
import android.view.View
import android.widget.CompoundButton
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.util.concurrent.TimeUnit

/** Job 31 (settings: licence plate and shift) and job 34 (location-setting advice from QUpService's notification). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
    }

    @Test
    fun plateRequiredToGoOnlineThenShownWithTheShift() {
        // erin (fleet demoph, phone sign-in, drivers pick their plate) holds no car
        val main = AppRunner.signInToMain("demoph", "5550104001", "")
        val online = main.findViewById<CompoundButton>(R.id.switchActive)
        AppRunner.tap(online)
        val required = "toast: " + main.getString(R.string.license_plate_required)
        assertTrue(AppRunner.waitFor { required in AppRunner.visibleTexts(main) }) // bookIn's code 3
        AppRunner.tap(main.findViewById(R.id.tvSelectCar))
        val picker = AppRunner.awaitScreen() as LicensePlateActivity
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(picker).containsAll(listOf("OPEN-104", "OPEN-105")) })
        fun row(plate: String): View = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvPlates).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<android.widget.TextView>(R.id.tvPlate).text == plate }
        }
        AppRunner.tap(row("OPEN-105"))
        AppRunner.tap(picker.findViewById(R.id.btnSave))
        assertTrue(AppRunner.waitFor { picker.isFinishing })
        assertTrue(AppRunner.visibleTexts(main).contains("OPEN-105")) // the main screen shows the plate set
        assertTrue(URL("${AppRunner.BACKEND}/__test__/driver?userId=drv-4001").readText().contains("\"vehicleIds\":[\"veh-5\"]"))
        AppRunner.tap(online)
        assertTrue(AppRunner.waitFor { online.isChecked })

        AppRunner.tap(main.findViewById(R.id.navMore))
        assertTrue(AppRunner.waitFor { main.findViewById<View>(R.id.imgSetting)?.isShown == true })
        AppRunner.tap(main.findViewById(R.id.imgSetting))
        val settings = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(settings).containsAll(listOf("License plate: OPEN-105", "Shift: Day shift")) })
        AppRunner.tap(settings.findViewById(R.id.tvShift))
        val shift = AppRunner.awaitScreen()!!
        assertTrue(AppRunner.waitFor { AppRunner.visibleTexts(shift).any { "Mon: 07:00 - 15:00" in it && "Fri: 07:00 - 13:00" in it } })
    }

    @Test
    fun lostGpsFixNotificationOpensLocationAdvice() {
        AppRunner.signInToMain()
        val clock = TestScheduler() // the service's one-minute location check runs on this clock
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val application = RuntimeEnvironment.getApplication()
            val locations = shadowOf(application.getSystemService(LocationManager::class.java))
            locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false) // GPS only, and no fix
            locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
            unnamed.AppNotifier.locationNotificationShown = false
            assertTrue(AppRunner.runStartedService())
            AppRunner.waitFor(2_000) { false } // the timers subscribe on an io thread
            clock.advanceTimeBy(1, TimeUnit.MINUTES)
            val manager = shadowOf(application.getSystemService(NotificationManager::class.java))
            val text = application.getString(R.string.update_setting_location)
            var advice: android.app.Notification? = null
            assertTrue(AppRunner.waitFor { advice = manager.allNotifications.firstOrNull { it.extras.getCharSequence("android.text") == text }; advice != null })
            val intent = shadowOf(advice!!.contentIntent).savedIntent
            assertEquals(LocationAdviceActivity::class.java.name, intent.component?.className)
            AppRunner.show(LocationAdviceActivity::class.java, intent)
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
