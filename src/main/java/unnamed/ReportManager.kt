package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

object ReportManager {
    @SuppressLint("StaticFieldLeak")
    var logStore: ReportDatabase? = null
    var api: ReportApi? = null
    var cacheDir: File? = null
    var sendJob: Job? = null
    private var initTime: Long = 0
    var debugMode = false
        private set
    private var canSend = true

    @JvmStatic
    fun init(context: Context, urlString: String, serverName: String){
        // Only "local" or "lab" server names, in any case, enable debug mode, which also copies
        // reports into log.txt.
        debugMode = (serverName.equals("local", true) || serverName.equals("lab", true))
        // These three are set on the first init only, so later calls keep the first database,
        // start time and API URL; cacheDir is reset every call.
        if(logStore == null) logStore = ReportDatabase.getInstance(context)
        if(initTime == 0.toLong()) initTime = System.currentTimeMillis()
        if(api == null) api = ReportApi.create(urlString, ReportApi::class.java)
        cacheDir = context.cacheDir
        DeviceInfo.collectDeviceInfo(context)
        installCrashHandler()
        checkAndSendLog()
    }

    fun appendToLog(content: String){
        val logFile = File(cacheDir,"log.txt")
        if (!logFile.exists()) logFile.createNewFile()
        // Kilobytes are truncated before dividing: 11,534,336 bytes gives 11264 KB, then 11.0 MB,
        // which is over 10 and resets the file.
        val sizeMb = (logFile.length() / 1024) / 1024f
        if(sizeMb > 10){
            logFile.delete()
            logFile.createNewFile()
        }
        try {
            val buf = BufferedWriter(FileWriter(logFile, true))
            buf.append(content)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun checkAndSendLog(){
        // Only one send loop runs at a time; a new one starts only when none exists or the last
        // has finished.
        if (sendJob == null || sendJob?.isActive == false){
            canSend = true
            sendJob = CoroutineScope(Dispatchers.IO).launch {
                kotlin.runCatching {
                    // Polls every 2 seconds until submitStackTraces finds nothing pending and
                    // clears canSend.
                    while (canSend){
                        submitStackTraces()
                        delay(2000)
                    }
                }.onFailure { it.printStackTrace() }
            }
        }
    }

    fun installCrashHandler(){
        if (!TextUtils.isEmpty(DeviceInfo.versionCode) && !TextUtils.isEmpty(DeviceInfo.packageName)){
            val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            // Skips wrapping when a CrashHandler is already installed, so repeated init never
            // chains it twice.
            if (currentHandler !is CrashHandler){
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(currentHandler))
            }
        }
    }

    fun report(event: String, data: Any?){
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        val jsonObject = JSONObject()
        var stackTrace: String? = null
        // Throwable and String data become the stacktrace field. JSONObject data is rebuilt from
        // its text, so the puts below leave the caller's object unchanged. Other types are
        // dropped.
        val infoObj: JSONObject = when (data){
            is Throwable -> {
                stackTrace = Log.getStackTraceString(data)
                JSONObject()
            }
            is JSONObject -> JSONObject(data.toString())
            is String -> {
                stackTrace = data
                JSONObject()
            }
            else -> JSONObject()
        }
        if (!stackTrace.isNullOrEmpty())
            infoObj.put("stacktrace", stackTrace)
        with(infoObj) {
            put("platform", "android")
            put("osBuild", DeviceInfo.buildDisplay)
            put("osVersion", DeviceInfo.osRelease)
            put("networkSignal", DeviceInfo.secondarySignal)
            put("gpsSignal", DeviceInfo.signalStrength)
            put("locationMode", DeviceInfo.locationMode)
            put("networkState", DeviceInfo.connectionType)
            put("initTime", sdf.format(Date(initTime)))
            put("ignoreBattery", DeviceInfo.batteryOptimizationIgnored)
            put("drawOverLays", DeviceInfo.overlayPermission)
            put("enableNotification", DeviceInfo.serviceFlag)
        }
        with(jsonObject) {
            put("event", event)
            put("version", DeviceInfo.versionName)
            put("from", DeviceInfo.packageName)
            put("ime", DeviceInfo.deviceKey)
            put("manufacturer", DeviceInfo.manufacturer)
            put("time", sdf.format(Date()))
            put("info", infoObj)
        }
        // Reports are only queued here; after the loop stops, they wait until checkAndSendLog runs
        // again.
        logStore?.insertLog(jsonObject.toString())
        if(debugMode){
            appendToLog(jsonObject.toString())
        }
    }

    @SuppressLint("CheckResult")
    suspend fun submitStackTraces() {
        val elements = kotlin.runCatching {
            logStore?.pendingReports
        }.getOrNull()
        // A failed read counts as empty and also ends the loop.
        if (elements.isNullOrEmpty()){
            canSend = false // stop the loop when there is no exception
            return
        }
        kotlin.runCatching {
            val jsonArray = JsonArray()
            elements.values.forEach {
                jsonArray.add(it)
            }
            val response = api?.sendStackTraces(jsonArray)
            Log.e("ReportManager", "response: ${response?.code()}, ${elements.size}")
            // Only a 200 deletes the sent records and resets the limit to 21; other codes keep
            // them for the next pass.
            if (response?.code() == 200) {
                ReportDatabase.recordLimit = 21
                logStore?.deleteReports(elements)
            }
        }.onFailure {
            it.printStackTrace()
            if (it is retrofit2.HttpException && it.code() == 413){
                // Each 413 lowers the limit by 5: 21, 16, 11, 6, 1. At 1 or below, the batch is
                // deleted unsent.
                if (ReportDatabase.recordLimit > 1) {
                    ReportDatabase.recordLimit -= 5
                }else {
                    logStore?.deleteReports(elements)
                }

            }
        }
    }
}
