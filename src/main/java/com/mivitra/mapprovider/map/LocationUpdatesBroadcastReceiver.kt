package com.mivitra.mapprovider.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.LocationResult

/**
 * Receives the fused location updates that LocationTracker requests with a PendingIntent (action
 * "location.update.action.PROCESS_UPDATES") and republishes each fix as a local broadcast, in the
 * same form as LocationTracker.BroadcastLocationListener, for QUpService to pick up.
 */
class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || intent.action != ACTION_PROCESS_UPDATES) return
        val result = LocationResult.extractResult(intent) ?: return
        val broadcasts = LocalBroadcastManager.getInstance(context)
        for (location in result.locations) {
            val update = Intent("com.ralvalix.apps.broadcast")
            update.putExtra("com.ralvalix.apps.location", location)
            broadcasts.sendBroadcast(update)
        }
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "location.update.action.PROCESS_UPDATES"
    }
}
