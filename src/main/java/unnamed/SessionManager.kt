package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory values that live only as long as the signed-in session; DatabaseSource.logout() calls
 * clear() last, after the stored server, fleet and queue state are reset and the database is closed.
 */
object SessionManager {

    private val values = ConcurrentHashMap<String, Any>()

    /** Forgets every value of the ended session. */
    @JvmStatic
    fun clear() {
        values.clear()
    }
}
