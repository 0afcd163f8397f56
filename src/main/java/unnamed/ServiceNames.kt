package unnamed

import java.util.Locale

/**
 * Tab label of a server.json service key. The label is lowercased again for every lookup
 * (findServiceIndex, onServiceSelected, VoipManager), so only the case changes here.
 */
object ServiceNames {
    fun displayName(key: String): String = key.uppercase(Locale.US)
}
