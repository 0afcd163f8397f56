/*
 * Gathers static device helpers: a Play services check, AES-CBC string encryption and decryption
 * with Base64, phone region detection, device identifiers, process and service state, permission
 * checks, asset reading, deep copy by serialization, MIUI detection and country list loading. Most
 * helpers stand alone. getPhoneCountryCode uses needsPermission and getRegionCodeForNumber, and
 * isMiui depends on miuiVersion. Failures are mostly caught and turned into null or false rather
 * than thrown.
 */
package unnamed

import com.mivitra.lib.library.Country
import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.SparseArray
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object DeviceUtils {
    @JvmStatic
    fun isGooglePlayAvailable(context: Context): Boolean {
        val gmsAvailability = GoogleApiAvailability.getInstance()
        val result = gmsAvailability.isGooglePlayServicesAvailable(context)
        // Any status other than SUCCESS, such as missing, outdated or disabled, gives false.
        return result == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun decryptAes(decrypted: String, key: String): String? {
        try {
            val ivKey = "IV_PLACEHOLDER__"
            val iv = IvParameterSpec(ivKey.toByteArray())
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)

            return String(cipher.doFinal(Base64.decode(decrypted, Base64.DEFAULT)))

        } catch (ex: Throwable) {
        }
        return null
    }

    @JvmStatic
    fun encryptAes(encrypted: String, key: String): String? {
        try {
            val ivKey = "IV_PLACEHOLDER__"
            val iv = IvParameterSpec(ivKey.toByteArray())
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)

            return String(Base64.encode(cipher.doFinal(encrypted.toByteArray()), Base64.DEFAULT))

        } catch (ex: Throwable) {
        }
        return null
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getPhoneCountryCode(paramContext: Context): String? {
        // try to get phone number
        var phoneCode: String? = null
        var phoneNumber: String? = null
        var manager: TelephonyManager? = null
        // The TelephonyManager is fetched only when needsPermission reports nothing left to ask
        // for; otherwise the locale fallback is used.
        if (!needsPermission(paramContext, android.Manifest.permission.READ_PHONE_STATE)) {
            manager = paramContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        }

        if (manager != null) {
            phoneNumber = manager.line1Number
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            // Numbers made only of zeros, such as "0000", are not parsed.
            val pattern = Regex("^0*$")
            if (!pattern.matches(phoneNumber!!)) {
                phoneCode = DeviceUtils.getRegionCodeForNumber(phoneNumber)
            }
        }
        if (phoneCode == null) {
            if (manager != null) {
                phoneCode = manager.networkCountryIso
            }
            // An empty network ISO is treated as missing.
            if (phoneCode.isNullOrEmpty()) {
                phoneCode = Locale.getDefault().country
            }
        }
        if (phoneCode != null) {
            phoneCode = phoneCode.uppercase(Locale.US)
        }

        return phoneCode
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getDeviceIdOrAndroidId(paramContext: Context): String {
        var imei: String? = null
        imei = getImei(paramContext)
        if (imei != null && !imei.isEmpty()) {
            return imei
        } else {
            val androidID = Settings.Secure.getString(paramContext.contentResolver, Settings.Secure.ANDROID_ID)
            return androidID
        }
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getImei(context: Context): String? {
        // Without READ_PHONE_STATE this returns null before the TelephonyManager is touched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imei: String? = null
        try {
            // Uses deviceId before Android O and imei from O on. Anything thrown, such as a
            // SecurityException, leaves the result null.
            imei = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) tm.deviceId else tm.imei
        } catch (ex: Throwable) {
        }
        return imei

    }

    @JvmStatic
    fun isAppInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            // Only the top task is checked. An exception or an empty list gives false.
            val tasks = am.getRunningTasks(1)
            if (!tasks.isEmpty()) {
                val topActivity = tasks[0].topActivity
                if (topActivity?.packageName == context.packageName) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    @JvmStatic
    val isMiui: Boolean
        get() = !TextUtils.isEmpty(miuiVersion)

    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans every running service and matches on both the class name and this app's package.
        for (e in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == e.service.className && context.packageName == e.service.packageName) {
                return true
            }
        }
        return false
    }

    // True when the permission still has to be asked for; false when it is already granted or has no app op
    @JvmStatic
    fun needsPermission(context: Context, permission: String): Boolean {
        val havePermission =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        if (havePermission) {
            return false
        }

        // A permission with no matching app op returns false.
        val op = AppOpsManagerCompat.permissionToOp(permission) ?: return false
        return !(AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.packageName) == AppOpsManagerCompat.MODE_ALLOWED && havePermission)
    }

    @JvmStatic
    fun allPermissionsGranted(grantPermissions: Array<String?>, grantResults: IntArray, permission: Array<String>): Boolean {
        var count = 0
        for (i in grantPermissions.indices) {
            if (permission[i] == grantPermissions[i]) {
                count += if (grantResults[i] == PackageManager.PERMISSION_GRANTED) 1 else 0
            }
        }
        return count == permission.size
    }

    @JvmStatic
    fun getRegionCodeForNumber(number: String?): String? {
        if (number == null) {
            return null
        }

        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            // With no default region, the number must be in international "+" form; otherwise
            // parse throws and null is returned.
            val phoneNumber = phoneUtil.parse(number, null)
            val countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber)
            return countryCode ?: return null
        } catch (e: NumberParseException) {
            return null
        }
    }

    @Suppress("DEPRECATION")
    fun readAssetFile(filename: String, context: Context): String? {
        try {
            val manager = context.assets
            @Suppress("SpellCheckingInspection")
            val inputStream = manager.open(filename)
            // The buffer is sized by available() and filled with one read, then decoded with the
            // platform charset. Any throwable returns null.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            return String(buffer)
        } catch (ex: Throwable) {
            return null
        }
    }

    @Suppress("unchecked_cast")
    fun <T : Serializable> deepCopy(obj: T?): T? {
        if (obj == null) {
            return null
        }
        val bos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bos)
        oos.writeObject(obj)
        oos.close()
        val bios = ByteArrayInputStream(bos.toByteArray())
        val objectInputStream = ObjectInputStream(bios)
        return objectInputStream.readObject() as T
    }

    val miuiVersion: String?
        get() {
            var reader: BufferedReader? = null
            try {
                // Runs getprop and returns the first output line, or null if there is none or the
                // command fails.
                val process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name")
                reader = BufferedReader(InputStreamReader(process.inputStream), 1024)
                val line = reader.readLine()
                reader.close()
                return line
            } catch (e: Throwable) {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e1: Throwable) {
                        e1.printStackTrace()
                    }
                }
                return null
            }
        }

    fun loadCountries(context: Context): Pair<ArrayList<Country>, SparseArray<ArrayList<Country>>> {
        val results = SparseArray<java.util.ArrayList<Country>>()
        // 233 is only the initial capacity; the list grows as lines are read.
        val countries = java.util.ArrayList<Country>(233)

        var reader: BufferedReader? = null
        try {
            val input = context.applicationContext.assets.open("countries.dat")

            reader = BufferedReader(InputStreamReader(input, "UTF-8"))

            val items = reader.readLines()
            var i = 0
            for (country in items) {
                // Each Country gets its line and its 0-based line index. Countries sharing a code
                // go into one list in file order, so two lines with code 1 both end up in
                // results[1].
                val c = Country(country, i++)
                countries.add(c)

                var list = results[c.mCountryCode]
                if (list == null) {
                    list = java.util.ArrayList()
                    results.put(c.mCountryCode, list)
                }
                list.add(c)
            }
        } catch (e: IOException) {
            // nothing
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }

        // After an IOException, whatever was parsed so far is still returned.
        return Pair(countries, results)
    }

}
