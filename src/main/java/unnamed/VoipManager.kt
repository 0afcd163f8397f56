/*
 * Wraps a Linphone Core to place, accept and end SIP voice calls, and drives the ringtone,
 * ringback, vibration and audio focus around them. The constructor copies bundled config files and
 * hooks Linphone logging. It then builds and starts the core and keeps it running by posting
 * iterate() to the main thread every 20 ms. Call-state callbacks reach CoreListener, which changes
 * audio mode, focus and ringing before passing each state to the caller's listener. The last
 * constructed manager is stored in the companion's instance so that static helpers reach its core,
 * and destroy() undoes the setup and clears it.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.EcCalibratorStatus
import org.linphone.core.Factory
import org.linphone.core.LogCollectionState
import org.linphone.core.LogLevel
import org.linphone.core.LoggingService
import org.linphone.core.LoggingServiceListener
import org.linphone.core.PresenceBasicStatus
import org.linphone.core.ProxyConfig
import org.linphone.core.Reason
import org.linphone.core.RegistrationState
import org.linphone.core.TransportType
import org.linphone.core.tools.H264Helper
import org.linphone.core.tools.Log

/**
 * listener receives every call state that CoreListener lets through, and logger receives
 * JSONObjects for call, registration, NAT and batched log events. A null config turns STUN, TURN,
 * ICE, IPv6 and TLS off.
 */
class VoipManager(val context: Context, private val userAgent: String, listener: (Call.State?, Call?) -> Unit, val logger: (Any) -> Unit, private val config: VoipConfig?) {
    private var core: Core? = null
    private var ringback: Ringtone? = null
    private val configPath0 = context.filesDir.absolutePath
    /**
     * Writable config that the core loads and saves. It is copied from resources only when absent,
     * so stored settings survive restarts.
     */
    private val configPath1 = "$configPath0/.linphonerc"
    /**
     * Factory config, overwritten from resources on every construction.
     */
    private val factoryConfigPath = "$configPath0/linphonerc"
    private val assistantConfigPath = "$configPath0/default_assistant_create.rc"
    /**
     * Makes requestAudioFocus ask only once. It is set back to false only when the last live call
     * ends.
     */
    private var audioFocusHeld = false
    private lateinit var audioManager: AudioManager
    private lateinit var vibrator: Vibrator
    private lateinit var mainHandler: Handler
    private lateinit var coreListener: CoreListenerStub


    /**
     * Set to true when a call starts ringing in either direction. While it is true, new incoming
     * calls are declined as busy, and it is reset when the last call ends.
     */
    private var gsmCallOn = false
    private val logForwarder = LogForwarder(logger)
    /**
     * Keeps the ringback coroutine looping. stopRinging clears it.
     */
    private var ringing = false
    private var scheduler: Timer? = null


