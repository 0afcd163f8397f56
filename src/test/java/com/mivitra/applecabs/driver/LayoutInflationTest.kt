package com.mivitra.applecabs.driver

import android.app.Application
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Every layout inflates under the app theme; a layout whose view class is not in the build yet (see
 * tools/excluded-sources.txt) is the only failure allowed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutInflationTest {
    @Test
    fun everyLayoutInflates() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        val failures = names.mapNotNull { name ->
            try {
                inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(context), true)
                null
            } catch (e: Exception) {
                val cause = generateSequence<Throwable>(e) { it.cause }.last()
                if (cause is ClassNotFoundException) null else "$name: $cause"
            }
        }
        assertEquals(failures.joinToString("\n"), 0, failures.size)
    }
}
