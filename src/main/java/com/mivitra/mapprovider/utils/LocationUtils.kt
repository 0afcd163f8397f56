/*
 * Collects location helpers for the host activities. They cover reading which location providers
 * are on, ranking two fixes, checking Google Play services, asking for location permission, and
 * several dialogs and activities that push the user toward the right settings. The main flow
 * starts in checkPlayServices and continues in checkLocation. When the device's provider mode does
 * not meet the required mode, checkLocation launches SettingActivity, which shows SettingDialog.
 * SettingActivity re-runs the check on every resume and finishes itself once the mode is met. Each
 * dialog reads its options from a Bundle built by its newInstance, so each one must be created
 * through that factory.
 */
package com.mivitra.mapprovider.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.mivitra.applecabs.driver.R
import kotlin.system.exitProcess

object LocationUtils {

    /**
     * Extra key that requestPermission adds to PermissionDialog's arguments after newInstance,
     * letting the dialog request that exact permission.
     */
    private const val PERMISSION_ARG = "permission"

    /**
     * Returns 1 when both GPS and network providers are enabled, 2 for network only,
     * 3 for GPS only and 0 when none is enabled.
     */
    @JvmStatic
    fun locationMode(context: Context): Int {
        // The wifi flag holds the network provider state. Mode 2 (network only) never satisfies
        // any required mode in checkLocation.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val wifi = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return if (gps && wifi) 1 else if (wifi) 2 else if (gps) 3 else 0
    }

    /**
     * Answers whether location should be kept over newL, not the reverse: a positive timeDelta
     * means location is the newer fix. A null newL counts as location being better.
     */
    @JvmStatic
    fun isBetterLocation(location: Location, newL: Location?): Boolean {

        // no new location, default to the original one
        if (newL == null) return true

        val timeDelta = location.time - newL.time

        // Times are in milliseconds, so 20000 is 20 seconds either way.
        val isSignificantlyNewer = timeDelta > 20000
        val isSignificantlyOlder = timeDelta < -20000
        val isMoreRecent = timeDelta > 0
        // Truncation to Int means a difference of 30.9 m becomes 30 and is not treated as
        // significantly less accurate.
        val accuracyDelta = (location.accuracy - newL.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 30

        // More than 20 seconds newer, not much less accurate and moved more than 5 meters
        if (isSignificantlyNewer && !isSignificantlyLessAccurate && newL.distanceTo(location) > 5.0f) {
            return true
        }

        // Reached when the first rule fails and location is at most 20 s older. Example: location
        // 5 s older with accuracy 8 m against 12 m gives accuracyDelta -4, so it is more accurate
        // and wins. Newer by 3 s with accuracy 20 m against 10 m wins only if both fixes come from
        // the same provider.
        if (!isSignificantlyOlder && (isMoreAccurate || isMoreRecent && !isLessAccurate || isMoreRecent && !isSignificantlyLessAccurate && sameProvider(location.provider, newL.provider))) {
            return true
        }

        // For example, a location 25 s older than newL is rejected whatever its accuracy.
        return false
    }

    /**
     * Plain equality, so two null providers count as the same.
     */
    private fun sameProvider(provider1: String?, provider2: String?): Boolean {
        return provider1 == provider2
    }

    /**
     * SUCCESS, SERVICE_MISSING and SERVICE_INVALID all continue to the location check. A
     * resolvable error shows the Play services error dialog and does not call listener. Any other
     * error calls listener without checking location at all.
     */
    @JvmStatic
    fun checkPlayServices(
        context: FragmentActivity,
        error_play_request_code: Int,
        location_setting_request_code: Int,
        listener: () -> Unit
    ) {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(context)
        when (result) {
            ConnectionResult.SUCCESS,
            ConnectionResult.SERVICE_MISSING,
            ConnectionResult.SERVICE_INVALID -> {
                // location_setting_request_code is passed as the required mode, so it must be 1, 3
                // or 13 to ever be satisfied.
                checkLocation(context, location_setting_request_code, onSatisfied = listener)
            }
            else -> {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.apply {
                        ErrorDialog.newInstance(
                            error_play_request_code,
                            result
                        ).show(context.supportFragmentManager, "errorDialog")
                    }
                } else {
                    listener()
                }
            }
        }
    }

    /**
     * Exists only to host SettingDialog until the providers meet requiredMode, then closes itself
     * from onResume.
     */
    class SettingActivity : AppCompatActivity() {

        /**
         * 13 is the fallback mode when the launching intent carries no extra.
         */
        private var requiredMode = 13

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requiredMode = intent.getIntExtra(EXTRA_REQUIRED_MODE, 13)
            showSettingDialog()
        }

        fun showSettingDialog() {
            SettingDialog.newInstance(true, requiredMode)
                .show(supportFragmentManager, "SettingDialog")
        }

