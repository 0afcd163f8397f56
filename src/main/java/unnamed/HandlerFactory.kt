/*
 * Builds Handlers on a given Looper and prefers asynchronous ones, whose messages skip sync
 * barriers. It picks the public factory, a hidden constructor or a plain Handler according to SDK
 * level.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/** Internal class containing utility methods. */
internal object HandlerFactory {

    init {
        // Any failure while building the main-looper dispatcher is swallowed and gives null.
        val handlerForMain: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()
    }

    @SuppressLint("NewApi") // Checking for newer API using reflection.
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // Below Jelly Bean no async path is tried, so callers get ordinary synchronous delivery.
        if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Handler(looper)
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // From API 28 the static createAsync is looked up by reflection, so invoke gets a null
            // receiver.
            val method = Handler::class.java.getDeclaredMethod("createAsync",Looper::class.java)

            return method.invoke(null, looper) as Handler
        }
        try {
            // For API levels from Jelly Bean to 27, the hidden (Looper, Callback, boolean)
            // constructor is tried with async set to true.
            val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            return constructor.newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            return Handler(looper)
        }
    }
}
