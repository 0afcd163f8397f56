/*
 * Turns booking, trip, queue, call, chat, wallet, location and campaign events into Android
 * notifications and activity launches, and posts matching events on an Otto bus so screens that
 * are open can refresh. Most show methods first post an event, then build an Intent and pass it to
 * postNotification, which wraps it in a PendingIntent and posts it under the shared "direct_tag"
 * tag. Other methods build their own notifications with fixed ids, so the cancel methods and
 * OfferTimeoutConsumer can later remove them by the same tag and id. getContext picks the context
 * each method works with. Companion state holds one pending offer timeout and flags that stop the
 * connection-error and location notifications from repeating.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.ralvalix.driver.BaseApplication
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.voip.CallActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.squareup.otto.Bus
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.library.LifecycleTracker
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONObject
import org.linphone.core.Call
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Constructor-injected; the injected context is used directly only where getContext is bypassed,
 * and otherwise serves as the fallback when the application has no current context.
 */
class AppNotifier @Inject constructor(private val context: Context, private val bus: Bus, private val lifecycleTracker: LifecycleTracker) {
    /**
     * Error consumer for the offer timer subscription, so an error in the timer chain ends there
     * instead of reaching RxJava's global error handler. The private constructor and the companion
     * instance make it a single shared object.
     */
    class IgnoreErrorConsumer private constructor() : Consumer<Throwable> {
        override fun accept(t: Throwable) { /* ignored */ }

        companion object {
            val instance = IgnoreErrorConsumer()
        }
    }

    /**
     * Runs when an offer's timer fires. It removes the stored book if it is still pending, stops
     * the request tone and vibration started in showIncomingBook, and cancels the new-request
     * notification, which showNewRequestNotification posts under the same tag and id. The book's
     * bookId must be non-null.
     */
    private class OfferTimeoutConsumer internal constructor(private val repo: AppRepository, private val book: Book, private val manager: NotificationManager) : Consumer<Long> {

        override fun accept(t: Long) {
            val bookId = book.bookId!!
            val good = repo.findBookById(bookId)
            // Reads the book again from the repository instead of trusting the captured copy, so a
            // status change made after the offer arrived is respected. Only a stored book whose
            // status is still 1 is removed; a missing book or any other status leaves the
            // repository untouched.
            if (good != null && good.status == 1) {
                repo.removeBook(good.bookId!!)
            }
            // Alert shutdown and notification cancel run whether or not a book was removed, so the
            // offer UI is cleared even if the book was already handled.
            RideAlertPlayer.stopPlayer()
            RideAlertPlayer.cancelVibration()
            manager.cancel("direct_tag", 108722430)
        }

    }

