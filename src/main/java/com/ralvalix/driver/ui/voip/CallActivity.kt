package com.ralvalix.driver.ui.voip

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import android.widget.Chronometer
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.Reason
import unnamed.AppNotifier
import unnamed.CallViewModel
import unnamed.DeviceUtils
import unnamed.UiUtils
import unnamed.VoipManager
import androidx.core.app.ActivityCompat
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CallActivity : AppActivity2<CallViewModel>() {

    override val viewModelClass: Class<CallViewModel>
        get() = CallViewModel::class.java
    override val layoutId: Int
        get() = R.layout.call

    private var callState: Call.State? = null
    private var callId: String? = null
    private var callerName: String? = null
    private var answerRequested: Boolean = false
    private var timeoutDisposable: Disposable? = null
    private var connected: Boolean = false

    @Inject
    @JvmField
    var notifier: AppNotifier? = null

    companion object {
        fun createIntent(context: Context, state: Call.State, callId: String? = null, name: String? = null): Intent {
            val intent = Intent(context, CallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("callState", state)
            if (!callId.isNullOrEmpty()) {
                intent.putExtra("callId", callId)
            }
            if (!name.isNullOrEmpty()) {
                intent.putExtra("name", name)
            }
            return intent
        }
    }

    object IgnoreErrors : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    private var coreListener: CoreListenerStub? = null
    private var currentCall: Call? = null

    fun cancelTimeout() {
        timeoutDisposable?.let {
            if (!it.isDisposed) {
                timeoutDisposable!!.dispose()
            }
        }
    }

    fun requestAudioPermission() {
        val permissions = ArrayList<String>()
        if (DeviceUtils.needsPermission(this@CallActivity, Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissions.isNotEmpty()) {
            val permissionArr: Array<String> = permissions.toTypedArray()
            ActivityCompat.requestPermissions(this@CallActivity, permissionArr, 100)
        }
    }

    fun getCallTitle(): Int {
        val isInbound = listOf(Call.State.IncomingReceived, Call.State.IncomingEarlyMedia).contains(callState)
        var baseTitle = if (isInbound)
            R.string.voip_incomming_call
        else
            R.string.voip_outgoing_call
        currentCall?.let {
            baseTitle = when (it.dir) {
                Call.Dir.Incoming -> R.string.voip_incomming_call
                else -> R.string.voip_outgoing_call
            }
        }
        return baseTitle
    }

    fun getErrorMessageRes(call: Call): Int? {
        return call.reason?.let { reason ->
            when (reason) {
                Reason.Busy -> R.string.voip_busy
                Reason.Declined -> R.string.voip_call_declined
                Reason.NotFound -> R.string.voip_not_found
                Reason.NotAcceptable, Reason.ServerTimeout -> R.string.voip_not_acceptable
                else -> null
            }
        }
    }

    fun handleIntent(intent: Intent?) {
        intent?.let {
            callState = it.getSerializableExtra("callState") as Call.State?
            it.getBooleanExtra("is_from_notification", false)
            if (it.hasExtra("callId")) {
                callId = it.getStringExtra("callId")
            }
            if (it.hasExtra("name")) {
                callerName = it.getStringExtra("name")
            }
            updateUi()
        }
    }

    fun refreshCurrentCall() {
        VoipManager.currentCore()?.let {
            currentCall = it.currentCall
            currentCall?.let { call ->
                callState = call.state
            }
        }
    }

    fun findActiveCall() {
        VoipManager.currentCore()?.let { core ->
            for (call in core.calls) {
                val isInbound = listOf(Call.State.IncomingReceived, Call.State.IncomingEarlyMedia).contains(call.state)
                if (isInbound) {
                    currentCall = call
                    return
                }
            }
            currentCall = null
        }
    }

    fun startTimeout() {
        cancelTimeout()
        timeoutDisposable = Observable.timer(30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> { _ ->
                UiUtils.showToastRes(this@CallActivity, R.string.voip_error_register, false)
                this@CallActivity.finish()
                try { notifier?.cancelCallNotification() } catch (e: Throwable) {}
            }, IgnoreErrors)
    }

    fun startCallTimer() {
        VoipManager.currentCore()?.currentCall?.let { currentCall ->
            val chronometer = findViewById<Chronometer>(R.id.current_call_timer)
            chronometer.base = SystemClock.elapsedRealtime() - currentCall.duration * 1000
            findViewById<Chronometer>(R.id.current_call_timer).start()
        }
    }

    fun updateUi() {
        refreshCurrentCall()
        requestAudioPermission()
        callState?.let {
            when (it) {
                Call.State.IncomingReceived, Call.State.IncomingEarlyMedia -> {
                    findActiveCall()
                    UiUtils.gone(findViewById(R.id.mute))
                    UiUtils.gone(findViewById(R.id.speaker))
                    currentCall?.apply {
                        // The call arrived: no more waiting for it.
                        cancelTimeout()
                        UiUtils.makeVisible(findViewById(R.id.terminate_call))
                        UiUtils.makeVisible(findViewById(R.id.answer))
                        if (answerRequested && !this@CallActivity.callId.isNullOrEmpty() && callLog?.callId == this@CallActivity.callId) {
                            VoipManager.currentManager()?.acceptCall(this)
                        }
                        findViewById<android.widget.TextView>(R.id.call_state).text =
                            getString(R.string.voip_is_calling, remoteAddress.displayName)
                    } ?: run {
                        startTimeout()
                        UiUtils.gone(findViewById(R.id.terminate_call))
                        UiUtils.gone(findViewById(R.id.answer))
                        findViewById<android.widget.TextView>(R.id.call_state).text = getString(R.string.connecting)
                    }
                    findViewById<android.widget.TextView>(R.id.tvName).text = getString(R.string.app_name)
                    if (callState == Call.State.IncomingEarlyMedia) {
                        cancelTimeout()
                    }
                }
                Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging -> {
                    findViewById<android.widget.TextView>(R.id.tvName).text = callerName
                    findViewById<android.widget.TextView>(R.id.call_state).text = getString(R.string.voip_ringing)
                    UiUtils.makeVisible(findViewById(R.id.mute))
                    UiUtils.makeVisible(findViewById(R.id.speaker))
                    findViewById<TextView>(R.id.terminate_call).text = null
                    UiUtils.gone(findViewById(R.id.answer))
                    if (callState == Call.State.OutgoingInit) {
                        if (!VoipManager.isRegistered()) {
                            findViewById<android.widget.TextView>(R.id.call_state).text = getString(R.string.connecting)
                        }
                        startTimeout()
                    }
                    else {
                        cancelTimeout()
                    }
                }
                Call.State.Connected, Call.State.StreamsRunning -> {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    connected = true
                    currentCall?.let {
                        findViewById<android.widget.TextView>(R.id.tvName).text = it.remoteAddress.displayName
                    }
                    if (!callerName.isNullOrEmpty()) {
                        findViewById<android.widget.TextView>(R.id.tvName).text = callerName
                    }
                    UiUtils.makeVisible(findViewById(R.id.terminate_call))
                    findViewById<TextView>(R.id.terminate_call).text = null
                    UiUtils.makeVisible(findViewById(R.id.mute))
                    UiUtils.makeVisible(findViewById(R.id.speaker))
                    UiUtils.makeVisible(findViewById<Chronometer>(R.id.current_call_timer))
                    UiUtils.gone(findViewById(R.id.answer))
                    UiUtils.gone(findViewById<android.widget.TextView>(R.id.call_state))
                    startCallTimer()
                }
                Call.State.Released, Call.State.End -> {
                    currentCall = null
                    finish()
                }
                else -> {

                }
            }
        }
        setTitle(getCallTitle())
    }

    override fun onBackPressed() {
        if (connected) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            if (keyguardManager.isKeyguardLocked) {
                keyguardManager.requestDismissKeyguard(this@CallActivity, object : KeyguardManager.KeyguardDismissCallback() {})
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }


        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        coreListener = object: CoreListenerStub() {
            override fun onCallStateChanged(
                core: Core,
                call: Call,
                state: Call.State,
                message: String?
            ) {
                when (state) {
                    Call.State.Released, Call.State.End -> {
                        getErrorMessageRes(call)?.let { messageRes ->
                            UiUtils.showToastRes(this@CallActivity, messageRes, false)
                        }
                        currentCall = null
                        finish()
                    }
                    Call.State.Error -> {
                        getErrorMessageRes(call)?.let { messageRes ->
                            UiUtils.showToastRes(this@CallActivity, messageRes, false)
                        } ?: run {
                            if (message.isNullOrEmpty()) {
                                val msg = getString(R.string.voip_error_call, getString(R.string.voip_unknown_caller))
                                UiUtils.showToastText(this@CallActivity, msg, false)
                            }
                            else {
                                val msg = getString(R.string.voip_error_call, message)
                                UiUtils.showToastText(this@CallActivity, msg, false)
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
        }
        UiUtils.addOnClick(findViewById(R.id.terminate_call)) {
            callState?.let {
                listOf(Call.State.IncomingReceived, Call.State.IncomingEarlyMedia).contains(it)
            }?.let { contains ->
                if (contains) {
                    currentCall?.decline(Reason.Declined)
                }
            }
            VoipManager.currentManager()?.terminateCalls()
            currentCall = null
            finish()
        }
        UiUtils.addOnClick(findViewById(R.id.answer)) {
            answerRequested = true
            VoipManager.currentManager()?.acceptCall(currentCall)
        }
        UiUtils.addOnClick(findViewById(R.id.mute)) {
            VoipManager.currentCore()?.let {core ->
                core.enableMic(!core.micEnabled())
                findViewById<TextView>(R.id.mute).isSelected = !core.micEnabled()
            }
        }
        UiUtils.addOnClick(findViewById(R.id.speaker)) {
            val newValue = !audioManager.isSpeakerphoneOn
            audioManager.isSpeakerphoneOn = newValue
            findViewById<TextView>(R.id.speaker).isSelected = newValue
        }

        handleIntent(intent)
        CoroutineScope(Dispatchers.Main).launch {

            // Wait until the VoIP core is available
            while (true) {
                if (VoipManager.currentCore() != null) break
                delay(100)
            }

            VoipManager.currentCore()?.let { core ->
                findViewById<TextView>(R.id.mute)
                    .isSelected = !core.micEnabled()
                core.addListener(coreListener)
            }
            findViewById<TextView>(R.id.speaker)
                .isSelected = audioManager.isSpeakerphoneOn
        }
    }

    override fun onDestroy() {
        VoipManager.currentCore()?.removeListener(coreListener)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        notifier?.cancelCallNotification()
    }

    override fun onStop() {
        currentCall?.apply {
            notifier?.let { appNotifier ->
                val msg = getString(getCallTitle())
                appNotifier.showCallNotification(msg,
                    createIntent(this@CallActivity, state, null, findViewById<android.widget.TextView>(R.id.tvName).text.toString()),
                    this@CallActivity)
            }
        }
        super.onStop()
    }
}
