/*
 * Routes log events either to logcat or to ReportManager reports, depending on the enabled flag.
 * When enabled, log writes the event at logLevel and printLog writes the info on an IO coroutine.
 * Otherwise sendToAnalytics reports it on an IO coroutine.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Logger {
    var enabled = false
    var logLevel = Log.INFO

    @JvmStatic
    fun log(tag: String, event: String, info: Any?) {
        if (enabled) {
            Log.println(logLevel, tag, event)
            printLog(tag, info)
        } else {
            sendToAnalytics(tag, event, info)
        }
    }

    @JvmStatic
    fun setLogging(logLevel: Int, enabled: Boolean) {
        this.logLevel = logLevel
        this.enabled = enabled
    }

    fun logEvent(tag: String, event: String) {
        // When only debugMode is set, log still takes its disabled branch and reports rather than
        // prints.
        if (enabled || ReportManager.debugMode) log(tag, event, null)
    }

    fun sendToAnalytics(tag: String?, event: String?, info: Any?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (info != null) {
                ReportManager.report(event ?: "", info)
            } else {
                // Without info, tag and event are joined with a dash.
                ReportManager.report("$tag-$event", null)
            }
        }
    }

    fun printLog(tag: String?, info: Any?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (info != null) {
                val message = if (info is Throwable) Log.getStackTraceString(info) else info.toString()
                // Prints line by line, splitting lines longer than 4000 characters
                var start = 0
                val n = message.length
                while (start < n) {
                    var nextNewline = message.indexOf('\n', start)
                    if (nextNewline == -1) nextNewline = n
                    do {
                        // A 9000-character line prints as 4000, 4000 and 1000 characters; start++
                        // then skips the newline.
                        val end = minOf(nextNewline, start + 4000)
                        Log.println(logLevel, tag, message.substring(start, end))
                        start = end
                    } while (start < nextNewline)
                    start++
                }
            }
        }
    }
}