    /**
     * isFCM is set on the book before the event is posted, so bus subscribers see where it came
     * from. The notification id is book.hashCode(), so posting again for a book with the same hash
     * replaces the earlier notification instead of adding one.
     */
    fun showBookFcmNotification(book: Book, isFCM: Boolean) {
        book.isFCM = isFCM
        val event = BookUpdateEvent(book)
        bus.post(event)
        var intent: Intent? = null
        val ctx = getContext().applicationContext

        // The array is typed Int? so a nullable status can be matched; a null status, or any
        // status other than 3 or 15, takes the DeliveryActivity branch.
        if (arrayOf<Int?>(3, 15).contains(book.status)) {
            intent = BooksActivity.Companion().newIntent(ctx, book.bookId!!, null, null)
                .putExtra("isFCM", isFCM)
            // BooksActivity opens at once unless the push came through FCM while the app is in the
            // background; in that case only the notification leads to it. The DeliveryActivity
            // branch never starts an activity directly.
            if (!isFCM || lifecycleTracker.isForeground) {
                ctx.startActivity(intent)
            }
        } else {
            intent = DeliveryActivity.createIntent(ctx, book)
                .putExtra("isFCM", isFCM)
        }
        postNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * loadBitmap makes blocking HTTP requests, so this call does not return until both downloads
     * have finished or failed. A failed or empty image gives a null bitmap, and the notification
     * then falls back to plain text.
     */
    fun showRichNotification(model: NotifyEvent) {
        val thumbnailBitmap = loadBitmap(model.thumbnail)
        val imageBitmap = if (model.image.isNullOrEmpty()) null else loadBitmap(model.image)
        buildRichNotification(model, imageBitmap, thumbnailBitmap)
    }

    /**
     * Picks the tap target from the deeplink, then plays the sound and posts the notification. Web
     * URLs open in a viewer, with Facebook links rewritten by getFacebookUrl. Links in the app's
     * own scheme are routed by host to a screen. Any other scheme leaves the intent null, and then
     * nothing is shown or played.
     */
    fun buildRichNotification(s: NotifyEvent, bitmap: Bitmap?, bitmapThumbnail: Bitmap?) {
        val deeplink = s.deeplink
        val u = Uri.parse(deeplink)
        val url = deeplink
        val host = u.host
        val scheme = u.scheme
        val ctx = getContext()
        var intent: Intent? = null
        if (url != null && (url.contains("https://") || url.contains("http://"))) {
            if (url.contains("facebook")) {
                // getFacebookUrl handles NameNotFoundException itself; this catch covers any other
                // failure while building the app link by falling back to the plain URL.
                try {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(getFacebookUrl(ctx, url))
                    }

                } catch (e: Exception) {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }
            } else {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
        } else {
            // The scheme is compared case-sensitively against the literal with its underscores
            // removed. A null scheme never matches, so such links get no notification.
            if ("applecabssouth_d".replace("_", "").equals(scheme, false)) {
                // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP
                // reuses an existing instance. campaignId is attached only when it is non-empty.
                intent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    s.campaignId?.let {
                        if (it.isNotEmpty()) {
                            putExtra("campaignId", s.campaignId)
                        }
                    }
                    putExtra("is_from_notification", true)
                }
                // MainActivity is the default target; the host cases below replace it, and unknown
                // or missing hosts keep it.
                intent.setClass(ctx, MainActivity::class.java)
                if (host != null) {
                    when (host) {
                        "wallet" -> {
                            // For a link such as <scheme>://wallet?type=x&action=y, "x" is added
                            // as subType (only when non-empty) and "y" as subAction, and
                            // ListWalletsActivity opens.
                            val subType = u.getQueryParameter("type")
                            val subAction = u.getQueryParameter("action")
                            subType?.let {
                                if (it.isNotEmpty())
                                    intent.putExtra("subType", subType)
                            }
                            if (host.isNotEmpty())
                                intent.putExtra("subAction", subAction)
                            intent.setClass(ctx, ListWalletsActivity::class.java)
                        }
                        "profile" -> {
                            intent.setClass(ctx, ProfileActivity::class.java)
                        }
                        "report" -> {
                            // Report and job links stay on MainActivity and use actionInMain to
                            // pick the tab, plus the type query value as the sub-tab (it may be
                            // null).
                            val subTab = u.getQueryParameter("type")
                            intent.putExtra("actionInReport", subTab)
                            intent.putExtra("actionInMain", "report")
                            intent.setClass(ctx, MainActivity::class.java)
                        }

                        "inbox" -> {
                            // The inbox id is whatever follows the last slash of the whole
                            // deeplink. For example, "<scheme>://inbox/42" gives "42", and
                            // "<scheme>://inbox" gives "inbox". A query string after the id stays
                            // part of it.
                            var inboxId: String? = null
                            if (url != null) {
                                inboxId = url.substring(url.lastIndexOf("/") + 1, url.length)
                            }
                            intent.putExtra("inboxId", inboxId)
                            intent.setClass(ctx, NotificationDetailActivity::class.java)
                        }
                        "job" -> {
                            val subTab = u.getQueryParameter("type")
                            intent.putExtra("actionInJob", subTab)
                            intent.putExtra("actionInMain", "job")
                            intent.setClass(ctx, MainActivity::class.java)
                        }
                        "map" -> {
                            intent.putExtra("actionInMain", "map")
                            intent.setClass(ctx, MainActivity::class.java)
                        }
                        "refer" -> {
                            // Referral and emergency links pass their action query value as
                            // subAction, even when it is null.
                            val subAction = u.getQueryParameter("action")
                            if (host.isNotEmpty()) {
                                intent.putExtra("subAction", subAction)
                            }
                            intent.setClass(ctx, ReferralActivity::class.java)
                        }
                        "setting"->{
                            intent.setClass(ctx, SettingActivity::class.java)
                        }
                        "bankInfo" -> {
                            intent.setClass(ctx, BankingInfoActivity::class.java)
                        }
                        "document" -> {
                            intent.setClass(ctx, DocumentsActivity::class.java)
                        }
                        "emergency" -> {
                            val action = u.getQueryParameter("action")
                            if (host.isNotEmpty()) {
                                intent.putExtra("subAction", action)
                            }
                            intent.setClass(ctx, EmergencyActivity::class.java)
                        }
                        else -> {
                            intent.setClass(ctx, MainActivity::class.java)
                        }
                    }
                } else {
                    intent.setClass(ctx, MainActivity::class.java)
                }
            }

        }
        intent?.let {
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with code
            // 0 and an Intent that filter-equals this one. An older rich notification with the
            // same target therefore stops responding to taps.
            val pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            val channelId = "channel_03"
            // Starts from the default notification sound. Values noti_1 to noti_4 switch it to the
            // matching raw resource sound_1 to sound_4, and any other value keeps the default.
            var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            s.sound?.let {
                when (it) {
                    "noti_1" -> soundUri = Uri.parse("android.resource://${ctx.packageName}/raw/sound_1")
                    "noti_2" -> soundUri = Uri.parse("android.resource://${ctx.packageName}/raw/sound_2")
                    "noti_3" -> soundUri = Uri.parse("android.resource://${ctx.packageName}/raw/sound_3")
                    "noti_4" -> soundUri = Uri.parse("android.resource://${ctx.packageName}/raw/sound_4")
                }
            }

            // The sound is played here directly through a Ringtone. A playback failure is only
            // printed, so the notification is still posted.
            try {
                RingtoneManager.getRingtone(ctx.applicationContext, soundUri).play()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // On Android O and later the channel is created with no sound, so the ringtone above
            // is not played a second time by the channel. Creating a channel that already exists
            // does not change its sound or importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "Rider notification"
                    setSound(null, null)
                }
                val notificationManager = ctx.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)

            }

