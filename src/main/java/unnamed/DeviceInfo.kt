/*
 * Keeps device and app details as process-wide mutable properties, filled in by collectDeviceInfo
 * from Build, PowerManager, overlay settings, notification settings and the package manager. Until
 * that call, the string and Boolean fields stay null and versionName keeps its built-in default.
 * The connection, signal and location fields keep their NO or NOT_CONNECTED defaults because
 * nothing here sets them. versionCode is taken from the package, but a larger `buildNumber`
 * meta-data value replaces it.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationManagerCompat

internal object DeviceInfo {

     var deviceKey: String? = null

     var versionCode: String? = null
     var packageName: String? = null
     var serviceFlag: Boolean? = null

     var buildDisplay: String? = null
     var osRelease: String? = null

     var overlayPermission: Boolean? = null
     var batteryOptimizationIgnored: Boolean? = null

     var connectionType: ConnectionType = ConnectionType.NOT_CONNECTED
     var signalStrength: SignalStrength = SignalStrength.NO
     var secondarySignal: SignalStrength = SignalStrength.NO

     var manufacturer: String? = null
     var locationMode: LocationMode = LocationMode.NO

     /**
      * Replaced by the package's versionName once loadPackageInfo succeeds.
      */
     var versionName: String = "4.6.4700"

     enum class SignalStrength {
        NO,
        STRONG,
        WEAK,
        POOR
    }

    enum class LocationMode {
        NO,
        GPS_ONLY,
        NETWORK_ONLY,
        GPS_NETWORK
    }

     enum class ConnectionType {
        WIFI,
        MOBILE,
        BLOCKED,
        NOT_CONNECTED
    }

    /**
     * Bundle.getInt gives 0 for a missing key. So 0 means no build number was found, whether the
     * key is absent, there is no meta-data, or the lookup failed.
     */
    private fun getBuildNumber(
         context: Context,
        packageManager: PackageManager
    ): Int {
        try {
            val applicationInfo =
                packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            val bundle = applicationInfo.metaData
            if (bundle != null) {
                return bundle.getInt("buildNumber")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0
    }

     fun collectDeviceInfo(context: Context) {
        // Device Info
        osRelease = Build.VERSION.RELEASE
        buildDisplay = Build.DISPLAY
        Build.MODEL
        manufacturer = Build.MANUFACTURER
        deviceKey = DeviceUtils.getDeviceIdOrAndroidId(context)
        val powerManager = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)


        // The battery optimization and overlay checks need API 23, so below that both fields stay
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryOptimizationIgnored = powerManager.isIgnoringBatteryOptimizations(context.packageName)
            overlayPermission = android.provider.Settings.canDrawOverlays(context)
        }
        // serviceFlag records whether the app's notifications are enabled.
        serviceFlag = NotificationManagerCompat.from(context).areNotificationsEnabled()

        loadPackageInfo(context)
    }

    private fun loadPackageInfo(context: Context?) {
        if (context != null) {
            try {
                val packageManager: PackageManager = context.packageManager
                val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
                packageName = packageInfo.packageName
                versionCode = packageInfo.versionCode.toString()
                versionName = packageInfo.versionName
                val buildNumber = getBuildNumber(context, packageManager)
                if (buildNumber != 0) {
                    // Keeps the larger of the two numbers. With versionCode 120 and buildNumber
                    // 135, versionCode becomes "135"; with buildNumber 100 it stays "120".
                    if (buildNumber > packageInfo.versionCode) {
                        versionCode = buildNumber.toString()
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
