package com.mivitra.applecabs.driver

import android.app.Activity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric from its launcher against the backend stand-in and prints each
 * screen it reaches with its visible texts. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppRunner.startBackend()
        AppRunner.prepareDevice()
        var screen: Activity? = AppRunner.show(LauncherActivity::class.java)
        while (screen != null) {
            AppRunner.waitFor(3_000) { false }
            println("screen ${screen.javaClass.simpleName}: ${AppRunner.visibleTexts(screen)}")
            screen = AppRunner.awaitScreen()
        }
    }
}
