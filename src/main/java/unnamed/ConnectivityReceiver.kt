package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION while a screen is alive and logs whether the
 * device has a connected network, so connection drops show up next to the socket events.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val connected = !noConnectivity && manager?.activeNetworkInfo?.isConnected == true
        Logger.logEvent("ConnectivityReceiver", if (connected) "connected" else "disconnected")
    }
}
