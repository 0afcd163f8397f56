package com.mivitra.applecabs.driver

import androidx.appcompat.widget.SwitchCompat
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** Job 6: the signed-in driver goes online and offline from the main screen; QUpService uploads the position. */
@RunWith(RobolectricTestRunner::class)
class GoOnlineTest {
    @Before
    fun backend() {
        AppRunner.startBackend()
        AppRunner.prepareDevice(latitude = 10.7801, longitude = 106.6990)
    }

    private fun driver(userId: String) = JSONObject(URL("${AppRunner.BACKEND}/__test__/driver?userId=$userId").readText())

    @Test
    fun switchBooksInThenOffAndPositionReachesBackend() {
        val main = AppRunner.signInToMain()
        val switch = main.findViewById<SwitchCompat>(R.id.switchActive)
        if (switch.isChecked) { // the stand-in keeps a driver online from an earlier test
            AppRunner.tap(switch)
            assertTrue(AppRunner.waitFor { driver("drv-2001").getString("status") == "offline" })
        }
        AppRunner.tap(switch)
        assertTrue(AppRunner.waitFor { driver("drv-2001").getString("status") == "online" })
        assertTrue(switch.isChecked)

        AppRunner.runStartedService()
        // this device's fix, not one an earlier test left on the stand-in
        assertTrue(AppRunner.waitFor {
            val position = driver("drv-2001").optJSONObject("position")
            position != null && Math.abs(position.getDouble("lat") - 10.7801) < 1e-6 && Math.abs(position.getDouble("lng") - 106.6990) < 1e-6
        })

        // the dispatcher books her off while her connection drops: the login on reconnecting brings the status home
        AppRunner.testApi("dispatch_driver?userId=drv-2001&status=offline")
        assertTrue(AppRunner.waitFor { !switch.isChecked })
        AppRunner.tap(switch)
        assertTrue(AppRunner.waitFor { driver("drv-2001").getString("status") == "online" })

        AppRunner.tap(switch)
        assertTrue(AppRunner.waitFor { driver("drv-2001").getString("status") == "offline" })
        assertTrue(!switch.isChecked)
    }
}