    // Only GPRS, EDGE and iDEN mobile connections count as slow
    fun isFastNetwork(i: Int, i2: Int): Boolean {
        // For example, (0, 2) gives false, while (0, 13) or any non-zero first argument gives
        // true.
        return (i != 0 || i2 != 1 && i2 != 2 && i2 != 11)
    }
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network or the link is a slow mobile one. Callers
        // negate the result to turn on low-bandwidth mode.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected && isFastNetwork(activeNetworkInfo.type, activeNetworkInfo.subtype)
    }

    fun placeCall(addr: String, server: String, bookId: String?): Boolean {
        val currentCore = core ?: return false
        // Normalizing through the default account lets a bare user name pick up the account's
        // domain. Without an account, interpretUrl is tried, and if both fail the method returns
        // false.
        val normalizedUri = currentCore.defaultProxyConfig?.normalizeSipUri(addr)
        val toAddress = normalizedUri ?: currentCore.interpretUrl(addr) ?: return false

        currentCore.createCallParams(null).also { callParams ->
            val queueId = when (server.lowercase(Locale.US)) {
                "me" -> "3"
                "aws" -> "1"
                "sea_gojo" -> "2"
                "avis" -> "4"
                "beta" -> "0"
                "sea" -> "2"
                else -> "6"
            }
            callParams.addCustomHeader("qd", queueId)
            // terminateCalls later matches calls by this header.
            callParams.addCustomHeader("bookId", bookId)
            callParams.enableVideo(false)
            callParams.enableVideoMulticast(false)
            // Low bandwidth is used when there is no network or only a slow one.
            callParams.enableLowBandwidth(!isNetworkConnected(context))
            callParams.setAudioBandwidthLimit(0)
        }.also { params ->
            toAddress?.let { currentCore.inviteAddressWithParams(it, params) }
        }

        // True whenever a core exists and the address could be interpreted.
        return true
    }

     fun destroy() {
        core?.also {
            // Presence is published as closed while the core is still running, before stop().
            setPresenceClosed()
            with(it) {
                removeListener(coreListener)
                stop()
            }
        }
        with(Factory.instance()) {
            loggingService.removeListener(logForwarder)
        }
        scheduler?.cancel()
        // With core null, iterate() calls still queued on the main handler do nothing. With
        // instance null, the static helpers return null or false.
        core = null
        instance = null
    }

    fun playRingback(context: Context) {
        try {
            stopRingback()
            // Plays the raw resource named ringback. Stopping the previous tone first keeps
            // repeated calls from overlapping.
            val ringbackUri: Uri = Uri.parse("android.resource://" + context.packageName + "/raw/ringback")
            ringback = RingtoneManager.getRingtone(context.applicationContext, ringbackUri)
            ringback?.play()
        } catch (th: Throwable) {

        }
    }

    fun startRingtone(context: Context) {
        try {
            stopRingtone()
            // Default ringtone URI. Any failure in this block is swallowed, so ringing problems
            // never interrupt call handling.
            val defaultUri: Uri? = RingtoneManager.getDefaultUri(1)
            ringtone = RingtoneManager.getRingtone(context, defaultUri)
            audioManager.mode = AudioManager.MODE_RINGTONE
            requestAudioFocus(AudioManager.STREAM_RING)
            // Looping exists only on API 28 and later. On older devices the tone plays once while
            // the vibration keeps repeating.
            if (Build.VERSION.SDK_INT >= 28) {
                ringtone?.isLooping = true
            }
            ringtone?.play()
            vibrate(context)
        } catch (th: Throwable) {
        }
    }

    fun requestAudioFocus(i: Int) {
        // The flag is set only when the request is granted, so a refused request is tried again on
        // the next call.
        if (!audioFocusHeld && this.audioManager.requestAudioFocus(null as AudioManager.OnAudioFocusChangeListener?, i, 4) == 1) {
            audioFocusHeld = true
        }
    }

    private fun setCommunicationMode() {
        // Skips the write when the mode is already in-communication.
        if (this.audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
            return
        }
        this.audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun setGsmCallOn(z: Boolean) {
        gsmCallOn = z
        if (z) {
            // Turning the flag on pauses every current call of the core.
            this.core?.pauseAllCalls()
        }
    }

    fun stopRingback() {
        if (ringback != null) {
            val ringtoneToStop = ringback
            if (ringtoneToStop?.isPlaying == true) {
                ringback?.stop()
            }
        }
    }

    fun cancelVibration() {
        vibrator.cancel()
    }

    /**
     * A null bookId ends every call. Otherwise only calls whose bookId header equals it are ended,
     * and nothing happens when there is no current core.
     */
    fun terminateCalls(bookId: String? = null) {
        val core = currentCore() ?: return
        core.calls.onEach { call ->
            val callBookId = call.params.getCustomHeader("bookId")

            if (bookId == null || callBookId == bookId) {
                call.terminate()
            }
        }

    }

    /**
     * Repeat index 0 loops the pattern until cancelVibration. Nothing vibrates when the device has
     * no vibrator or the ringer is silent.
     */
    fun vibrate(context: Context) {
        try {
            cancelVibration()
            if (vibrator.hasVibrator()) {
                val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audio.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    vibrator.vibrate(vibratePattern, 0)
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Returns false for a null call or when no manager core exists. Params are derived from the
     * call so they match its offer, with low bandwidth on slow or absent networks.
     */
    fun acceptCall(call: Call?): Boolean {
        if (call == null) return false
        val core = currentCore() ?: return false
        val params = core.createCallParams(call)
        params?.enableLowBandwidth(!isNetworkConnected(context))
        call.acceptWithParams(params)
        return true
    }

    /**
     * Sets the presence model to closed and writes it back to the core so the change is applied.
     */
    private fun setPresenceClosed() {
        core?.presenceModel?.also {
            with(it) {
                setBasicStatus(PresenceBasicStatus.Closed)
            }
        }?.also {
            core?.presenceModel = it
        }
    }

    fun registerAccount(username: String?, password: String?, domain: String?, displayName: String?, server: String) {
        val core = core ?: return
        // Returns without changes when there is no core or the current account is already
        // registered.
        if (isRegistered()) return
        val transport = if (config?.tlsEnabled() == true) TransportType.Tls else TransportType.Udp
        // Clearing first leaves the new account as the only one.
        core.clearProxyConfig()
        core.loadConfigFromXml(assistantConfigPath)
        // The account creator's XML-RPC URL comes from the "assistant" section loaded from the
        // assistant config file just above.
        val accountCreator = core.createAccountCreator(core.config.getString("assistant", "xmlrpc_url", null))

        accountCreator.reset()
        with(accountCreator) {
            setLanguage(Locale.getDefault().language)
            setUsername(username)
            setDomain(domain)
            setPassword(password)
            setDisplayName(displayName)
            setTransport(transport)
        }

        val proxyConfig = accountCreator.createProxyConfig()
        // Rebuilds the server address so it carries the chosen transport. The route is set to the
        // same string, and on NumberFormatException the creator's address is kept.
        val address = Factory.instance().createAddress(proxyConfig.serverAddr)
        if (address != null) {
            try {
                address.setTransport(transport)
                proxyConfig.setServerAddr(address.asString())
                proxyConfig.setRoute(address.asString())
            } catch (e: NumberFormatException) {
                Log.e(e)
            }
        }
        val queueId = when (server.lowercase(Locale.US)) {
            "me" -> "3"
            "aws" -> "1"
            "sea_gojo" -> "2"
            "avis" -> "4"
            "beta" -> "0"
            "sea" -> "2"
            else -> "6"
        }
        // Same server-to-queue table as placeCall.
        proxyConfig.setCustomHeader("qd", queueId)
        proxyConfig.setPushNotificationAllowed(false)
        // Becomes the account that placeCall normalizes against and that isRegistered checks.
        core.defaultProxyConfig = proxyConfig

    }

    fun configureCore(core: Core) {
        val userCertsPath = "${context.filesDir.absolutePath}/user-certs"
        val f = File(userCertsPath)
        if (!f.exists()) {
            // A failed mkdir is only logged, and setup goes on.
            if (!f.mkdir()) {
                Log.e("$userCertsPath can't be created.")
            }
        }
        loadConfig()
        core.userCertificatesPath = userCertsPath
        core.setUserAgent(userAgent, "4.4.1")
        core.enableIpv6(config?.ipv6Enabled() ?: false)
        core.enableAdaptiveRateControl(true)
        core.setRing(null)
        core.setRingback(null)
        core.config.setBool("app", "show_service_notification", true)
        core.config.setBool("app", "java_logger", true)
        core.config.setInt("audio", "codec_bitrate_limit", 36)
        // Without TLS, a payload type stays enabled only if its mime type is G722, PCMU or PCMA,
        // and every other one is disabled. With TLS the codec set is left as configured.
        if (config?.tlsEnabled() != true) {
            val unsafeCodecs = arrayOf("G722", "PCMU", "PCMA")
            for (pt in core.audioPayloadTypes) {
                pt.enable(unsafeCodecs.contains(pt.mimeType))
            }
        }
        val natPolicy = core.natPolicy
        // Falls back to a default STUN server when none is set or it is empty.
        natPolicy.stunServer = if (config?.stunServer().isNullOrEmpty()) "stun.linphone.org" else config?.stunServer()
        natPolicy.enableStun(config?.stunEnabled() ?: false)
        natPolicy.apply {
            // TURN is on only when user, password and the flag are all set.
            enableTurn(!config?.turnUser().isNullOrEmpty() && !config?.turnPassword().isNullOrEmpty() && config?.turnEnabled() ?: false)
            enableIce(config?.iceEnabled() ?: false)
        }
        if (!config?.turnUser().isNullOrEmpty()) {
            val turnUser = config?.turnUser()
            val turnPassword = config?.turnPassword()
            // An existing entry for the TURN user is cloned, removed and re-added with the current
            // password. Otherwise a new entry is created.
            val authInfo = core.findAuthInfo(null, turnUser, null)
            if (authInfo != null) {
                val clone = authInfo.clone()
                core.removeAuthInfo(authInfo)
                clone.setUsername(turnUser)
                clone.setUserid(turnUser)
                clone.setPassword(turnPassword)
                core.addAuthInfo(clone)
            } else {
                core.addAuthInfo(Factory.instance().createAuthInfo(turnUser, turnUser, turnPassword, null, null, null))
            }
            natPolicy.stunServerUsername = turnUser
        }
        // Assigns the policy back to the core so the edits take effect.
        core.natPolicy = natPolicy
        val tt = JSONObject()

        tt.put("message", "natPolicy")
        tt.put("stunServer", natPolicy.stunServer)
        tt.put("turnUser", config?.turnUser())
        // The password is logged as "***" when present and as null otherwise.
        tt.put("turnPassword", config?.turnPassword()?.let { "***" })
        tt.put("enableStun", natPolicy.stunEnabled())
        tt.put("enableTurn", natPolicy.turnEnabled())
        tt.put("enableICE", natPolicy.iceEnabled())
        tt.put("enableTLS", config?.tlsEnabled())
        logger(tt)
    }

    fun copyConfigFiles() {
        // .linphonerc and lpconfig.xsd are copied only if missing. The factory and both assistant
        // files are rewritten on every call.
        copyRawIfMissing(R.raw.linphonerc_default, configPath1)
        copyRawResource(R.raw.linphonerc_factory, File(factoryConfigPath).name)
        copyRawIfMissing(R.raw.lpconfig, "$configPath0/lpconfig.xsd")
        copyRawResource(R.raw.default_assistant_create, File("$configPath0/default_assistant_create.rc").name)

        copyRawResource(R.raw.linphone_assistant_create, File("$configPath0/linphone_assistant_create.rc").name)
    }
    /**
     * target is a bare file name that openFileOutput resolves inside the app's files directory.
     * Mode 0 truncates any existing file, and the copy runs in 8048-byte chunks until read returns
     * -1.
     */
    private fun copyRawResource(ressourceId: Int, target: String) {
        context.openFileOutput(target, 0).use { file ->
        context.resources.openRawResource(ressourceId).use { openRawResource ->
        val bytes = ByteArray(8048)
        while (true) {
            val read = openRawResource.read(bytes)
            if (read != -1) {
                file.write(bytes, 0, read)
            } else { // -1
                file.flush()
                file.close()
                openRawResource.close()
                return
            }
        }
        }
        }

    }
    /**
     * Existence is checked on the full path, but the file is written by its name. The two refer to
     * the same file only because every path here lies under filesDir.
     */
    fun copyRawIfMissing(ressourceId: Int, path: String) {
        val file = File(path)
        if (!file.exists()) {
            copyRawResource(ressourceId, file.name)
        }
    }

    fun stopRinging() {
        // Clearing the flag ends the ringback loop at its next check, at most 3 s later.
        ringing = false
        stopRingback()
        cancelVibration()
        stopRingtone()
    }

    fun isGsmCallOn(): Boolean {
        return gsmCallOn
    }

    /**
     * Reads .linphonerc when present. Otherwise it reads the default raw config line by line,
     * re-adding '\n', and on an IOException it keeps what was read so far.
     */
    fun loadConfig() {
        val file = File("$configPath0/.linphonerc")
        if (file.exists()) {
            Factory.instance().createConfig(file.absolutePath)
        } else {
            val source = context.resources.openRawResource(R.raw.linphonerc_default)
            val reader = BufferedReader(InputStreamReader(source))
            val string_builder = StringBuilder()
            var line: String?
            try {
                line = reader.readLine()
                while (line != null) {
                    string_builder.append(line).append('\n')
                    line = reader.readLine()
                }
            } catch (e: IOException) {
                Log.e(e)
            }
            Factory.instance().createConfigFromString(string_builder.toString())
        }
    }

    init {
        // Must come first, because createCore reads configPath1 and factoryConfigPath.
        copyConfigFiles()
        Factory.instance().setLogCollectionPath(configPath0)
        Factory.instance().setDebugMode(true, "DemoPhone")
        Factory.instance().enableLogCollection(LogCollectionState.EnabledWithoutPreviousLogHandler)
        Factory.instance().loggingService.addListener(logForwarder)

        // The lateinit fields are assigned before the core exists, because listener callbacks use
        // them.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        mainHandler = Handler(Looper.getMainLooper())
        coreListener = CoreListener(listener)

        val core = Factory.instance().createCore(configPath1, factoryConfigPath, context).apply {
            addListener(coreListener)
            configureCore(this)
            start()
        }
        // Set after start(), so static helpers see the core only once it is running.
        instance = this
        this.core = core
        // The timer thread only posts. iterate() runs on the main looper every 20 ms, starting
        // immediately.
        scheduler = Timer("Linphone scheduler")
        scheduler?.schedule(object : TimerTask() {
            override fun run() {
                mainHandler.post {
                    this@VoipManager.core?.iterate()
                }
            }
        }, 0, 20)

        H264Helper.setH264Mode(H264Helper.MODE_AUTO, this.core)
    }


    companion object {
        /**
         * Last constructed manager, and null after destroy().
         */
        var instance: VoipManager? = null
        /**
         * Held in the companion so the static stopRingtone can reach it.
         */
        var ringtone: Ringtone? = null
        // Vibrate 500 ms, pause 3 s, repeated
        val vibratePattern = longArrayOf(0L, 500L, 3000L)

        fun currentCore(): Core? {
            return currentManager()?.core
        }

        fun currentManager(): VoipManager? {
            return instance
        }

        fun isRegistered(): Boolean {
            // True only when the default account's state is Ok. It is false with no core or no
            // account.
            return currentCore()?.defaultProxyConfig?.state == RegistrationState.Ok
        }

        /**
         * Removes all accounts and stored credentials from the current core.
         */
        fun clearAccounts() {
            currentCore()?.clearProxyConfig()
            currentCore()?.clearAllAuthInfo()
        }

        fun stopRingtone() {
            if (ringtone != null) {
                val ringtoneToStop = ringtone
                if (ringtoneToStop?.isPlaying == true) {
                    ringtone?.stop()
                }
            }
        }
    }

    inner class CoreListener(private val listener: (Call.State?, Call?) -> Unit) : CoreListenerStub() {
        override fun onCallStateChanged(core: Core?, call: Call, state: Call.State, message: String?) {
            try {
                val tt = JSONObject()
                // Each state change is logged first. Errors are swallowed so logging cannot block
                // state handling.
                tt.put("callState", state)
                tt.put("callId", call.callLog.callId)
                tt.put("callGsmOn", isGsmCallOn())
                tt.put("message", message)
                logger(tt)
            } catch (_: Throwable) {
            }

            when (state) {
                Call.State.End, Call.State.Released -> {
                    // Another live call with a different call id means this method returns here.
                    // Cleanup is skipped, and the listener is not told about this End or Released.
                    val otherCallOn = core?.calls?.any { it.callLog.callId != call.callLog.callId && it.state != Call.State.End && it.state != Call.State.Released } == true
                    if (otherCallOn) return
                    // Last call gone: focus is released, mode and speaker are reset, the mic is
                    // re-enabled, the flag is cleared and all ringing stops.
                    if (audioFocusHeld) {
                        audioManager.abandonAudioFocus(null as AudioManager.OnAudioFocusChangeListener?)
                        audioFocusHeld = false
                    }
                    audioManager.mode = AudioManager.MODE_NORMAL
                    audioManager.isSpeakerphoneOn = false
                    core?.enableMic(true)
                    setGsmCallOn(false)
                    stopRinging()
                    listener.invoke(state, call)
                }
                Call.State.OutgoingInit -> {
                    setCommunicationMode()
                    requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                    listener.invoke(state, call)
                }
                Call.State.OutgoingRinging -> {
                    // Set before launching the loop so its first check passes.
                    ringing = true
                    setGsmCallOn(true)
                    // Replay the ringback tone every 3 s while the remote side rings
                    CoroutineScope(Dispatchers.Default).launch {
                        while (ringing) {
                            if (!ringing) {
                                break
                            } else {
                                // Checked again inside the posted block, since stopRinging may run
                                // between posting and execution.
                                mainHandler.post { if (ringing) this@VoipManager.playRingback(this@VoipManager.context) }
                                delay(3000L)
                            }
                        }
                    }
                    listener.invoke(state, call)
                }

                Call.State.IncomingReceived, Call.State.IncomingEarlyMedia -> {

                    // With the flag set, for example by a call that is already ringing, a new
                    // incoming call is declined as busy.
                    if (this@VoipManager.isGsmCallOn() && this@VoipManager.core != null) {
                        call.decline(Reason.Busy)
                    } else {
                        requestAudioFocus(AudioManager.STREAM_RING)
                        if (!isGsmCallOn()) {
                            // Marks the line busy so that further incoming calls are declined.
                            setGsmCallOn(true)
                        }
                        this@VoipManager.startRingtone(this@VoipManager.context)
                        listener.invoke(state, call)
                    }
                }
                Call.State.StreamsRunning -> {
                    setCommunicationMode()
                    requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                    listener.invoke(state, call)
                }

                else -> {
                    // Any other state, such as Connected, stops the ringtone, ringback and
                    // vibration.
                    stopRinging()
                    listener.invoke(state, call)
                }
            }
        }

        override fun onEcCalibrationResult(core: Core?, status: EcCalibratorStatus?, delayMs: Int) {
            // After echo calibration, restores normal audio mode and drops focus.
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.abandonAudioFocus(null)
            Log.i("[Audio Manager] Set audio mode on 'Normal'")
        }

        override fun onRegistrationStateChanged(core: Core?, proxyConfig: ProxyConfig?, state: RegistrationState?, message: String?) {
            super.onRegistrationStateChanged(core, proxyConfig, state, message)
            val tt = JSONObject()
            // The registration state and server message are forwarded as JSON.
            tt.put("registrationState", state)
            tt.put("message", message)
            logger(tt)

        }
    }

    /**
     * Forwards log lines from two Linphone domains in batches of 20, each batch as one JSON
     * message.
     */
    class LogForwarder(private val logger: (Any) -> Unit) : LoggingServiceListener {
        companion object {
            const val BUFFER_SIZE = 20
        }

        private val domains: ArrayList<String> = arrayListOf("liblinphone", "belle-sip")
        private var buffer = arrayListOf<String>()
        override fun onLogMessageWritten(logService: LoggingService, domain: String, lev: LogLevel, message: String) {
            if (!domains.contains(domain)) return
            // The flush happens before adding. The 21st message sends the previous 20 joined by
            // newlines, then starts the next batch.
            if (buffer.size >= BUFFER_SIZE) {
                val str = buffer.joinToString("\n")
                buffer.clear()
                try {
                    logger(JSONObject().apply {
                        put("message", str)
                    })
                } catch (_: Throwable) {
                }
            }
            // The current message always goes into the buffer, even right after a flush.
            buffer.add(message)
        }
    }
}
