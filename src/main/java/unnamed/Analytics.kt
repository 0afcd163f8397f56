package unnamed

import android.content.Context

/**
 * The app's event tracking ("Android - Login", "Android - Receive booking", ...). Events go through
 * Logger, which queues them as reports for the report server.
 */
class Analytics private constructor() {

    fun logEvent(name: String) {
        Logger.log("Analytics", name, null)
    }

    fun trackEvent(name: String) {
        logEvent(name)
    }

    companion object {
        @Volatile
        private var instance: Analytics? = null

        @JvmStatic
        fun init(context: Context) {
            getInstance(context)
        }

        /** One tracker for the process; the context is accepted as the callers pass it. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): Analytics {
            return instance ?: Analytics().also { instance = it }
        }
    }
}
