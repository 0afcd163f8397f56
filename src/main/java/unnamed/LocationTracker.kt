/*
 * Supplies device location from one of two sources: the Play services fused provider or the
 * platform LocationManager providers. Construction picks the path: with Play services it connects
 * googleApiClient, and onConnected then requests fused updates, which are delivered as broadcasts
 * to LocationUpdatesBroadcastReceiver; without them it registers platform listeners that
 * rebroadcast each fix in-process. The locationSource field records which path was last started,
 * and getLastLocation and stopUpdates read it. A failed fused request or an unresolvable
 * connection failure switches to the platform path, and reset stops and restarts by the same rule.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.mivitra.mapprovider.map.LocationUpdatesBroadcastReceiver

/**
 * Acts as its own connection callback and failure listener for googleApiClient, so the client's
 * connect results decide between fused and platform updates.
 */
class LocationTracker(private val context: Context) :
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    enum class LocationSource {
        GOOGLE,
        LOCAL
    }

    /**
     * Fused updates aim for a fix every 10 s, accept one as often as every 5 s, and skip moves
     * under 5 m; startLocalUpdates asks the platform for the same 10 s and 5 m.
     */
    private val locationRequest = LocationRequest.create()
        .setInterval(10000L)
        .setFastestInterval(5000L)
        .setSmallestDisplacement(5f)
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    private val googleApiClient = GoogleApiClient.Builder(context)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Only requestFusedUpdates and startLocalUpdates change this, and they do so before any
     * updates arrive, so stopUpdates aims at the path that was last started.
     */
    private var locationSource: LocationSource = LocationSource.GOOGLE

    /** The platform listeners startLocalUpdates registered, which stopUpdates removes. */
    private val localListeners = ArrayList<BroadcastLocationListener>()

    /**
     * With Play services nothing is requested here; fused updates begin only once onConnected
     * runs.
     */
    init {
        if (DeviceUtils.isGooglePlayAvailable(context)) {
            googleApiClient.connect()
        } else startLocalUpdates()
    }

    fun getLastLocation(listener: (Location?) -> Unit) {
        // Returns without ever calling listener, but only when both fine and coarse permission are
        // missing.
        if (DeviceUtils.needsPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && DeviceUtils.needsPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return
        }

        when (locationSource) {
            // Success may still carry a null location, and failure is passed on as null, so
            // listener is called once either way.
            LocationSource.GOOGLE -> fusedLocationClient.lastLocation
                    .addOnSuccessListener(LastLocationSuccessListener(listener))
                    .addOnFailureListener(LastLocationFailureListener(listener))
            LocationSource.LOCAL -> {
                // Network location is only queried when no GPS fix is known
                val gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                listener.invoke(gpsLocation ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
            }
        }
    }

    /**
     * Every call builds the same target, action and request code 0, so the PendingIntent made in
     * stopUpdates matches the one registered in requestFusedUpdates and removes those updates.
     */
    fun createPendingIntent(): PendingIntent {
        val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
        intent.action = "location.update.action.PROCESS_UPDATES"
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun requestFusedUpdates() {
        if (DeviceUtils.needsPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && DeviceUtils.needsPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))
            return

        // Set before the request completes, so a stopUpdates call while it is pending still
        // targets fused updates.
        locationSource = LocationSource.GOOGLE

        // Fall back to platform location updates when fused updates fail
        fusedLocationClient.requestLocationUpdates(locationRequest, createPendingIntent())
                .addOnCompleteListener(NoOpCompleteListener)
                .addOnFailureListener { fallbackToLocal(this) }
    }

    /**
     * Does nothing without fine permission. Otherwise it registers one new listener for each
     * enabled provider among GPS, network and passive (getProviders(true)), each kept in
     * localListeners. A second call before stopUpdates adds a second listener per provider.
     */
    @SuppressLint("MissingPermission")
    fun startLocalUpdates() {
        if (DeviceUtils.needsPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) return
        locationSource = LocationSource.LOCAL

        val allProviders = locationManager.getProviders(true)

        if (allProviders.contains(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 5f, localListener(context))

        if (allProviders.contains(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 5f, localListener(context))

        if (allProviders.contains(LocationManager.PASSIVE_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10000L, 5f, localListener(context))
    }

    /**
     * Records the listener before it is registered, so stopUpdates can remove it later.
     */
    private fun localListener(context: Context) = BroadcastLocationListener(context).also { localListeners.add(it) }

    /**
     * Stops only the path named by locationSource; the fused removal's result is ignored.
     */
    fun stopUpdates() {
        when (locationSource) {
            LocationSource.GOOGLE -> fusedLocationClient.removeLocationUpdates(createPendingIntent())
                    .addOnSuccessListener(NoOpSuccessListener)
                    .addOnFailureListener(NoOpFailureListener)
            LocationSource.LOCAL -> {
                localListeners.forEach { locationManager.removeUpdates(it) }
                // Cleared after removal so that the next local start begins with an empty list.
                localListeners.clear()
            }
        }
    }

    /**
     * Stops the running updates and starts them again, for example once location permission has
     * been granted.
     */
    fun reset() {
        // Stops first, so restarting does not add a second set of updates for the current source.
        stopUpdates()
        if (DeviceUtils.isGooglePlayAvailable(context)) {
            // A connected client requests fused updates at once; otherwise connect leads to the
            // request through onConnected.
            if (googleApiClient.isConnected) requestFusedUpdates() else googleApiClient.connect()
        } else startLocalUpdates()
    }

    /**
     * Called from the failure listener in requestFusedUpdates, where this refers to the lambda's
     * receiver context, so the tracker is passed in explicitly.
     */
    private fun fallbackToLocal(tracker: LocationTracker) {
        tracker.startLocalUpdates()
    }

    override fun onConnected(bundle: Bundle?) {
        requestFusedUpdates()
    }

    override fun onConnectionSuspended(cause: Int) {
        // Reconnecting makes onConnected request fused updates again.
        googleApiClient.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // For a user-resolvable error nothing starts here, and no updates run; for any other error
        // the platform path starts.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.errorCode).not()) {
            startLocalUpdates()
        }
    }

    /**
     * Task listeners: the no-op ones discard fused request and removal results, and the
     * LastLocation pair forwards to the getLastLocation callback.
     */
    companion object {
        private object NoOpSuccessListener : OnSuccessListener<Void?> {
            override fun onSuccess(v: Void?) { }
        }

        private object NoOpCompleteListener : OnCompleteListener<Void?> {
            override fun onComplete(it: Task<Void?>) {}
        }

        private object NoOpFailureListener : OnFailureListener {
            override fun onFailure(it: Exception) { }
        }

        private class LastLocationSuccessListener(private val listener: (Location?) -> Unit) : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                listener(location)
            }
        }

        private class LastLocationFailureListener(private val listener: (Location?) -> Unit) : OnFailureListener {
            /**
             * The exception is dropped; the caller only sees a null location.
             */
            override fun onFailure(it: Exception) {
                listener.invoke(null)
            }
        }
    }

    /**
     * Sends each platform fix as a local broadcast carrying the Location as an extra, so receivers
     * in the same process get fixes from whichever provider reported.
     */
    class BroadcastLocationListener(private val context: Context) : LocationListener {
        override fun onLocationChanged(location: Location) {
            val intent = Intent("com.ralvalix.apps.broadcast")
            intent.putExtra("com.ralvalix.apps.location", location)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Status and provider changes are ignored; only fixes are broadcast.
         */
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) { }

        override fun onProviderEnabled(provider: String?) { }

        override fun onProviderDisabled(provider: String?) { }
    }
}
