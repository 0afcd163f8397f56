package com.mivitra.applecabs.driver

import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LauncherFragment
import unnamed.VersionResponse

/** The launcher's login result codes and the screen each one opens. */
@RunWith(RobolectricTestRunner::class)
class LauncherRoutingTest {
    @Test
    fun eachLoginCodeOpensItsScreen() {
        val expected = mapOf(
            -2 to FleetActivity::class.java, 1 to MainActivity::class.java, 2 to SignInActivity::class.java,
            3 to SignInActivity::class.java, 4 to SignInActivity::class.java, 8 to SignInActivity::class.java,
            9 to SignInActivity::class.java, 11 to SignInActivity::class.java, 18 to SignInActivity::class.java,
            7 to UpdateActivity::class.java
        )
        AppRunner.prepareDevice()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        for ((code, screen) in expected) {
            val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            val fragment = activity.supportFragmentManager.fragments.filterIsInstance<LauncherFragment>().single()
            application.clearNextStartedActivities()
            fragment.handleResponse(code, VersionResponse().apply { returnCode = code; currentRev = "4.6.4700" })
            assertEquals("code $code", screen.name, application.nextStartedActivity?.component?.className)
        }
    }
}
