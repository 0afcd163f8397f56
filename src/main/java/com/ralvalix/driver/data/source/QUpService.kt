/*
 * Runs as a sticky foreground service that takes locations from a local broadcast, drops mock or
 * not-better fixes, publishes the rest on the Otto bus and to LocationHelper, and sends them to
 * the repository with the ids of matching bookings. When a cached profile exists, onStartCommand
 * starts three Rx timers: a 10-second poll that publishes and sends, a 20–30 minute track upload,
 * and a one-minute check that acts only in location mode 3. Wifi and wake locks are held only
 * while no component is bound: onUnbind acquires them, and onBind, onTaskRemoved and onDestroy
 * release them. Removing the task sets a flag so that onDestroy ends the whole process.
 */
package com.ralvalix.driver.data.source

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mivitra.applecabs.driver.R
import com.mivitra.mapprovider.utils.LocationUtils
import com.squareup.otto.Bus
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import dagger.android.AndroidInjection
import unnamed.AppNotifier
import unnamed.ChinaPolygonUtils
import unnamed.DataRepository
import unnamed.DeviceInfo
import unnamed.ConnectionEvent
import unnamed.LocationHelper
import unnamed.LocationTracker
import unnamed.Logger
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlin.random.Random
import io.reactivex.disposables.CompositeDisposable
import androidx.core.app.NotificationCompat
import unnamed.launchRequest
import unnamed.networkBoundResource2
import unnamed.uploadPayload
import unnamed.fetchAccounts
import unnamed.sendLocationArray
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope

class QUpService : Service() {

    companion object

    /**
     * The three injected fields are usable only after AndroidInjection.inject in onCreate, so no
     * other method may run before it.
     */
    @Inject lateinit var repository: DataRepository
    @Inject lateinit var bus: Bus
    @Inject lateinit var notification: AppNotifier

    /**
     * Guards against injecting the same instance twice.
     */
    private var initialized = false
    /**
     * Set only by onTaskRemoved and read by onDestroy to decide whether to call System.exit.
     */
    private var exitOnDestroy = false
    /**
     * Stays null until the first accepted location, which makes that first location always report
     * its zone to LocationHelper.
     */
    private var inZone: Boolean? = null
    private lateinit var mLocationProvider: LocationTracker
    /**
     * Baseline for isBetterLocation. Only onLocationChanged updates it; locations from
     * requestLocation callers are published but never stored here.
     */
    private var lastLocation: Location? = null
    private var trackTimer: Disposable? = null
    private var locationTimer: Disposable? = null
    private var gpsPollTimer: Disposable? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Stops each onStartCommand from calling startForeground again; stopForegroundNotification
     * resets it.
     */
    private var foregroundActive = false
    /**
     * True while a track upload is in flight, so overlapping sendTrack calls return early. The
     * upload callbacks clear it.
     */
    private var trackSent = false

    private val binder = LocalBinder()
    private val disposables = CompositeDisposable()
    private val locationReceiver = LocationReceiver()

    /**
     * Updates signal strength and location mode info, posts the location on the bus
     * and refreshes the location notification.
     */
    private fun publishLocation(location: Location) {
        // Accuracy is in metres: 120 gives POOR, 75 gives WEAK, 49.9 gives STRONG.
        DeviceInfo.signalStrength = when {
            location.accuracy >= 100 -> DeviceInfo.SignalStrength.POOR
            location.accuracy >= 50 -> DeviceInfo.SignalStrength.WEAK
            else -> DeviceInfo.SignalStrength.STRONG
        }
        // Any mode value other than 1, 2 or 3 maps to NO.
        DeviceInfo.locationMode = when (LocationUtils.locationMode(this)) {
            1 -> DeviceInfo.LocationMode.GPS_NETWORK
            2 -> DeviceInfo.LocationMode.NETWORK_ONLY
            3 -> DeviceInfo.LocationMode.GPS_ONLY
            else -> DeviceInfo.LocationMode.NO
        }
        bus.post(location)
        // Passes 1 after a location is published. LocationTimerTick passes 0 when no location is
        // available.
        notification.showLocationSettingNotification(1)
    }

