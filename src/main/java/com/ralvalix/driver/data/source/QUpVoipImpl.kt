/*
 * Runs a background service that owns the VoIP engine, with static helpers to start it, register
 * the driver's account and place calls. onCreate injects dependencies and builds a VoipConfig from
 * the session's voip settings, or null when there are none. It then creates a VoipManager whose
 * state callback opens CallActivity on each call state change and clears the call notification
 * when a call ends. In the companion, checkAndCall starts the service through startVoIPService,
 * then polls every 100 ms until the core exists before placing the call. Meanwhile,
 * startVoIPService polls for the manager and then registers or clears the account, and the shared
 * jobs let a failed service start cancel both waits.
 */
package com.ralvalix.driver.data.source

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.ralvalix.driver.ui.voip.CallActivity
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.linphone.core.Call
import dagger.android.AndroidInjection
import unnamed.AppNotifier
import unnamed.AppRepository
import unnamed.DataRepository
import unnamed.DeviceInfo
import unnamed.DeviceUtils
import unnamed.Logger
import unnamed.VoipConfig
import unnamed.VoipManager

/**
 * Service for VoIP purposes
 */
class QUpVoipImpl : Service() {

    /**
     * Both injected fields are set in onCreate and must not be read before it.
     */
    @Inject
    lateinit var notification: AppNotifier

    @Inject
    lateinit var repository: DataRepository

    private lateinit var voiceIPService: VoipManager

    /**
     * Guards injection so it happens once per instance.
     */
    private var started = false

    override fun onCreate() {
        super.onCreate()
        if (!started) {
            AndroidInjection.inject(this)
            started = true
        }
        val userAgent = getString(R.string.app_name) + " - Android: " + DeviceInfo.versionName
        val setting = repository.getSessionData()?.voip
        // Without session voip settings, the manager receives a null config.
        val conf = if (setting != null) {
            VoipConfig(
                setting.enableIPv6,
                setting.enableStun,
                setting.enableTurn,
                setting.enableICE,
                setting.enableTLS,
                setting.stunServer,
                setting.turnUser,
                setting.turnPassword
            )
        } else {
            null
        }
        // Kept for onDestroy, which destroys it; since it is lateinit, onDestroy relies on
        // onCreate having run.
        this.voiceIPService = VoipManager(
            applicationContext,
            userAgent,
            { state, call ->
                if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
                    if (state == Call.State.Released) {
                        val callLog = call?.callLog
                        if (callLog?.status == Call.Status.Missed) {
                            this.notification.showMissedCallNotification()
                        }
                    }
                    this.notification.cancelCallNotification()
                }
                // Runs for every state, finishing ones included, so CallActivity receives each new
                // state in its "callState" extra.
                val intent = Intent(this, CallActivity::class.java)
                // NEW_TASK is required because the activity is started from a service rather than
                // from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("callState", state)
                this.startActivity(intent)
            },
            {
                Logger.log("QUpVoipImpl", "voip", it)
            },
            conf
        )
    }

    override fun onDestroy() {
        this.voiceIPService.destroy()
        super.onDestroy()
    }

    /**
     * When the app is closed, terminate all calls and cancel the call notification.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Goes through the static core instead of voiceIPService, and the ?. skips termination
        // when no core exists.
        VoipManager.currentCore()?.terminateAllCalls()
        this.notification.cancelCallNotification()
        // stopSelf leads to onDestroy, which destroys the manager.
        this.stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    internal companion object {

        /**
         * Holds the coroutine that waits to place a call; it is shared so that a failed service
         * start can cancel it.
         */
        var job : Job? = null

        /**
         * Holds the coroutine that waits for the manager before registering the account.
         */
        private var startJob : Job? = null

        /**
         * A null or empty number returns before anything starts. Otherwise the service start, the
         * wait for the core and the CallActivity launch all begin together, so the activity opens
         * in OutgoingInit before the call is placed.
         */
        fun checkAndCall(context: Context, dbSource: AppRepository, callToNumber: String?, callerName: String?, bookId: String?) {
            val numberToCall = callToNumber

            if (numberToCall.isNullOrEmpty()) {
                return
            }

            //Ensure call service already started, if not, start new
            //Else just use the same instance
            startVoIPService(context, dbSource)

            // Polls on the main thread every 100 ms with no limit, ending only when the core
            // appears or the job is cancelled.
            job = CoroutineScope(Dispatchers.Main).launch {
                //wait until call service ready
                while (VoipManager.currentCore() == null) {
                    delay(100)
                }

                // A missing cachedValue is passed as an empty string.
                VoipManager.currentManager()?.placeCall(numberToCall, dbSource.cachedValue ?: "", bookId)
            }

            //Create CallActivity to display Call screen
            val poppingCallActivity = CallActivity.createIntent(context, Call.State.OutgoingInit, name = callerName)
            context.startActivity(poppingCallActivity)
        }

        /**
         * Starts the service only if DeviceUtils reports it is not running; a running instance is
         * reused.
         */
        private fun startServiceNotRunning(context: Context) {
            //If service not running, start it
            if (!DeviceUtils.isServiceRunning(context, QUpVoipImpl::class.java)) {
                val serviceIntent = Intent(context, QUpVoipImpl::class.java)
                serviceIntent.putExtra("startByUser", true)
                // The start is posted as a separate main-thread coroutine, so it runs after both
                // startJob and job have been assigned, which lets the catch cancel them.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        // startService can throw, for example when the app is in the background on
                        // newer Android versions. On failure the waiting coroutines are cancelled.
                        context.startService(serviceIntent)
                    }catch (ex: Throwable) {
                        //in case exception
                        startJob?.cancel()
                        job?.cancel()
                    }
                }
            }
        }

        /**
         * Each call launches a new wait and overwrites startJob.
         */
        fun startVoIPService(context: Context, dbSource: AppRepository) {
            startJob = CoroutineScope(Dispatchers.Main).launch {
                //If service not running, start it
                startServiceNotRunning(context)

                //Wait until VoIP singleton ready
                while (VoipManager.currentManager() == null) {
                    delay(100)
                }
                // Registration needs isReady plus a driver with a non-empty voip username and
                // password; if any piece is missing, all accounts are cleared instead.
                val driver = dbSource.driverInfo
                val voipAcct = driver?.voipAccount
                if (dbSource.isReady && driver != null && voipAcct != null && !voipAcct.username.isNullOrEmpty() && !voipAcct.password.isNullOrEmpty()) {
                    VoipManager.currentManager()?.registerAccount(
                        voipAcct.username,
                        voipAcct.password,
                        voipAcct.domain,
                        driver.firstName,
                        dbSource.cachedValue ?: ""
                    )
                } else {
                    VoipManager.clearAccounts()
                }
            }
        }

        /**
         * If the service is running, its onDestroy then destroys the manager.
         */
        fun stopService(context: Context) {
            context.stopService(
                Intent(
                    context,
                    QUpVoipImpl::class.java
                )
            )
        }
    }
}