            // There are two picture styles: bigImageStyle keeps the large icon when expanded, and
            // bigImageSmall hides it with bigLargeIcon(null).
            val bigImageStyle = NotificationCompat.BigPictureStyle().run {
                bigPicture(bitmap)
            }

            val bigImageSmall = NotificationCompat.BigPictureStyle().run {
                bigPicture(bitmap)
                bigLargeIcon(null as Bitmap?)
            }
            val bigTextStyle = NotificationCompat.BigTextStyle().run {
                setBigContentTitle(s.title)
                bigText(s.body)
            }
            // The default is text with bigTextStyle, which is kept when bitmap is null. When a
            // bitmap exists, imageMode is lowercased with Locale.US, so "LARGE" also matches.
            // "small" uses the thumbnail (or the image) as the large icon and keeps text style.
            // "large" drops the icon and shows the big picture. Anything else, including null,
            // shows the thumbnail icon plus the big picture, and hides the icon when expanded.
            val builder = NotificationCompat.Builder(ctx, channelId)
                .apply {
                    setContentTitle(s.title)
                    setTicker(s.title)
                    setContentText(s.body)
                    setSmallIcon(R.drawable.ic_notify)
                    setPriority(NotificationCompat.PRIORITY_HIGH)
                    setAutoCancel(true)
                    setDefaults(Notification.DEFAULT_VIBRATE)
                    setLargeIcon(bitmap)
                    setContentIntent(pendingIntent)
                    setStyle(bigTextStyle)
                    bitmap?.let {
                        when (s.imageMode?.lowercase(Locale.US)) {
                            "small" -> setLargeIcon(bitmapThumbnail ?: bitmap)
                            "large" -> {
                                setLargeIcon(null as Bitmap?)
                                setStyle(bigImageStyle)
                            }
                            else -> {
                                setLargeIcon(bitmapThumbnail ?: bitmap)
                                setStyle(bigImageSmall)
                            }
                        }
                    }
                }

