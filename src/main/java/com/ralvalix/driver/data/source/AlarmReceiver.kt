/*
 * Turns alarm broadcasts into notifications, along two paths. The "reminder" action carries a
 * booking id: the booking is looked up in the injected DatabaseSource, and
 * showReservationNotification builds a notice that opens MainActivity with a BookUpdateEvent. Any
 * other action is treated as a timed alert. Its "ALARM_NOTIFY_TIME" extra gives an hour and
 * minute, and the alert is shown only if notifications are allowed and the current time is before
 * that time plus two minutes. Injection must run in onReceive before dbSource is read, and both
 * paths clear all of the app's notifications before posting their own.
 */
package com.ralvalix.driver.data.source

import com.ralvalix.driver.ui.launcher.LauncherActivity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.ralvalix.driver.ui.main.MainActivity
import com.mivitra.applecabs.driver.R
import java.util.Calendar
import javax.inject.Inject
import dagger.android.AndroidInjection
import unnamed.Book
import unnamed.BookUpdateEvent
import unnamed.DatabaseSource
import unnamed.DateFormatter
import unnamed.AddressFormatter

class AlarmReceiver : BroadcastReceiver() {
    /**
     * Filled by AndroidInjection.inject in onReceive; because it is lateinit, reading it before
     * that call throws.
     */
    @Inject
    lateinit var dbSource: DatabaseSource

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent ends the broadcast with nothing shown, since the context is
        // needed for injection.
        context ?: return
        intent ?: return
        // This must run before any dbSource access below.
        AndroidInjection.inject(this, context)

        when (intent.action) {
            "reminder" -> {
                // A missing extra becomes an empty id, which still goes to the lookup; if no
                // booking is found, nothing is shown.
                val bookId = intent.getStringExtra("bookId") ?: ""
                val book = dbSource.findBookById(bookId) ?: return
                showReservationNotification(book, context)
            }
            else -> {
                val hhmm = intent.getStringExtra("ALARM_NOTIFY_TIME") ?: return
                // The extra is expected in "hours:minutes" form, for example "14:30", and the hour
                // is the part before the colon.
                val hh = hhmm.split(":")[0].toInt()
                // The alarm stays valid until two minutes after the given time
                val mm = hhmm.split(":")[1].toInt() + 2
                // Builds today's date with the alarm's hour and minute, while seconds and
                // milliseconds stay those of now. For example, "14:59" gives minute 61, which the
                // lenient default Calendar rolls over to 15:01.
                val triggerTime = Calendar.getInstance()
                triggerTime.setTimeInMillis(System.currentTimeMillis())
                triggerTime.set(Calendar.HOUR_OF_DAY, hh)
                triggerTime.set(Calendar.MINUTE, mm)
                // Both the user preference and the time window must pass. An alert received at
                // 14:35 for "14:30" is past the 14:32 limit and is dropped silently.
                if (dbSource.isAllowNotifications() && System.currentTimeMillis() < triggerTime.timeInMillis) {
                    val title = intent.getStringExtra ("ALARM_NOTIFY_TITLE") ?: ""
                    val message = intent.getStringExtra ("ALARM_NOTIFY_MSS") ?: ""
                    //Notification
                    val activityClass = if (!dbSource.isUserVerified()) LauncherActivity::class.java else MainActivity::class.java
                    val intent = Intent(context, activityClass)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Marks the launch so the opened activity can tell that it came from this
                    // alert.
                    intent.putExtra("eventAlarm", true)
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching
                    // pending intent, so only the newest extras are delivered.
                    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                    val defaultSound: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val appName = context.getString(R.string.app_name)
                    val notiStyle = NotificationCompat.BigTextStyle()
                    notiStyle.setBigContentTitle(title)
                    notiStyle.bigText(message)
                    // Uses the same channel id as the reservation notification below.
                    val mBuilder = NotificationCompat.Builder(context, "8959869")
                    mBuilder.setSubText(appName)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setPriority(4)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(notiStyle)
                        .setContentIntent(pendingIntent)

                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Clears every notification of the app, including an earlier reservation
                    // notice, so only this alert remains visible.
                    notificationManager.cancelAll()
                    // The empty tag with id 6720 keeps this alert apart from the reservation
                    // notification, which uses id 8769.
                    notificationManager.notify("", 6720, mBuilder.build())
                }
            }
        }
    }

    /**
     * Builds and posts the reminder for one booking. pickUpTime and pickup must both be set,
     * because a null value throws NullPointerException at the !! below.
     */
    fun showReservationNotification(book: Book, context: Context) {
        val timestamp = book.pickUpTime!!
        val pickup = book.pickup!!
        val timeZone = pickup.timezone
        // The result of isPreferenceReady picks the time format passed to DateFormatter.
        val isMilitaryTime = dbSource.isPreferenceReady()
        val bookTime = DateFormatter.format(timestamp, timeZone, isMilitaryTime)
        val address = AddressFormatter.format(book.pickup!!)
        // The string resource takes the booking id, the formatted time and the address as its
        // three arguments.
        val title = context.getString(R.string.title_reservation_notification, book.bookId, bookTime, address)
        // The whole booking travels in the launch intent, so MainActivity receives it under the
        // "event" extra.
        val event = BookUpdateEvent(book = book)
        //Notification
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("event", event)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val defaultSound: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val appName = context.getString(R.string.app_name)
        val notiStyle = NotificationCompat.BigTextStyle()
        // Here the app name is the title and the reservation text is the body, which is the
        // reverse of the alert path.
        notiStyle.setBigContentTitle(appName)
        notiStyle.bigText(title)
        val mBuilder = NotificationCompat.Builder(context, "8959869")
        mBuilder.setSubText(title)
            .setContentTitle(appName)
            .setContentText(title)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(4)
            .setAutoCancel(true)
            .setSound(defaultSound)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(notiStyle)
            .setContentIntent(pendingIntent)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        notificationManager.notify("", 8769, mBuilder.build())
    }
}