    private fun acquireLocks() {
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The current time in the tag gives each acquired lock a distinct tag.
        val workingWifiLock = wifi.createWifiLock(
                WifiManager.WIFI_MODE_FULL, "DriverApp::WifiLock::" + System
                .currentTimeMillis())
        workingWifiLock.acquire()
        wifiLock = workingWifiLock

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val workingWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "DriverApp::WakeLock::" + System.currentTimeMillis())
        // With reference counting off, a single release frees the lock however many times it was
        // acquired.
        workingWakeLock.setReferenceCounted(false)
        // The timeout is 28,800,000 ms, so the system drops the wake lock after 8 hours even if
        // releaseLocks never runs.
        workingWakeLock.acquire(8 * 60 * 60 * 1000L /* 8 hours */)
        wakeLock = workingWakeLock
    }

    /**
     * Answers asynchronously through the provider's last-location callback, using the same filters
     * as onLocationChanged. The difference is that a fix that is not better yields the stored
     * lastLocation instead of nothing. A mock fix yields null only while retryDelay is 0.
     */
    fun requestLocation(listener: (Location?) -> Unit) {
        mLocationProvider.getLastLocation {
            when {
                it == null -> listener(null)
                it.isFromMockProvider && repository.retryDelay == 0 -> {
                    // the location comes from a mock provider
                    listener(null)
                    bus.post(ConnectionEvent("location", -1))
                }
                !LocationUtils.isBetterLocation(it, lastLocation) -> listener(lastLocation)
                else -> listener(it)
            }
        }
    }

    private fun createNotification(): Notification {
        val message = getString(R.string.app_using_location, getString(R.string.app_name))
        // The channel id must match the one created in onCreate, or the notification has no
        // channel on Android O and later.
        val builder = NotificationCompat.Builder(this, "8959869")
        builder.setContentText(message)
        builder.setOngoing(true)
        // -1 is NotificationCompat.PRIORITY_LOW, which keeps the ongoing notification unobtrusive.
        builder.setPriority(-1)
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setTicker(message)
        builder.setContentIntent(PendingIntent.getActivity(this, 0, Intent(), 0))
        builder.setWhen(System.currentTimeMillis())
        return builder.build()
    }

    private fun syncRepository() {
        // Clears the remote cache only when notifications are enabled. Called from onStartCommand.
        if (!repository.isNotificationsEnabled) return
        repository.clearRemoteCache()
    }

    /**
     * Builds one text record per location, for example "lat,lng| Age t| Accuracy a| Provider p|
     * Altitude h; ", and hands it to Logger. A null or empty list gives an empty gps field. Any
     * exception is printed, never thrown.
     */
    private fun logGpsTrack(locations: List<Location>?) {
        try {
            val echo = "GPS Tracking : " + SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale
                    .US).format(Date())
            val sb = StringBuilder()
            if (locations != null && locations.isNotEmpty()) {
                for (l in locations) {
                    sb.append(l.latitude).append(",").append(l.longitude)
                            .append("| Age ").append(l.time)
                            .append("| Accuracy ").append(l.accuracy)
                            .append("| Provider ").append(l.provider)
                            .append("| Altitude ").append(l.altitude).append("; ")
                }
            }
            val detail = JSONObject()
            try {
                detail.put("reversion", 42209)
                detail.put("ws", echo)
                detail.put("gps", sb)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            Logger.log("QUpService", "TrackGPS", detail)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point for broadcast locations. Rejected fixes change no state, so they neither restart
     * the location timer nor reach the repository.
     */
    private fun onLocationChanged(location: Location?) {
        if (location == null) return
        // While retryDelay is 0, a mock fix only raises ConnectionEvent("location", -1) and is
        // otherwise ignored.
        if (location.isFromMockProvider && repository.retryDelay == 0) {
            // the location comes from a mock provider
            bus.post(ConnectionEvent("location", -1))
            return
        }
        // A fix that is not better than lastLocation returns here, before publishing, so the
        // one-minute timer keeps running from the last accepted fix.
        if (!LocationUtils.isBetterLocation(location, lastLocation)) return
        // Publish the new location
        publishLocation(location)
        // Restart the location check timer
        restartLocationTimer()
        // Store latest location.
        lastLocation = location
        // Ids of the bookings the location is sent for
        val fixedData = ArrayList<String>()
        // Save location along with active bookings
        val books = repository.books
        // For each booking: statuses 4, 15 and 14 update its location, status 3 saves an address,
        // and any of 3, 17, 4, 15 or 14 adds its id for sending. With bookings in status 3 and 17,
        // the first gets saveAddress, both ids are sent, and updateLocation is never called.
        if (!books.isEmpty()) {
            books.forEach {
                if (it.status in arrayOf(4, 15, 14)) {
                    repository.updateLocation(location, it.bookId)
                }
                if (it.status == 3) {
                    repository.saveAddress(location, it.bookId)
                }
                if (it.status in arrayOf(3, 17, 4, 15, 14)) {
                    // Throws if a booking with a matching status has a null bookId.
                    fixedData.add(it.bookId!!)
                }
            }
        }
        // Stores the bare location only when errorCount is exactly 1 and there are no bookings.
        if (repository.errorCount == 1 && books.isEmpty()) {
            repository.saveLocation(location)
        }

        // May dispose the poll timer if the network is down.
        sendLocation(location, fixedData)
        // Check if we entered/left China
        val issue = ChinaPolygonUtils.isInChina(this, LatLng(location.latitude, location
                .longitude))
        // Calls setInChina only on the first fix or when the zone result changes, not on every
        // location.
        if (inZone == null || inZone != issue) {
            inZone = issue
            LocationHelper.getInstance(this).setInChina(issue)
        }
        // Publish to subscribers
        LocationHelper.getInstance(this).updateLocation(location)
    }

    /**
     * A component is bound, so the locks held for the unbound state are released.
     */
    override fun onBind(intent: Intent): IBinder {
        releaseLocks()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // The flag keeps injection to a single call per instance.
        if (!initialized) {
            AndroidInjection.inject(this)
            initialized = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "Notification"
            val description = "Driver notification"
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Creates the channel id used by createNotification, with high importance.
            val mChannel = NotificationChannel("8959869", name, importance)
            mChannel.description = description
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            mChannel.enableLights(true)
            mChannel.setShowBadge(true)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(mChannel)
        }
        // Register on the event bus
        bus.register(this)
        // Listen to app location updates
        registerLocationReceiver(locationReceiver, IntentFilter("com.ralvalix.apps.broadcast"))
        // Initialize location provider
        mLocationProvider = LocationTracker(this)
    }

    /**
     * locationTimer lives in the composite, so disposables.dispose covers it. The poll and track
     * timers are not in the composite and are disposed one by one.
     */
    override fun onDestroy() {
        repository.resetRemote()
        mLocationProvider.stopUpdates()
        bus.unregister(this)
        // Remove all observables
        disposables.dispose()
        gpsPollTimer?.dispose()
        trackTimer?.dispose()
        releaseLocks()
        unregisterLocationReceiver(locationReceiver)
        // Set by onTaskRemoved. System.exit ends the process here, so super.onDestroy below is not
        // reached in that case.
        if (exitOnDestroy) {
            // The task was removed, so end the whole process
            System.runFinalization()
            System.exit(0)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Avoid duplicate foreground notifications
        if (!foregroundActive) startForegroundNotification()
        // On a sticky restart the intent is null, which reads as false.
        val userRequested = intent?.getBooleanExtra("startByUser", false) ?: false
        val existingProfile = repository.cache
        // Without a cached profile, the only step taken is starting the foreground notification.
        if (existingProfile != null) {
            if (userRequested) {
                // A versionCode of 1 becomes the boolean argument, and verifyCode "1" is added
                // before syncing.
                val params = existingProfile.getUserLogin(repository.versionCode == 1, this)
                params.put("verifyCode", "1")
                repository.syncQueries(params, null)
            }
            syncRepository()
            // Disposes any previous poll so repeated start commands never stack pollers.
            if (gpsPollTimer != null) {
                if (!gpsPollTimer!!.isDisposed) gpsPollTimer!!.dispose()
            }
            // First tick after 10 ms, then every 10,000 ms. Errors go to TimerErrorIgnorer, which
            // ends the poll silently.
            gpsPollTimer = Observable.interval(10L, 10000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Long> { pollLocation() }, TimerErrorIgnorer.instance)
            // Also uploads the track at once.
            restartTrackTimer()
            restartLocationTimer()
            // The VoIP service is started on every start command that finds a profile.
            QUpVoipImpl.startVoIPService(this, repository.localDataSource)
        }
        // Let the system restart the service after it was killed
        return Service.START_STICKY
    }

    /**
     * stopSelf leads to onDestroy, which then ends the process because exitOnDestroy is true.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // End the process when the service is destroyed
        exitOnDestroy = true
        releaseLocks()
        // Shut down foreground service and stop self
        stopForegroundNotification()
        stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        super.onUnbind(intent)
        // No component is bound any more, so hold the locks
        acquireLocks()
        // Returning false means no onRebind callback is requested.
        return false
    }

    /**
     * Runs each minute, but only in location mode 3 with network available. Unlike pollLocation,
     * it publishes the fix without sending it to remote.
     */
    private inner class LocationTimerTick : Consumer<Long> {

        override fun accept(aLong: Long?) {
            // Only with GPS-only location mode
            if (LocationUtils.locationMode(this@QUpService) != 3)
                return
            if (!repository.isNetworkAvailable) return
            requestLocation {
                if (it != null) {
                    publishLocation(it)
                } else {
                    // No location available right now
                    DeviceInfo.signalStrength = DeviceInfo.SignalStrength.NO
                    notification.showLocationSettingNotification(0)
                }
            }
        }
    }

    /**
     * Publishes the current location and sends it to remote.
     */
    private fun pollLocation() = requestLocation {
        // Runs every 10 seconds from gpsPollTimer. A null result is ignored, and the fix is not
        // stored in lastLocation.
        if (it != null) {
            publishLocation(it)
            sendLocation(it)
        }
    }

    /**
     * When isRemoteAvailable, sends an array such as [12.5, 77.6, "b1"] to sendLocationArray.
     * Otherwise sends a map {bookId: [...], geo: [lat, lng]} to fetchAccounts. Each request is
     * launched on a new IO coroutine scope and not awaited.
     */
    fun sendLocation(location: Location, bookIds: ArrayList<String> = ArrayList()) {
        // Without network, the poll timer is disposed and only restarted by a later
        // onStartCommand. This holds even when pollLocation itself is the caller.
        if (!repository.isNetworkAvailable) {
            // Stop polling while unavailable
            if (gpsPollTimer != null) {
                if (!gpsPollTimer!!.isDisposed) gpsPollTimer!!.dispose()
            }
            return
        }
        val useArray = repository.isRemoteAvailable
        if (useArray) {
            val queries = JSONArray()
            queries.put(location.latitude)
            queries.put(location.longitude)
            for (bookId in bookIds) {
                queries.put(bookId)
            }
            launchRequest(CoroutineScope(Dispatchers.IO), { repository.sendLocationArray(queries) })
        }
        // Exactly one of the two branches runs, because useArray is read once.
        if (!useArray) {
            val queries2 = HashMap<String, Any>()
            val geo = ArrayList<Double>()
            geo.add(location.latitude)
            geo.add(location.longitude)
            queries2["bookId"] = bookIds
            queries2["geo"] = geo
            launchRequest(CoroutineScope(Dispatchers.IO), { repository.fetchAccounts(queries2) })
        }
    }

    /**
     * This function will collect and upload in-memory track entries to remote
     */
    private fun sendTrack() {
        // Skip while an upload is in progress
        if (trackSent) return
        // Fetch track entries
        val vehicleDetails = repository.vehicleDetails
        // The track map is keyed by epoch milliseconds. Each entry becomes {"datetime":
        // "yyyy-MM-dd HH:mm:ss", "distance": {...}}, where only "available" carries the stored
        // value and the other four fields are 0.0.
        val distances = vehicleDetails.track
        // Null or empty returns before trackSent is set, so no flag is left stuck.
        if (distances == null || distances.isEmpty()) return
        val entries = JsonArray()
        val timestamps = distances.keys
        // Formats in the device's default time zone.
        val sqlFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        for (timestamp in timestamps) {
            val distance = JsonObject()
            // A null value for a key is sent as 0.0.
            distance.addProperty("available", distances[timestamp] ?: 0.0)
            distance.addProperty("otw", 0.0)
            distance.addProperty("pob", 0.0)
            distance.addProperty("waiting", 0.0)
            distance.addProperty("dropOff", 0.0)
            // Add entry containing distance and timestamp
            val entry = JsonObject()
            entry.addProperty("datetime", sqlFormatter.format(Date(timestamp)))
            entry.add("distance", distance)
            // Add entry to array
            entries.add(entry)
        }
        // Build actual payload
        val payload = JsonObject()
        // The payload is {"data": [...]}. trackSent is set just before the request starts.
        payload.add("data", entries)
        // mark this method as working in progress
        trackSent = true
        // Report track entries to remote
        networkBoundResource2(CoroutineScope(Dispatchers.IO), { repository.uploadPayload(payload) }, {
            // reset current state
            trackSent = false
            // Log GPS track to remote
            logGpsTrack(vehicleDetails.locations)
        }, {
            // saveTripPrices receives the same map the payload was built from. Two of the
            // callbacks clear trackSent, so a later sendTrack can proceed after either one.
            repository.saveTripPrices(distances)
        }, {
            trackSent = false
        })
    }

    /**
     * Restarts the track timer with a random delay of 20 to 30 minutes
     * and uploads the track entries now.
     */
    private fun restartTrackTimer() {
        // Cancel previous timer
        if (trackTimer?.isDisposed == false) trackTimer?.dispose()
        // Start new timer
        trackTimer = Observable.timer(Random.nextLong(20L, 30L), TimeUnit.MINUTES).subscribeOn(Schedulers.io())
                .subscribe(Consumer<Long> { restartTrackTimer() }, TrackErrorIgnorer.instance)
        // Try uploading track now
        sendTrack()
    }

    private fun startForegroundNotification() {
        // Uses the notification built on the channel from onCreate.
        startForeground(12345678, createNotification())
        foregroundActive = true
    }

    /**
     * Public so a bound client can call it through LocalBinder. It resets the provider and pushes
     * the next one-minute check a full minute ahead.
     */
    fun startLocationUpdates() {
        mLocationProvider.reset()
        // Restart entire location timer
        restartLocationTimer()
    }

    /**
     * Restarts the location check timer, which fires every minute.
     */
    private fun restartLocationTimer() {
        // kill previous observable
        if (locationTimer != null) {
            // Also removed from the composite, so disposed timers do not pile up in it across
            // restarts.
            if (!locationTimer!!.isDisposed) locationTimer!!.dispose()
            disposables.remove(locationTimer!!)
        }
        // Create new observable
        val timer = Observable.interval(1L, 1L, TimeUnit.MINUTES).subscribeOn(Schedulers.io())
                .subscribe(LocationTimerTick(), LocationErrorLogger.instance)
        // Keeping the timer in the composite lets onDestroy dispose it.
        disposables.add(timer)
        locationTimer = timer
    }

    private fun stopForegroundNotification() {
        // STOP_FOREGROUND_REMOVE exists only from API 24; older versions use the boolean form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Nougat and above, notification will be removed from device
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            // Leave foreground state and remove the notification
            stopForeground(true)
        }
        // Reset so the next onStartCommand enters the foreground again.
        foregroundActive = false
    }

    private fun releaseLocks() {
        // Release wifi lock
        try {
            // Each lock has its own try, so a failure on one still lets the other be released.
            // Nulling makes a second call a no-op.
            if (null != wifiLock && wifiLock!!.isHeld) wifiLock!!.release()
            wifiLock = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Release wake lock
        try {
            if (null != wakeLock && wakeLock!!.isHeld) wakeLock!!.release()
            wakeLock = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun registerLocationReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, filter)
    }

    private fun unregisterLocationReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
    }

    /**
     * Receives location updates broadcast by the app.
     */
    private inner class LocationReceiver : BroadcastReceiver() {

        /**
         * A missing extra gives null, which onLocationChanged ignores.
         */
        override fun onReceive(context: Context, intent: Intent) = onLocationChanged(
            intent.getParcelableExtra<Location>("com.ralvalix.apps.location"))
    }

    /**
     * Inner binder to support two way calls between us and the activity
     */
    inner class LocalBinder : Binder() {

        /**
         * Returns the outer service, so a bound client can call requestLocation, sendLocation or
         * startLocationUpdates directly.
         */
        val service: QUpService
            get() = this@QUpService
    }

    /**
     * Ignores errors of the location poll timer.
     */
    private class TimerErrorIgnorer private constructor() : Consumer<Throwable> {

        /**
         * Supplying an error consumer keeps the error away from RxJavaPlugins, but the errored
         * interval still ends, so polling stops until the next onStartCommand.
         */
        override fun accept(thw: Throwable?) {}

        companion object {
            val instance = TimerErrorIgnorer()
        }
    }

    /**
     * Ignores errors of the track timer.
     */
    private class TrackErrorIgnorer private constructor() : Consumer<Throwable> {

        /**
         * After an error the timer chain ends and is not rescheduled until restartTrackTimer runs
         * again.
         */
        override fun accept(thw: Throwable?) {}

        companion object {

            val instance = TrackErrorIgnorer()
        }
    }

    /**
     * PRINT EXCEPTION ONLY. This will NOT display a toast
     */
    private class LocationErrorLogger : Consumer<Throwable> {

        /**
         * The errored interval ends; it restarts with the next accepted location or the next
         * startLocationUpdates call.
         */
        override fun accept(thw: Throwable?) = thw!!.printStackTrace()

        companion object {
            val instance = LocationErrorLogger()
        }
    }
}
