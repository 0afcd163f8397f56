/*
 * Wakes the device and shows this screen over the lock screen, clears one tagged notification, and
 * can post a notification that opens the app's system settings page. onCreate handles all of it in
 * order: window flags, then the cancel, then the optional notification, then attaching the
 * injected DispatchFragment once. The companion builds launch intents that carry a bookId extra.
 */
package com.ralvalix.driver.ui.dipatching

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.applecabs.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.DispatchFragment
import unnamed.DispatchViewModel
import unnamed.FragmentReplacer

class DispatchActivity : AppActivity2<DispatchViewModel>() {

    @JvmField
    @Inject
    var contentFragment: Lazy<DispatchFragment>? = null

    override val viewModelClass get() = DispatchViewModel::class.java
    override val layoutId get() = R.layout.dispatch_act

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceIfNotRunning()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From API 27 on, these activity methods replace the window flags that the else branch
        // sets on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // Dismissal is requested only while the keyguard is locked, and the empty callback
            // ignores the outcome.
            if (keyguardManager.isKeyguardLocked) keyguardManager.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {})
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This cancels by both tag and id, so only a notification posted with this exact pair is
        // removed.
        notificationManager.cancel("direct_tag", 108722430)

        // A launch without this extra reads false and posts nothing.
        if (intent.getBooleanExtra("is_from_notification", false)) {
            showPermissionNotification()
        }

        // After recreation, the fragment manager restores the earlier fragment, so a new one is
        // attached only on first creation.
        if (null == supportFragmentManager.findFragmentById(R.id.contentFrame)) {
            FragmentReplacer.replace(this, contentFragment?.get() as Fragment, R.id.contentFrame)
        }
    }

    /**
     * One PendingIntent serves as both the tap action and the full-screen intent.
     */
    fun showPermissionNotification() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")

        val content = getString(R.string.setting_permission_require)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val appName = getString(R.string.app_name)
        val gallery = NotificationCompat.BigTextStyle()
        gallery.setBigContentTitle(appName)
        gallery.bigText(content)

        val builder = NotificationCompat.Builder(this, "8959869")
        with (builder) {
            setTicker(content)
            setContentTitle(appName)
            setContentText(content)
            setPriority(Notification.PRIORITY_HIGH)
            setSmallIcon(R.drawable.ic_notify)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
            setOnlyAlertOnce(true)
            setSound(soundUri)
            setDefaults(Notification.DEFAULT_ALL)
            setStyle(gallery)
            setContentIntent(pendingIntent)
            setFullScreenIntent(pendingIntent, true)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again with the same tag and id replaces the existing notification, and
        // setOnlyAlertOnce keeps those updates silent.
        notificationManager.notify("direct_tag", -2001574282, builder.build())
    }

    companion object FACTORY {
        fun createIntent(context: Context, bookId: String?): Intent = Intent(context, DispatchActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("bookId", bookId)

        /**
         * This returns exactly the intent that createIntent builds.
         */
        fun getIntent(context: Context, bookId: String?): Intent = createIntent(context, bookId)
    }
}
