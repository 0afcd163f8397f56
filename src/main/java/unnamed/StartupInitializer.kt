package unnamed

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.TimeZone
import org.joda.time.DateTimeZone

/**
 * Start-up setup for the Joda-Time dates the screens format: Joda's default zone follows the
 * device's time zone, now and whenever the user changes it.
 */
object StartupInitializer {

    @Volatile
    private var initialized = false

    @JvmStatic
    fun init(app: Application) {
        if (initialized) return
        initialized = true
        applySystemZone()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                applySystemZone()
            }
        }, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))
    }

    private fun applySystemZone() {
        try {
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        } catch (e: IllegalArgumentException) {
            Logger.log("StartupInitializer", "timezone", e)
        }
    }
}