            val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val tag = "direct_tag"
            // Current millis truncated to Int gives each rich notification its own id, so they
            // stack instead of replacing each other. Two posted in the same millisecond would
            // share an id.
            val id = System.currentTimeMillis().toInt()
            notificationManager.notify(tag, id, builder.build())
        }
    }

    /**
     * The number i is both the PendingIntent request code and the notification id. Reusing i
     * therefore replaces the earlier notification and, through FLAG_CANCEL_CURRENT, cancels its
     * PendingIntent. The caller's Intent is changed in place by the added is_from_notification
     * extra.
     */
    fun postNotification(i: Int, s: String?, intent: Intent) {
        intent.putExtra("is_from_notification", true)
        val ctx = getContext()
        val flags = PendingIntent.FLAG_CANCEL_CURRENT
        val pendingIntent = PendingIntent.getActivity(ctx, i, intent, flags)
        val channelId = "8959869"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(ctx, channelId)
        val appName = ctx.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(appName)
            bigText(s)
        }
        builder.apply {
            setContentTitle(appName)
            setTicker(s)
            setContentText(s)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setDefaults(Notification.DEFAULT_ALL)
            setAutoCancel(true)
            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
        }

        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val tag = "direct_tag"
        notificationManager.notify(tag, i, builder.build())
    }

    /**
     * Builds the ongoing new-request notification with an Accept action. Price choice: a
     * founder-fund book uses fare. Otherwise totalWithoutPromo is used when background is allowed,
     * else fare, with null counted as 0.0. Example: not founder-fund, background not allowed, fare
     * 12.5, destination set: the fare message shows 12.5 formatted in currencyISO.
     */
    fun showNewRequestNotification(ctx: Context, book: Book, manager: NotificationManager, dbSource: AppRepository, isFromFcm: Boolean) {
        val eB = dbSource.isBookPresent(book.vehicleType)
        val customPrice = if (book.isFounderFund()) {
            book.fare ?: 0.0
        } else {
            if (dbSource.isBackgroundAllowed) {
                book.totalWithoutPromo ?: 0.0
            } else {
                book.fare ?: 0.0
            }
        }

        // The price is hidden only when all three hold: the price is 0.0, there is no destination,
        // and typeRate is 0 or null. The fare text also needs isBookPresent for the vehicle type;
        // otherwise only the pickup address is shown.
        val hide = customPrice == 0.0 && book.destination == null && (book.typeRate ?: 0) == 0
        val shortMsg = if (eB && !hide) {
            ctx.getString(R.string.new_request_job_fare, book.pickup?.address, CurrencyHelper.formatCurrency(book.currencyISO, customPrice))
        } else
            ctx.getString(R.string.new_job, book.pickup?.address)

        // is_from_notification is true only when the request did not come through FCM.
        val intent = DispatchActivity.createIntent(ctx, book.bookId).putExtra("is_from_notification", !isFromFcm).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The tap and Accept intents differ only by extras, which PendingIntent matching ignores.
        // The separate request codes 1 and 2 keep them from collapsing into one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(ctx, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val channelId = "8959869"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val tag = "direct_tag"
        // This fixed id is the one OfferTimeoutConsumer cancels. Each new request replaces the
        // previous one, and setOngoing stops the user from swiping it away.
        val id = 108722430

        val builder = NotificationCompat.Builder(ctx, channelId)
        val appName = ctx.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(appName)
            bigText(shortMsg)
        }
        builder.apply {
            setContentTitle(appName)
            setTicker(shortMsg)
            setContentText(shortMsg)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setDefaults(Notification.DEFAULT_ALL)
            setAutoCancel(true)
            setOngoing(true)
            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
            addAction(android.R.color.transparent, ctx.getString(R.string.accept),
                PendingIntent.getActivity(ctx, 2, DispatchActivity.createIntent(ctx, book.bookId).putExtra("accept", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT))
        }
        manager.notify(tag, id, builder.build())
    }

    /**
     * Posts a notification with a Call action that opens the dialer with the phone text and a
     * continue action that opens MainActivity. Both PendingIntents use request code 0 but differ
     * in action and component, so they stay separate.
     */
    fun showBookCallNotification(book: Book, phone: String?) {
        val event = BookUpdateEvent(book)
        bus.post(event)
        val ctx = getContext()
        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("event", event)
        }
        val pending = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val number = "tel: $phone"
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(number))
        val pCallIntent = PendingIntent.getActivity(ctx, 0, callIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val channelId = "8959869"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val contentText = book.msg
        val builder = NotificationCompat.Builder(ctx, channelId)
        val appName = ctx.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(appName)
            bigText(contentText)
        }
        builder.apply {
            setContentTitle(appName)
            setTicker(contentText)
            setContentText(contentText)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setAutoCancel(true)

            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setDefaults(Notification.DEFAULT_ALL)
            setStyle(bigTextStyle)
            addAction(android.R.color.transparent, ctx.getString(R.string.call), pCallIntent)
            addAction(android.R.color.transparent, ctx.getString(R.string.continue_ride), pending)
            setContentIntent(pending)
        }

        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val tag = "direct_tag"
        val id = book.hashCode()
        notificationManager.notify(tag, id, builder.build())
    }

    /**
     * No notification is posted here. The message is stored on the book, an Operation with status
     * 2 is posted only when isPickup is explicitly false (null skips it), and BooksActivity is
     * started directly.
     */
    fun showBookStatusNotification(isPickup: Boolean?, book: Book, msg: String) {
        book.msg = msg
        val event = BookUpdateEvent(book)
        bus.post(event)
        if (null != isPickup && !isPickup) {
            val operation = Operation()
            operation.status = 2
            bus.post(operation)
        }

        val ctx = getContext()
        val intent = BooksActivity.Companion().newCompleteIntent(ctx, book.bookId!!, msg, event)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ctx.startActivity(intent)
    }

    /**
     * The Intent carries only the bookId and flags; the notification id is book.hashCode().
     */
    fun showBookMessage(book: Book) {
        bus.post(BookUpdateEvent(book))
        val intent = Intent().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("bookId", book.bookId)
        }
        postNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * TripEvent is always posted first. A push uses an empty Intent. A scheduled trip opens
     * ScheduleDetailActivity for tripId, with "" when it is null. Otherwise a ReloadEvent is
     * posted as well and MainActivity opens.
     */
    fun showTripNotification(msg: String, trip: Trip, isSchedule: Boolean, fromPush: Boolean) {
        val event = TripEvent()
        bus.post(event)
        val ctx = getContext()
        val intent = if (fromPush) {
            Intent()
        } else {
            if (isSchedule) {
                ScheduleDetailActivity.createIntent(ctx, trip.tripId ?: "", 1)
            } else {
                bus.post(ReloadEvent())
                Intent(ctx, MainActivity::class.java)
            }
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postNotification(trip.hashCode(), msg, intent)
    }

    fun showTripDetailNotification(book: Book) {
        val event = BookUpdateEvent(book)
        bus.post(event)

        val ctx = getContext()
        val intent = Intent(ctx, TripDetailActivity::class.java).apply {
            // OR-ing keeps any flags already set before adding NEW_TASK; the extra carries the
            // bookId, or null when the event has no book.
            flags = flags.or(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("eventAssignReservation", event.book?.bookId)
        }
        postNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * Posts the new inbox item and the badge count before notifying. The id comes from
     * contentId.hashCode(), which is 0 when contentId is null.
     */
    fun showNotificationDetail(notification: InboxEvent, msg: String, size: Int) {
        bus.post(NewInboxEvent(notification))
        bus.post(BadgeCountEvent(size))
        val intent = Intent(getContext(), NotificationDetailActivity::class.java)
            .putExtra("new_notification", notification)
        postNotification(notification.contentId.hashCode(), msg, intent)
    }

    /**
     * receivedTime is stamped before validation. An invalid book returns at once, with no sound,
     * vibration or timer. book.offerInterval must be non-null; its value is the timeout in
     * milliseconds.
     */
    fun showIncomingBook(book: Book, dbSource: AppRepository, isFromFcm: Boolean) {
        book.receivedTime = System.currentTimeMillis()
        val booked = dbSource.isBookValid(book)
        if (!booked) {  // insert fail
            return
        }

        val ctx = getContext().applicationContext
        RideAlertPlayer.startVibration(ctx)
        RideAlertPlayer.playRequestTone(ctx)
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Disposing the previous timer means only the newest offer's timeout stays pending. An
        // earlier offer's OfferTimeoutConsumer then never runs for that book.
        offerDisposable?.let {
            if (!it.isDisposed) {
                offerDisposable!!.dispose();
            }
        }
        // The notification is posted only in the background. updateStatus 5 is set on the book and
        // broadcast, and the log call is wrapped so a JSON or logging failure cannot stop the
        // offer flow.
        if (!lifecycleTracker.isForeground) {
            showNewRequestNotification(ctx, book, manager, dbSource, isFromFcm)
            book.updateStatus = 5
            bus.post(BookUpdateEvent(book))
            try {
                val data = JSONObject().apply {
                    put("message", "book showing notification")
                    put("fcm", isFromFcm)
                    put("bookId", book.bookId)
                }
                Logger.log("NotificationService", "rqJob", data)
            } catch (ignore: Throwable) {
            }

        }
        val offerDelay: Long = book.offerInterval!!.toLong()
        // dismiss the offer once its interval has elapsed
        offerDisposable = Observable.timer(offerDelay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
            .subscribe(OfferTimeoutConsumer(dbSource, book, manager), IgnoreErrorConsumer.instance)
        // DispatchActivity opens directly unless the offer came through FCM while the app is in
        // the background; then only the notification leads there.
        if (!isFromFcm || lifecycleTracker.isForeground) {
            ctx.startActivity(DispatchActivity.createIntent(ctx, book.bookId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }

    /**
     * Posts the notification and also starts MainActivity with the same Intent. postNotification
     * has already added is_from_notification to it, so the started activity sees that extra too.
     */
    fun showActivityNotification(book: Book) {
        val event = BookUpdateEvent(book)
        bus.post(event)
        val ctx = getContext()
        val intent = MainActivity.newIntent(ctx, false)
        intent.putExtra("event", event)
        postNotification(book.hashCode(), book.msg, intent)
        context.startActivity(intent)
    }

    fun showBookMainNotification(book: Book) {
        val event = BookUpdateEvent(book)
        bus.post(event)
        val ctx = getContext()
        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("event", event)
        }
        postNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * Only broadcasts the response; no notification or activity.
     */
    fun showBookResponse(response: Book) {
        bus.post(NewTripEvent(response))
    }

    fun showScheduleNotification(book: Book) {
        val event = ScheduleUpdatedEvent(book)
        bus.post(event)
        val ctx = getContext()
        val intent = ScheduleDetailActivity.createIntent(ctx, book.tripId ?: "", 1)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postNotification(book.hashCode(), book.msg, intent)
    }

    /**
     * Opens CallActivity at once and also posts the ongoing full-screen call notification, which
     * cancelCallNotification removes.
     */
    fun showIncomingCall(msg: String, toUri: String?, displayName: String?) {
        val ctx = getContext()
        val intent = CallActivity.createIntent(ctx, Call.State.IncomingReceived, toUri, displayName)
        ctx.startActivity(intent)
        showCallNotification(msg, intent, ctx)
    }

    fun postEvent(model: RemainingAmountResponse) {
        bus.post(model)
    }

    fun postRefreshEvent() {
        bus.post(RefreshEvent())
    }

    /**
     * Shown once per error episode: the flag stays set until cancelConnectionError clears it. In
     * the foreground nothing happens and the flag is left unset. Type -1 picks the "can not
     * connect" text; any other value picks "no connection".
     */
    fun showConnectionError(type: Int) {
        if (errorNotificationShown || lifecycleTracker.isForeground) {
            return
        }
        errorNotificationShown = true
        val errorText: String
        if (type == -1) {
            errorText = getContext().getString(R.string.error_can_not_connect)
        } else {
            errorText = getContext().getString(R.string.error_no_connection)
        }
        val intent = Intent(getContext(), MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        val pending = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val channelId = "8959869"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(getContext(), channelId)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(getContext().getString(R.string.app_name))
            bigText(errorText)
        }
        builder.apply {
            setContentTitle(getContext().getString(R.string.app_name))
            setTicker(errorText)
            setContentText(errorText)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setDefaults(Notification.DEFAULT_ALL)
            setStyle(bigTextStyle)
            setContentIntent(pending)
            setFullScreenIntent(pending, true)
        }


        val notificationManager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", 7568, builder.build())
    }

    /**
     * MainActivity is the target in the foreground and LauncherActivity otherwise. The id is
     * current millis truncated to Int, so each message gets its own notification.
     */
    fun showMessageNotification(context: Context, mess: String, model: BooleanPair) {
        bus.post(model)
        val i: Intent
        i = if (DeviceUtils.isAppInForeground(context)) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(context, LauncherActivity::class.java)
        }
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postNotification(System.currentTimeMillis().toInt(), mess, i)
    }

    /**
     * model.id must be non-null; its hash keys the notification, so a repeat top-up with the same
     * id replaces the earlier one.
     */
    fun showCreditWalletNotification(model: TopupEvent, msg: String) {
        bus.post(BalanceUpdateEvent(true, "notify"))
        val ctx = getContext()
        val intent = Intent(ctx, CreditWalletActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("CreditWalletBalance", CreditWalletBalance())
        }
        postNotification(model.id!!.hashCode(), msg, intent)
    }

    /**
     * getContext may return the current activity, hence the type check: in the foreground
     * MainActivity is started only when the current context is not already MainActivity. In the
     * background a yes/no notification is posted instead.
     */
    fun showConfirmJoinQueue(model: EnterQueue) {
        val ctx = getContext()
        val msg = ctx.getString(R.string.confirm_join_queue, model.name)
        if (DeviceUtils.isAppInForeground(ctx)) {
            bus.post(model)
            if (ctx !is MainActivity) {
                val intent = Intent(ctx, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                ctx.startActivity(intent)
            }
        } else {
            showJoinQueueNotification(model, msg)
        }
    }

    /**
     * All three PendingIntents target MainActivity and differ only in the model's index (0 for No,
     * 1 for Yes, 2 for a tap). The distinct request codes 0, 1 and 2 keep them separate.
     */
    fun showJoinQueueNotification(model: EnterQueue, msg: String?) {
        val ctx = getContext()
        var flags = PendingIntent.FLAG_CANCEL_CURRENT
        val intent0 = PendingIntent.getActivity(ctx, 0, MainActivity.getEnterQueueIntent(getContext(), EnterQueueIntentModel(model, 0)), flags)
        val intent1 = PendingIntent.getActivity(ctx, 1, MainActivity.getEnterQueueIntent(getContext(), EnterQueueIntentModel(model, 1)), flags)
        val pendingIntent = PendingIntent.getActivity(ctx, 2, MainActivity.getEnterQueueIntent(getContext(), EnterQueueIntentModel(model, 2)), flags)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "8959869"
        val appName = ctx.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(appName)
            bigText(msg)
        }
        val builder = NotificationCompat.Builder(ctx, channelId)
        builder.apply {
            setContentTitle(appName)
            setTicker(msg)
            setContentText(msg)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setDefaults(Notification.DEFAULT_ALL)
            setAutoCancel(true)
            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setStyle(bigTextStyle)
            addAction(android.R.color.transparent, ctx.getString(R.string.no), intent0)
            addAction(android.R.color.transparent, ctx.getString(R.string.yes), intent1)
            setContentIntent(pendingIntent)
        }
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", model.hashCode(), builder.build())
    }

    /**
     * Queue info and state are stored before the model is posted, so subscribers read the updated
     * state. isShowToast tells them whether the app was in the foreground. The notification is
     * posted only in the background.
     */
    fun showForceJoinQueue(model: ForceQueueEvent, dbSource: AppRepository) {
        val ctx = getContext()
        model.returnCode = 1
        dbSource.saveDeviceInfo(model.queueInfo)
        dbSource.updateQueueState(true, model.queueInfo?.queueId, model.position)
        val msg = ctx.getString(R.string.force_join_queue, model.queueInfo?.name)
        model.isShowToast = DeviceUtils.isAppInForeground(ctx)
        bus.post(model)
        if (DeviceUtils.isAppInForeground(ctx)) {
            if (ctx !is MainActivity) {
                val intent = Intent(ctx, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                ctx.startActivity(intent)
            }
        } else {
            val intent = MainActivity.getForceJoinQueueIntent(ctx, model)
            postNotification(model.hashCode(), msg, intent)
        }
    }

    /**
     * The working flag is cleared before anything else. The foreground and background handling
     * then follows the same pattern as showForceJoinQueue.
     */
    fun showKickOutNotification(model: KickOutEvent, dbSource: AppRepository) {
        val ctx = getContext()
        dbSource.setWorkingFlag(false)
        val msg = ctx.getString(R.string.kick_out_queue)
        model.isShowToast = DeviceUtils.isAppInForeground(ctx)
        bus.post(model)
        if (DeviceUtils.isAppInForeground(ctx)) {
            if (ctx !is MainActivity) {
                val intent = Intent(ctx, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                ctx.startActivity(intent)
            }
        } else {
            val intent = MainActivity.getKickOutIntent(ctx, model)
            postNotification(model.hashCode(), msg, intent)
        }
    }

    /**
     * Uses a fixed id shared with cancelCallNotification. The notification is ongoing and has a
     * full-screen intent, so it cannot be swiped away and can appear over the lock screen.
     */
    fun showCallNotification(msg: String, intent: Intent, context: Context) {
        val flags = PendingIntent.FLAG_CANCEL_CURRENT
        val pendingIntent = PendingIntent.getActivity(context, 1, intent, flags)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "8959869"
        val appName = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(appName)
            bigText(msg)
        }
        val builder = NotificationCompat.Builder(context, channelId)
        builder.apply {
            setContentTitle(appName)
            setTicker(msg)
            setContentText(msg)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setDefaults(Notification.DEFAULT_ALL)
            setAutoCancel(true)
            setOngoing(true)
            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
            setFullScreenIntent(pendingIntent, true)
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", -1961529314, builder.build())
    }

    /**
     * Clearing the flag lets the next showConnectionError post again.
     */
    fun cancelConnectionError() {
        errorNotificationShown = false
        val notificationManager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("direct_tag", 7568)
    }

    fun cancelCallNotification() {
        val ctx = getContext()
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("direct_tag", -1961529314)
    }


    /**
     * The fixed id means repeated missed calls replace a single notification instead of stacking.
     */
    fun showMissedCallNotification() {
        val ctx = getContext()
        val intent = Intent().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        postNotification(3045982, ctx.getString(R.string.voip_missed_call), intent)
    }


    /**
     * In the foreground MessagesActivity is opened unless it is already the current context. In
     * the background the notification is keyed by bookId.hashCode(), so a newer message for the
     * same booking replaces the older one.
     */
    fun showChatNotification(bookId: String, msg: String, receiveMessage: ChatMessage) {
        bus.post(receiveMessage)
        val ctx = getContext()
        if (DeviceUtils.isAppInForeground(ctx)) {
            if (ctx !is MessagesActivity) {
                val intent = Intent(MessagesActivity.newIntent(ctx, bookId))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ctx.startActivity(intent)
            }
        } else {
            val intent = Intent(MessagesActivity.newIntent(ctx, bookId))
            postNotification(bookId.hashCode(), msg, intent)
        }
    }

    /**
     * Blocking HTTP fetch. Any throwable, such as a null or malformed URL, an I/O error or an
     * error status, gives null. BitmapFactory also gives null for data that is not an image. use
     * closes the stream, and finally always disconnects.
     */
    fun loadBitmap(url: String?): Bitmap? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input = connection.inputStream
            return input.use { BitmapFactory.decodeStream(it) }
        } catch (e: Throwable) {
            return null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Returns BaseApplication.currentContext when it is set, otherwise the injected context. The
     * result can be an activity, which is why callers compare it with activity types.
     */
    fun getContext(): Context {
        return if (context is BaseApplication) {
            (context as BaseApplication).currentContext ?: context
        } else {
            context
        }
    }

    /**
     * If the Facebook app is installed at or above the version threshold, the URL is wrapped in a
     * facewebmodal link. An older install gets a fixed page link, and when the app is not
     * installed the original URL is returned.
     */
    fun getFacebookUrl(context: Context, url: String): String {
        val result = try {
            val packageManager = context.packageManager
            val info = packageManager.getPackageInfo("com.facebook.katana", 0)

            if (info.versionCode >= 3002850) {
                "fb://facewebmodal/f?href=$url"
            } else {
                "fb://page/examplepage"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            url
        }
        return result
    }

    /**
     * Status 1 clears the flag and cancels the notification. Any other status shows it once, and
     * it is not shown again until status 1 resets the flag.
     */
    fun showLocationSettingNotification(status: Int) {
        val ctx = getContext()
        if (status == 1) {
            locationNotificationShown = false
            val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel("direct_tag", 98689)
            return
        }
        if (locationNotificationShown) {
            return
        }
        locationNotificationShown = true
        val errorText = ctx.getString(R.string.update_setting_location)
        val intent = Intent(ctx, LocationAdviceActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        val pending = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val channelId = "8959869"
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(getContext().getString(R.string.app_name))
            bigText(errorText)
        }
        var builder = NotificationCompat.Builder(getContext(), channelId)
        builder.apply {
            setContentTitle(getContext().getString(R.string.app_name))
            setTicker(errorText)
            setContentText(errorText)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setSound(soundUri)
            setPriority(NotificationCompat.PRIORITY_MAX)
            setDefaults(Notification.DEFAULT_ALL)
            setStyle(bigTextStyle)
            setContentIntent(pending)
        }

        val notificationManager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", 98689, builder.build())
    }

    companion object {
        /**
         * Companion state is shared by all AppNotifier instances. Only this class can assign the
         * timer, and showIncomingBook disposes it before replacing it.
         */
        var offerDisposable: Disposable? = null
            private set

        private var errorNotificationShown: Boolean = false
        var locationNotificationShown: Boolean = false
    }
}