        /**
         * Updates the mode for a reused instance and shows the dialog only when none with that tag
         * is on screen, so dialogs do not stack.
         */
        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
            intent?.also {
                requiredMode = it.getIntExtra(EXTRA_REQUIRED_MODE, 13)
                if (supportFragmentManager.findFragmentByTag("SettingDialog") == null) {
                    showSettingDialog()
                }
            }
        }

        /**
         * Runs each time the user returns, for example from system settings. finish=false stops
         * checkLocation from launching another SettingActivity, and finish() runs once the mode is
         * met.
         */
        override fun onResume() {
            super.onResume()
            checkLocation(this, requiredMode, false) { finish() }
        }

        companion object {

            private const val EXTRA_REQUIRED_MODE = "requiredMode"

            fun newIntent(context: Context, requiredMode: Int): Intent {
                return Intent(context, SettingActivity::class.java)
                    .putExtra(EXTRA_REQUIRED_MODE, requiredMode)
            }
        }
    }

    /**
     * Shows a web guide for enabling location, picked by required mode and OS version, with an up
     * button that closes it.
     */
    class LocationAdviceActivity : AppCompatActivity() {

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.location_advice_act)
            val requiredMode = intent.getIntExtra(EXTRA_REQUIRED_MODE, 13)
            val wvTerm = findViewById<WebView>(R.id.wvTerm)

            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.also {
                it.setDisplayHomeAsUpEnabled(true)
                it.title = ""
            }


            wvTerm.settings.apply {
                useWideViewPort = true
                javaScriptEnabled = true
            }

            // Android 9 and later get one set of pages and older versions another. Within each
            // set, mode 3 and mode 13 have their own page, and any other mode falls to the last
            // entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wvTerm.loadUrl(
                    when (requiredMode) {
                        3 -> "https://guides.example/guide/LocationSettingGuide_Android_9.0_GPS_only.html"
                        13 -> "https://guides.example/guide/LocationSettingGuide_Android_9.0.html"
                        else -> "https://guides.example/guide/LocationSettingGuide_Android_9.0_High_accuracy.html"
                    }
                )
            } else {
                wvTerm.loadUrl(
                    when (requiredMode) {
                        3 -> "https://guides.example/guide/LocationSettingGuide_Android_4.4_GPS_only.html"
                        13 -> "https://guides.example/guide/LocationSettingGuide_Android_4.4.html"
                        else -> "https://guides.example/guide/LocationSettingGuide_Android_4.4_High_accuracy.html"
                    }
                )
            }
        }

        /**
         * Up closes the screen, and the event is still passed to the superclass.
         */
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            if (item.itemId == android.R.id.home) {
                finish()
            }
            return super.onOptionsItemSelected(item)
        }

        companion object {
            private const val EXTRA_REQUIRED_MODE = "requiredMode"
            fun newIntent(context: Context, requiredMode: Int): Intent {
                return Intent(context, LocationAdviceActivity::class.java)
                    .putExtra(EXTRA_REQUIRED_MODE, requiredMode)
            }
        }
    }

    /**
     * Non-cancelable prompt that sends the user to system location settings or to
     * LocationAdviceActivity, with a message chosen by required mode.
     */
    class SettingDialog : androidx.fragment.app.DialogFragment() {

        private var finishActivity: Boolean = false
        private var requiredMode: Int = 13

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Arguments are required, so the dialog must be built with newInstance.
            val args = arguments!!
            finishActivity = args.getBoolean(FINISH_ARG)
            requiredMode = args.getInt(REQUIRED_MODE_ARG, 13)
            val context = activity!!
            return AlertDialog.Builder(context, R.style.AppCompat_AlertDialog)
                .setCancelable(false)
                .setMessage(
                    when (requiredMode) {
                        3 -> R.string.setting_location_gps
                        13 -> R.string.setting_location_high_gps
                        else -> R.string.setting_location
                    }
                )
                .setNeutralButton(R.string.how) { _, _ ->
                    startActivity(LocationAdviceActivity.newIntent(context, requiredMode))
                }
                .setPositiveButton(R.string.go_setting) { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .create()
        }

        /**
         * Closes the host activity on dismissal when built with finish=true, as SettingActivity
         * does.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity
            if (finishActivity && activity != null) {
                activity.finish()
            }
        }

        companion object {

            private const val FINISH_ARG = "finish"
            private const val REQUIRED_MODE_ARG = "requiredMode"

            fun newInstance(finish: Boolean, requiredMode: Int): SettingDialog {
                val args = Bundle()
                args.putBoolean(FINISH_ARG, finish)
                args.putInt(REQUIRED_MODE_ARG, requiredMode)
                val fragment = SettingDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Shows the location permission rationale. OK requests the given permission, or fine location
     * when none is given, through the activity.
     * Cancel closes the activity and ends the process.
     */
    class PermissionDialog : androidx.fragment.app.DialogFragment() {

        /**
         * Read from arguments, and cleared by either button so that dismissal does not finish the
         * activity a second time.
         */
        private var finishActivity: Boolean = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            val requestCode = args.getInt(REQUEST_CODE)
            finishActivity = args.getBoolean(FINISH_ARG)
            val context = activity!!
            return AlertDialog.Builder(context, R.style.AppCompat_AlertDialog)
                .setMessage(R.string.requesting_location_access_rationale)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ActivityCompat.requestPermissions(
                        context,
                        arrayOf(args.getString(PERMISSION_ARG) ?: Manifest.permission.ACCESS_FINE_LOCATION),
                        requestCode
                    )
                    // Keeps onDismiss from finishing the activity that must receive the permission
                    // result.
                    finishActivity = false
                }
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    finishActivity = false
                    activity!!.finish()
                    System.runFinalization()
                    exitProcess(0)
                }
                .create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity
            if (finishActivity && activity != null) {
                activity.finish()
            }
        }

        companion object {

            private const val FINISH_ARG = "finish"
            private const val REQUEST_CODE = "requestCode"

            fun newInstance(requestCode: Int, finish: Boolean): PermissionDialog {
                val args = Bundle()
                args.putInt(REQUEST_CODE, requestCode)
                args.putBoolean(FINISH_ARG, finish)
                val fragment = PermissionDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * Wraps the Play services error dialog for the given error code. The fragment and the inner
     * dialog are both non-cancelable, so the user must act on it.
     */
    class ErrorDialog : androidx.fragment.app.DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            val requestCode = args.getInt(REQUEST_CODE)
            val errorCode = args.getInt(ERROR_CODE)
            val googleAPI = GoogleApiAvailability.getInstance()
            // The result is asserted non-null, so an error code with no dialog throws here.
            val dialog = googleAPI.getErrorDialog(
                requireActivity(),
                errorCode,
                requestCode
            )!!
            dialog.setCancelable(false)
            return dialog
        }

        companion object {

            private const val REQUEST_CODE = "requestCode"
            private const val ERROR_CODE = "errorCode"

            fun newInstance(requestCode: Int, errorCode: Int): ErrorDialog {
                return ErrorDialog().apply {
                    isCancelable = false
                    arguments = Bundle().apply {
                        putInt(REQUEST_CODE, requestCode)
                        putInt(ERROR_CODE, errorCode)
                    }
                }
            }
        }
    }

    /**
     * Non-cancelable notice whose only button closes the activity and ends the process.
     */
    class MockLocationDialog : androidx.fragment.app.DialogFragment() {

        private var finishActivity: Boolean = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            finishActivity = args.getBoolean(FINISH_ARG)
            val context = activity!!
            return AlertDialog.Builder(context, R.style.AppCompat_AlertDialog)
                .setCancelable(false)
                .setMessage(R.string.error_mock_location)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    finishActivity = false
                    activity?.finish()
                    System.runFinalization()
                    exitProcess(0)
                }
                .create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity
            if (finishActivity && activity != null) {
                activity.finish()
            }
        }

        companion object {

            private const val FINISH_ARG = "finish"

            fun newInstance(finish: Boolean): MockLocationDialog {
                val args = Bundle()
                args.putBoolean(FINISH_ARG, finish)
                val fragment = MockLocationDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }

    /**
     * When the permission request has been denied before, shows PermissionDialog under the tag
     * "dialog". Otherwise it requests the permission directly, so the result reaches the activity
     * either way.
     */
    @JvmStatic
    fun requestPermission(activity: FragmentActivity, requestCode: Int, permission: String, finish: Boolean) {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the 'Don't ask again' checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // The permission string is added after newInstance, so the dialog requests this
            // permission instead of the fine-location fallback.
            PermissionDialog.newInstance(requestCode, finish)
                .apply { arguments?.putString(PERMISSION_ARG, permission) }
                .show(activity.supportFragmentManager, "dialog")
        } else {
            // request permission. The result is received in Activity.onRequestPermissionsResult()
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    // Required mode 13 accepts GPS with or without network, 1 needs both, 3 needs GPS only
    private fun checkLocation(activity: FragmentActivity, requestmode: Int, finish: Boolean = true, onSatisfied: () -> Unit) {
        // Examples: mode 3 with requestmode 13 passes, mode 3 with requestmode 1 fails, mode 2
        // fails for every requestmode, and a requestmode other than 1, 3 or 13 never passes.
        val mode = locationMode(activity)
        if (mode in arrayOf(
                1,
                3
            ) && requestmode == 13
            || mode == 1 && requestmode == 1
            || mode == 3 && requestmode == 3
        ) {
            onSatisfied()
        } else if (finish) {
            try {
                activity.startActivity(
                    SettingActivity.newIntent(activity, requestmode)
                )
            } catch (ignore: Throwable) {
            }
        }
    }
}
