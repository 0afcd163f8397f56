/*
 * Turns incoming server events (bookings, trips, cancellations, edits, top-ups, chat, calls,
 * flight updates) into changes in AppRepository and user-facing notifications through AppNotifier.
 * Most handlers follow one path: look up the stored booking by id, then save or remove it. They
 * then set updateStatus and msg from localized string resources and hand the booking to a single
 * notifier method. Every handler keyed by a booking id does nothing when findBookById returns
 * null. Separately, each booking's reminder is written as a calendar event plus an exact alarm,
 * local notifications become daily repeating alarms, and both kinds of alarm go to AlarmReceiver.
 * Handlers that remove a booking also delete its calendar event and re-evaluate its trip before
 * notifying.
 */
package unnamed

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.CalendarContract

import com.ralvalix.driver.data.source.AlarmReceiver
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.mivitra.applecabs.driver.R

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no fields; each handler works only through its arguments and the system services it
 * fetches from the given Context.
 */
object NotificationHandler {

    /**
     * Pass-through: no storage is touched here, and the repository is handed on to
     * showKickOutNotification.
     */
    fun handleKickOut(response: KickOutEvent, notification: AppNotifier, dbSource: AppRepository) {
        notification.showKickOutNotification(response, dbSource)
    }

    fun handleEnterQueue(response: EnterQueue, notification: AppNotifier) {
        notification.showConfirmJoinQueue(response)
    }

    /**
     * Acts only when the event carries a booking id and that booking is stored; otherwise nothing
     * happens. The booking is removed from storage and its calendar reminder deleted before the
     * notification, while the in-memory copy still supplies the id and pickup for the message.
     */
    fun handleAssignedJob(response: AssignedJobEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.info?.bookId?.let { bookId ->
            dbSource.findBookById(bookId)?.let { book ->
                dbSource.removeBook(bookId)
                removeCalendarEvent(context, bookId)
                // pickup!! throws if the stored booking has no pickup, after the booking and its
                // calendar event are already gone.
                val message = context.getString(R.string.order_assigned_another_driver, book.bookId, AddressFormatter.format(book.pickup!!))
                // Set on the copy after removeBook, so the status travels with the notification
                // rather than into storage here.
                book.updateStatus = -1
                book.msg = message
                notification.showBookMainNotification(book)
            }
        }
    }

    /**
     * isScanned defaults to false and is forwarded unchanged, together with the repository.
     */
    fun handleBook(book: Book, dbSource: AppRepository, notification: AppNotifier, isScanned: Boolean = false) {
        notification.showIncomingBook(book, dbSource, isScanned)
    }

    fun handleTopup(response: TopupEvent, notificationManager: AppNotifier, context: Context) {
        // Message choice: a status of "success" in any letter case gives the deferred-success
        // text. A failure whose from is "cc" gets a text looked up by errorCode through
        // ErrorCodes. Any other failure gets the generic failure text.
        var msg = if (response.status.equals("success", ignoreCase = true))
            context.getString(R.string.topup_success_later)
        else
            if (response.from.equals("cc", ignoreCase = true)) {
                val messageId = ErrorCodes.getMessage(response.errorCode)
                context.getString(messageId)
            } else
                context.getString(R.string.topup_failed)

        // A non-empty errorMessage is appended in parentheses; for example, base text "X" with
        // errorMessage "E" becomes "X (E)". A null or empty one leaves the text unchanged.
        if (!response.errorMessage.isNullOrEmpty()) msg = String.format(Locale.getDefault(), "%s (%s)", msg, response.errorMessage)
        notificationManager.showCreditWalletNotification(response, msg)
    }

    /**
     * from == 3 selects the dispatcher wording and any other value the customer wording. Fare and
     * type rate are overwritten only when the event's estimate carries them, so a change without
     * an estimate keeps the old fare.
     */
    fun handleDestinationChanged(from: Int, response: DestinationResponse, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.findBookById(response.bookId)?.let { book ->

            val message = if (from == 3) context.getString(R.string.book_destination_changed_by_dispatcher) else context.getString(R.string.book_destination_changed_by_customer)
            book.updateStatus = 1
            book.msg = message
            book.destination = response.destination
            val fare = response.estimate?.fare?.etaFare
            val typeRate = response.estimate?.fare?.typeRate
            if (fare != null) book.fare = fare
            if (typeRate != null) book.typeRate = typeRate
            // Saved before notifying, so anything the notifier reads from storage already has the
            // new destination.
            dbSource.saveBook(book)
            notification.showBookMessage(book)
        }
    }

    /**
     * Mirrors handleDestinationChanged but writes extraDestination. Here from == 1 picks the
     * extra-destination text, and every other value falls back to the plain
     * destination-changed-by-customer text.
     */
    fun handleExtraDestinationChanged(from: Int, response: DestinationResponse, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.findBookById(response.bookId)?.let { book ->
            val message = if (from == 1)
                context.getString(R.string.book_extra_destination_changed_by_customer)
            else
                context.getString(R.string.book_destination_changed_by_customer)
            book.updateStatus = 1
            book.msg = message
            book.extraDestination = response.extraDestination
            val fare = response.estimate?.fare?.etaFare
            val typeRate = response.estimate?.fare?.typeRate
            if (fare != null) book.fare = fare
            if (typeRate != null) book.typeRate = typeRate
            dbSource.saveBook(book)
            notification.showBookMessage(book)
        }

    }

    /**
     * Keyed on the trip inside the event, and nothing happens when it is null. Any status
     * containing the substring "canceled" counts as a cancellation; otherwise the trip is just
     * updated in storage.
     */
    fun handleTripCancel(response: TripCancelEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.trip?.let { trip ->
            if (trip.status.orEmpty().contains("canceled")) {
                // tripId!! throws on a cancelled trip without an id, before any notification or
                // refresh event.
                dbSource.deleteTrip(trip.tripId!!)
                // A fresh Book serves only as a carrier for the notification: its bookId holds the
                // trip id, and nothing else is filled in besides updateStatus and msg.
                val book = Book()
                book.bookId = trip.tripId
                book.updateStatus = -1
                // finishedBy chooses the text, case-insensitively: timeout and operator each have
                // one. Any other value, or null, yields an empty string, which suppresses the
                // notification below while the trip stays deleted.
                val msg: String = if ("timeout".equals(trip.finishedBy, ignoreCase = true)) {
                    context.getString(R.string.trip_canceled_by_timeout, trip.tripId, trip.routeFromZoneName, trip.routeToZoneName)
                } else if ("operator".equals(trip.finishedBy, ignoreCase = true)) {
                    // A null start time is handed to DateFormatter as an empty string, together
                    // with the repository's timezone.
                    val startTime = if (trip.startTime != null) trip.startTime!! else ""
                    val date = DateFormatter.formatDateTime(startTime, null, dbSource.getTimezone())
                    context.getString(R.string.cancel_trip_by_operator, trip.tripId, trip.routeFromZoneName, trip.routeToZoneName, date)
                } else ""
                book.msg = msg
                if (msg.isNotEmpty()) {
                    notification.showActivityNotification(book)
                }
            } else {
                dbSource.updateTrip(response.trip!!)
            }
            // Posted on both branches, whether the trip was deleted or updated and whether or not
            // a notification was shown.
            notification.postRefreshEvent()
        }
    }

    fun handleCall(response: VoipCallResponse, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        // Calls older than 30 seconds are ignored
        val currentTime = System.currentTimeMillis()
        // The timestamp is read as epoch milliseconds against the device clock. A null timestamp
        // becomes 0, so its age is the whole current time and the call is dropped. For example, a
        // call stamped 12,000 ms ago proceeds, while one stamped exactly 30,000 ms ago is dropped
        // because the check is >=.
        if (currentTime - (response.timestamp?.toLong() ?: 0) >= 30 * 1000) return

        // Only a fresh call starts the VoIP service, and it is started before the incoming-call
        // notification is shown.
        QUpVoipImpl.startVoIPService(context, dbSource)
        val msg = context.getString(R.string.voip_is_calling, response.name)
        notification.showIncomingCall(msg, response.callId, response.name)
    }

    /**
     * Schedules one repeating broadcast to AlarmReceiver per LocalNotification, carrying title,
     * time string and body as extras with action "notify". The request code is the notification's
     * hashCode, so notifications with different hash codes get separate alarms. An equal one
     * scheduled again gets the same PendingIntent back, and setInexactRepeating replaces that
     * alarm.
     */
    fun scheduleDailyAlarm(context: Context, localNotification: LocalNotification) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra("ALARM_NOTIFY_TITLE", localNotification.title)
        alarmIntent.putExtra("ALARM_NOTIFY_TIME", localNotification.time)
        alarmIntent.putExtra("ALARM_NOTIFY_MSS", localNotification.body)
        alarmIntent.action = "notify"
        val alarmPendingIntent = PendingIntent.getBroadcast(context, localNotification.hashCode(), alarmIntent, 0)

        // time!! throws if null, though scheduleLocalNotifications filters those out. The string
        // needs at least two colon-separated integer parts: "07:30" gives hours 7 and minutes 30.
        // Anything after a second colon is ignored, and a missing or non-numeric part throws.
        val times = localNotification.time!!.split(":")
        val hours = times[0].toInt()
        val minutes = times[1].toInt()

        // Only hour and minute are replaced. The date, seconds and milliseconds keep the current
        // values, and a time that has already passed today moves the first trigger to tomorrow.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar[Calendar.HOUR_OF_DAY] = hours
        calendar[Calendar.MINUTE] = minutes
        if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)
        // Inexact repeating: the system may shift each delivery, and the interval is one day
        // counted from the first trigger.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmPendingIntent)
    }

    /**
     * Only a stored booking is updated. The raw response is then posted as an event whether or not
     * the amount changed.
     */
    fun handleRemainingAmount(response: RemainingAmountResponse, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        val bookId = response.bookId
        if (bookId != null) {
            dbSource.findBookById(bookId)?.let { book ->
                book.remainingAmount = response.remainingAmount
                dbSource.saveBook(book)
                notification.postEvent(response)
            }
        }
    }

    fun handleNotify(model: NotifyEvent, notification: AppNotifier, context: Context) {
        notification.showRichNotification(model)
    }

    /**
     * Entries whose time is null or empty are skipped, which keeps the time!! in
     * scheduleDailyAlarm from throwing for them.
     */
    fun scheduleLocalNotifications(context: Context, localNotifications: ArrayList<LocalNotification>) {
        for (notification in localNotifications) {
            if (!notification.time.isNullOrEmpty()) scheduleDailyAlarm(context, notification)
        }
    }

    /**
     * Two independent steps. When needsPermission returns false for WRITE_CALENDAR, a calendar
     * event and its reminder are written. The exact alarm below is set whether or not that step
     * ran. minutes is the lead time before pickup.
     */
    fun scheduleReminder(context: Context, minutes: Int, book: Book) {
        // pickUpTime!! throws before anything is written. The parsed date's time is used as epoch
        // milliseconds for both the event start and the alarm.
        val dateTime = DateFormatter.parseDate(book.pickUpTime!!).time
        if (!DeviceUtils.needsPermission(context, Manifest.permission.WRITE_CALENDAR)) {
            val cr = context.contentResolver
            val values = ContentValues()
            values.put(CalendarContract.Events.DTSTART, dateTime)
            // This title, built from title_reminder and the booking id, is the only key
            // removeCalendarEvent uses to find the event again, so both must keep producing the
            // same string.
            values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, book.bookId))
            values.put(CalendarContract.Events.DESCRIPTION, book.note)
            values.put(CalendarContract.Events.EVENT_LOCATION, AddressFormatter.format(book.pickup!!))
            val timeZone = TimeZone.getDefault()
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)
            values.put(CalendarContract.Events.CALENDAR_ID, 1)
            values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
            values.put(CalendarContract.Events.DURATION, "+P0H")
            values.put(CalendarContract.Events.HAS_ALARM, true)
            val uri = cr.insert(CalendarContract.Events.CONTENT_URI, values)

            if (uri != null) {
                // get the event ID that is the last element in the Uri
                val eventID = if (uri.lastPathSegment != null) java.lang.Long.parseLong(uri.lastPathSegment!!) else 0L

                val reminders = ContentValues()
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID)
                reminders.put(CalendarContract.Reminders.METHOD, 1)
                reminders.put(CalendarContract.Reminders.MINUTES, minutes)
                try {
                    // Update-then-insert: existing reminder rows for this event are rewritten, and
                    // a new row is inserted only when none matched. Any exception from the
                    // provider is swallowed, which leaves the event without a reminder but still
                    // lets the alarm be set.
                    val updated = cr.update(CalendarContract.Reminders.CONTENT_URI, reminders, CalendarContract.Reminders.EVENT_ID + "=?", arrayOf(eventID.toString()))
                    if (updated == 0) cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders)

                } catch (ignored: Throwable) {
                }
            }

        }


        // The alarm does not depend on calendar access; it reaches AlarmReceiver with the booking
        // id as an extra and action "reminder".
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("bookId", book.bookId)
        intent.action = "reminder"
        // Each booking's reminder has its own request code (as the daily alarms are keyed by their
        // notification), so scheduling another booking keeps the earlier one; FLAG_UPDATE_CURRENT
        // rewrites the same booking's alarm.
        val pi = PendingIntent.getBroadcast(context, book.bookId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // For example, minutes = 15 puts the trigger 15 × 60 × 1000 = 900,000 ms before pickup. A
        // trigger time already in the past fires at once.
        val triggerTime = dateTime - minutes * 60 * 1000
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi)
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi)
        }
    }

    /**
     * Looks up calendar events whose title equals the reminder title for bookId, as written by
     * scheduleReminder, and deletes only the first match. When needsPermission returns true for
     * READ_CALENDAR, it does nothing. A null cursor is skipped, and the cursor is closed whether
     * or not a row was found.
     */
    fun removeCalendarEvent(context: Context, bookId: String) {
        if (!DeviceUtils.needsPermission(context, Manifest.permission.READ_CALENDAR)) {
            val projection = arrayOf(CalendarContract.Events._ID)
            val cr = context.contentResolver
            val selection = CalendarContract.Events.TITLE + "=?"
            val query = cr.query(CalendarContract.Events.CONTENT_URI, projection, selection, arrayOf(context.getString(R.string.title_reminder, bookId)), null)
            query?.let {
                if (it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndex(CalendarContract.Events._ID))
                    val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id)
                    cr.delete(uri, null, null)
                }
                query.close()
            }

        }
    }

    /**
     * Returns early when the event has no booking id. The note is stored through updateBookNote
     * with null mapped to an empty string, while the in-memory copy keeps the raw value, which may
     * be null.
     */
    fun handleNote(response: NoteResponse, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.findBookById(response.bookId ?: return)?.let { book ->
            dbSource.updateBookNote(response.bookId!!, response.note ?: "")
            book.note = response.note
            book.updateStatus = 1
            val message = context.getString(R.string.note_changed_by_customer)
            book.msg = message
            notification.showBookMessage(book)
        }
    }

    /**
     * Nothing happens for a null or empty id or an unknown trip. For a STARTED trip,
     * hasTripStatus(tripId, 3) is checked first. Only when it returns true and
     * getBooksByTripStatus finds no IN_TRANSIT bookings is hasTripStatus(tripId, 4) called. An
     * IN_TRANSIT trip calls hasTripStatus(tripId, 4) directly. The results of the calls with 4 are
     * not used here, and other states are left alone.
     */
    fun updateTripStatus(dbSource: AppRepository, tripId: String?) {
        if (!tripId.isNullOrEmpty()) {
            dbSource.findTripById(tripId)?.also { trip ->
                when (trip.tripStatus) {
                    Trip.TripStatus.STARTED -> {
                        if (dbSource.hasTripStatus(tripId, 3)) {
                            val inProcessBooks = dbSource.getBooksByTripStatus(tripId, Trip.TripStatus.IN_TRANSIT)
                            if (inProcessBooks.isNullOrEmpty()) {
                                dbSource.hasTripStatus(tripId, 4)
                            }
                        }
                    }
                    Trip.TripStatus.IN_TRANSIT -> {
                        dbSource.hasTripStatus(tripId, 4)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun handleLocationSetting(i: Int, notification: AppNotifier) {
        notification.showLocationSettingNotification(i)
    }

    /**
     * Returns early without a booking id and ignores unknown bookings. The booking and its
     * calendar event are removed first. Status 0 then selects the accepted-by-another-driver text,
     * and any other status the text naming the booking and its formatted pickup, which throws if
     * pickup is null.
     */
    fun handleCancelAccepted(response: CancelResponse, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.findBookById(response.bookId ?: return)?.let { book ->
            dbSource.removeBook(response.bookId!!)
            removeCalendarEvent(context, response.bookId!!)
            val msg: String
            if (book.status == 0) {
                msg = context.getString(R.string.book_canceled_by_other_driver_accepted)
            } else {
                msg = context.getString(R.string.book_canceled_by_cc_assign_other_driver, book.bookId, AddressFormatter.format(book.pickup!!))
            }
            book.updateStatus = -1
            book.msg = msg
            notification.showBookMainNotification(book)
        }
    }

    /**
     * The event itself is not read. clearSession runs before statusText is read, so the message
     * shows the value after the session is cleared.
     */
    fun handleAccountActivated(response: ActivatedEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.clearSession()
        val mss = context.getString(R.string.account_actived, dbSource.statusText)
        notification.showMessageNotification(context, mss, BooleanPair(true, false))
    }

    /**
     * Skips bookings without an id or with id "0". The booking is saved with its flags before
     * scheduleReminder, which takes dbSource.articlesCount as its minutes lead time.
     */
    fun handleAssigned(book: Book, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        val bookId = book.bookId
        if (bookId != null) {
            if (book.bookId == "0") return
            book.isAssignedJob = true
            book.updateStatus = 2
            dbSource.saveBook(book)
            scheduleReminder(context, dbSource.articlesCount, book)
            // pickup!! and pickUpTime!! throw here after the save and the reminder have already
            // happened; scheduleReminder has already dereferenced pickUpTime.
            val msg = context.getString(R.string.assigned_book_reservation, bookId, book.pickup!!.address, DateFormatter.formatTime(book.pickUpTime!!, book.pickup!!.timezone))
            book.msg = msg
            notification.showTripDetailNotification(book)
        }
    }

    /**
     * The return inside the inline let leaves handleNewBook itself, so an id of "0" ends the whole
     * call. A null book or id also does nothing. The booking is saved before the message is built.
     */
    fun handleNewBook(book: Book?, dbSource: AppRepository, notification: AppNotifier, context: Context, isScanned: Boolean = false) {
        book?.let { b ->
            b.bookId?.let { bookId ->
                if (b.bookId == "0") return
                b.isAssignedJob = true
                b.updateStatus = 2
                dbSource.saveBook(b)
                // Without a pickup, the first merchant address of deliveryInfo stands in. If that
                // is absent too, the message gets null for the address and the timezone.
                val pickup = if (b.pickup != null) b.pickup else {
                    val deliveryInfo = b.deliveryInfo
                    deliveryInfo?.merchants?.let {
                        it.firstOrNull()?.address
                    }
                }
                val pickUpTime = b.pickUpTime
                // A null or empty pickup time uses the assigned-now text; otherwise the time is
                // formatted with the pickup's timezone.
                val msg = if (pickUpTime.isNullOrEmpty()) {
                    context.getString(R.string.new_order_assigned_now, bookId, pickup?.address)
                } else {
                    val time = DateFormatter.formatTime(b.pickUpTime!!, pickup?.timezone)
                    context.getString(R.string.new_order_assigned, bookId, pickup?.address, time)
                }
                b.msg = msg
                notification.showBookFcmNotification(b, isScanned)
            }
        }
    }

    /**
     * hasTrip is read before the trip is saved and reflects whether any bookings are stored, not
     * trips. It is passed to the notifier together with true for an assignment.
     */
    fun handleAssignedTrip(response: TripWrapper, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.trip?.let { trip ->
            val hasTrip = dbSource.allBooks.isNotEmpty()
            dbSource.saveTrip(trip)
            val date = DateFormatter.formatDateTime(trip.startTime ?: "", null, dbSource.getTimezone())
            val msg = context.getString(R.string.assigned_trip, trip.tripId, trip.routeFromZoneName, trip.routeToZoneName, date)
            notification.showTripNotification(msg, trip, true, hasTrip)
        }
    }

    /**
     * Counterpart of handleAssignedTrip: the trip is deleted first, with an empty id if it has
     * none, and hasTrip is read afterwards. The notifier gets false instead of true.
     */
    fun handleTripToAnother(response: TripWrapper, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.trip?.let { trip ->
            dbSource.deleteTrip(trip.tripId ?: "")
            val hasTrip = dbSource.allBooks.isNotEmpty()
            val date = DateFormatter.formatDateTime(trip.startTime ?: "", null, dbSource.getTimezone())
            val msg = context.getString(R.string.assigned_trip_to_another, trip.tripId, trip.routeFromZoneName, trip.routeToZoneName, date)
            notification.showTripNotification(msg, trip, false, hasTrip)
        }
    }

    /**
     * Runs only for a stored booking named in the event. Storage work comes first: the booking and
     * its calendar event are removed, its trip's status is re-evaluated, and onShift explicitly
     * false sets status 2, while null leaves it. The message follows, then the notification, and
     * finally any calls for the booking are ended.
     */
    fun handleCancel(response: CancelEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.info?.let { bookInfo ->
            bookInfo.bookId?.let { bookId ->
                dbSource.findBookById(bookId)?.let { book ->
                    dbSource.removeBook(bookId)
                    removeCalendarEvent(context, bookId)
                    if (book.tripId != null && !book.tripId.isNullOrEmpty()) {
                        updateTripStatus(dbSource, book.tripId)
                    }
                    val onShift = bookInfo.onShift
                    if (onShift != null && !onShift) dbSource.setStatus(2)
                    // pickup!! throws before any message is shown, but after the booking is
                    // already removed.
                    val pickup = AddressFormatter.format(book.pickup!!)
                    val msg = if (bookInfo.canceller != null) {
                        // Lowercased with Locale.US, so "CC" and "cc" match alike. Unknown
                        // cancellers and a null canceller both get the customer text.
                        when (bookInfo.canceller!!.toLowerCase(Locale.US)) {
                            "cc" -> {
                                // A booking in a trip gets the intercity text, using the event's
                                // own pickup timezone (bookInfo.pickup!! throws if it is null) and
                                // route zones that may be null. Without a trip, delivery orders
                                // and other bookings get separate texts.
                                if (!book.tripId.isNullOrEmpty()) {
                                    val info = bookInfo.intercityInfo
                                    val time = bookInfo.time?.pickUpTime ?: ""
                                    val pickUpTime = DateFormatter.formatTime(time, bookInfo.pickup!!.timezone)
                                    context.getString(R.string.cc_cancel_booking_in_trip, book.tripId, info?.routeFromZone, info?.routeToZone, pickUpTime)
                                } else {
                                    if (book.deliveryInfo != null) {
                                        context.getString(R.string.order_canceled_by_cc, bookId, pickup)
                                    } else {
                                        context.getString(R.string.book_canceled_by_operator, bookId, pickup)
                                    }
                                }
                            }
                            "partner" -> {
                                context.getString(R.string.book_canceled_by_partner, bookId, pickup)
                            }
                            "corpad" -> {
                                context.getString(R.string.book_canceled_by_corporate, bookId, pickup)
                            }
                            "dmc" -> {
                                context.getString(R.string.booking_canceled_by_dmc, bookId, pickup)
                            }
                            "api" -> {
                                context.getString(R.string.booking_canceled_by_api, bookId, pickup)
                            }
                            "mdispatcher" -> {
                                context.getString(R.string.book_canceled_by_mDispatcher, bookId, pickup)
                            }
                            "webbooking" -> {
                                context.getString(R.string.book_canceled_by_wb, bookId, pickup)
                            }
                            "passenger" -> {
                                // Same trip rule as for "cc", with the passenger wording.
                                if (!book.tripId.isNullOrEmpty()) {
                                    val info = bookInfo.intercityInfo
                                    val time = bookInfo.time?.pickUpTime ?: ""
                                    val pickUpTime = DateFormatter.formatTime(time, bookInfo.pickup!!.timezone)
                                    context.getString(R.string.psg_cancel_booking_in_trip, book.tripId, info?.routeFromZone, info?.routeToZone, pickUpTime)
                                } else {
                                    context.getString(R.string.book_canceled_by_customer, bookId, pickup)
                                }
                            }
                            else -> {
                                context.getString(R.string.book_canceled_by_customer, bookId, pickup)
                            }
                        }
                    } else {
                        context.getString(R.string.book_canceled_by_customer, bookId, pickup)
                    }
                    book.updateStatus = -1

                    book.msg = msg
                    notification.showActivityNotification(book)
                    VoipManager.currentManager()?.terminateCalls(bookId)
                }

            }
        }
    }

    /**
     * Runs only when the event carries a ticket whose booking id is stored. The receipt is saved
     * and the stored status set to 5, but unlike a cancellation the booking is not removed. Its
     * trip status is re-evaluated, and onShift explicitly false sets status 2.
     */
    fun handleComplete(response: CompleteEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.info?.ticket?.let { ticket ->
            ticket.bookId?.let { bookId ->
                dbSource.findBookById(bookId)?.let { book ->
                    dbSource.saveReceipt(ticket)
                    dbSource.updateBookStatus(bookId, 5)
                    if (!book.tripId.isNullOrEmpty()) {
                        updateTripStatus(dbSource, book.tripId)
                    }
                    val info = response.info
                    // info!! relies on response.info having been non-null when the chain above was
                    // entered.
                    val onShift = info!!.onShift
                    if (onShift != null && !onShift) dbSource.setStatus(2)

                    book.updateStatus = 4
                    val msg: String
                    // Delivery orders choose between the pending and the completed text. Other
                    // bookings show the payment-pending text when the ticket is pending, else the
                    // intercity text when the booking has a trip, else the plain completed text.
                    if (book.deliveryInfo != null) {
                        msg = if (ticket.isPending) {
                            context.getString(R.string.job_completed_pending, bookId)
                        } else {
                            context.getString(R.string.job_completed_by_cc, bookId)
                        }
                    } else {
                        msg = if (ticket.isPending) {
                            context.getString(R.string.book_payment_pending_driver, ticket.bookId)
                        } else {
                            if (!book.tripId.isNullOrEmpty()) {
                                context.getString(R.string.book_intercity_completed_by_cc, bookId, book.psgName)
                            } else {
                                context.getString(R.string.book_completed_by_cc)
                            }
                        }
                    }
                    // The raw onShift, possibly null, goes to the notifier along with the booking
                    // and the message.
                    notification.showBookStatusNotification(info.onShift, book, msg)
                    VoipManager.currentManager()?.terminateCalls(bookId)
                }
            }
        }
    }

    /**
     * The event is not read; the cache is cleared before the message is shown.
     */
    fun handleProfileCompleted(response: ProfileEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.clearCache()
        val mss = context.getString(R.string.profile_completed)
        notification.showMessageNotification(context, mss, BooleanPair(false, true))
    }

    /**
     * Returns early without a booking id and ignores unknown bookings; status!! throws if the
     * event has no status. Only status and canceled (reset to 0) are persisted through
     * updateBookProgress. updateStatus and msg stay on the copy passed to the notifier with the
     * repository's display name.
     */
    fun handleContinue(response: ContinueEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.findBookById(response.bookId ?: return)?.let { book ->
            book.status = response.status!!
            book.canceled = 0
            book.updateStatus = 3
            dbSource.updateBookProgress(response.bookId!!, book.status, book.canceled)
            val msg = context.getString(R.string.book_cannot_cancel, response.bookId)
            book.msg = msg
            notification.showBookCallNotification(book, dbSource.displayName())
        }
    }

    /**
     * Applies a partial edit to the stored booking: each field is copied only when the event
     * supplies it, and the rest keep their stored values. bookId!! throws when the event's info
     * has no id.
     */
    fun handleEdit(response: EditBookingEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.info?.let { bookInfo ->
            dbSource.findBookById(bookInfo.bookId!!)?.let { book ->
                bookInfo.dt?.let { dt ->
                    dt.destination?.let {
                        // Destination and pickup replace the stored ones only when they carry geo;
                        // the extra destination is taken as it comes.
                        if (it.geo != null) book.destination = it
                    }
                    dt.extraDestination?.let {
                        book.extraDestination = it
                    }
                    dt.pickup?.let {
                        if (it.geo != null) book.pickup = it
                    }
                    // Text fields are taken only when non-empty, so an edit cannot clear them; the
                    // other fields are taken whenever they are non-null.
                    if (!dt.vehicleType.isNullOrEmpty()) {
                        book.vehicleType = dt.vehicleType
                    }
                    if (!dt.note.isNullOrEmpty()) {
                        book.note = dt.note
                    }
                    if (!dt.vehicleType.isNullOrEmpty()) {
                        book.vehicleType = dt.vehicleType
                    }
                    if (!dt.pickUpTime.isNullOrEmpty()) {
                        book.pickUpTime = dt.pickUpTime
                    }
                    if (!dt.flightNumber.isNullOrEmpty()) {
                        book.flightNumber = dt.flightNumber
                    }
                    if (!dt.airline.isNullOrEmpty()) {
                        book.airline = dt.airline
                    }
                    dt.type?.let {
                        book.type = it
                    }
                    if (!dt.ident.isNullOrEmpty()) {
                        book.ident = dt.ident
                    }
                    if (!dt.faFlightID.isNullOrEmpty()) {
                        book.faFlightID = dt.faFlightID
                    }
                    dt.departureTime?.let {
                        book.departureTime = it
                    }
                    dt.arrivalTime?.let {
                        book.arrivalTime = it
                    }
                    dt.services?.let {
                        book.services = it
                    }
                    dt.fare?.let {
                        book.fare = it
                    }
                    dt.typeRate?.let {
                        book.typeRate = it
                    }
                    dt.paymentType?.let {
                        book.paymentType = it
                    }
                    dt.promoValue?.let {
                        book.promoValue = it
                    }
                    dt.paxNumber?.let {
                        book.paxNumber = it
                    }

                    dt.luggageNumber?.let {
                        book.luggageNumber = it
                    }

                    // Instructions are merged: content and images overwrite the existing
                    // instruction object, or a new one, only when present, so sending one keeps
                    // the other.
                    dt.instructions?.let {
                        val instruction = book.instructions ?: BookingInstructions()
                        if (it.content != null) instruction.content = it.content
                        if (it.images != null) instruction.images = it.images
                        book.instructions = instruction
                    }
                    dbSource.saveBook(book)
                    val info = bookInfo.intercityInfo
                    val msg: String
                    // "passenger" uses the intercity text whenever intercityInfo is present. "cc",
                    // any other editFrom and a null editFrom share one rule that also requires
                    // info.hashCode() > 0 before using the intercity text; otherwise they get the
                    // plain edited text with the booking id.
                    if (bookInfo.editFrom != null) {
                        when (bookInfo.editFrom) {
                            "cc" -> {
                                msg = if (info != null && info.hashCode() > 0) {
                                    val time = bookInfo.time?.pickUpTime ?: ""
                                    val pickUpTime = DateFormatter.formatTime(time, bookInfo.pickup?.timezone)
                                    context.getString(R.string.cc_edit_intercity_booking, book.tripId, info.routeFromZone, info.routeToZone, pickUpTime, bookInfo.psgFirstName)
                                } else {
                                    context.getString(R.string.book_edit_by_cc, book.bookId)
                                }
                            }
                            "passenger" -> {
                                if (info != null) {
                                    val time = bookInfo.time?.pickUpTime ?: ""
                                    val pickUpTime = DateFormatter.formatTime(time, bookInfo.pickup?.timezone)
                                    msg = context.getString(R.string.psg_edit_intercity_booking, book.tripId, info.routeFromZone, info.routeToZone, pickUpTime, bookInfo.psgFirstName)
                                } else {
                                    msg = context.getString(R.string.book_edit_by_psg, book.bookId)
                                }
                            }
                            else -> {
                                msg = if (info != null && info.hashCode() > 0) {
                                    val time = bookInfo.time?.pickUpTime ?: ""
                                    val pickUpTime = DateFormatter.formatTime(time, bookInfo.pickup?.timezone)
                                    context.getString(R.string.cc_edit_intercity_booking, book.tripId, info.routeFromZone, info.routeToZone, pickUpTime, bookInfo.psgFirstName)
                                } else {
                                    context.getString(R.string.book_edit_by_cc, book.bookId)
                                }
                            }
                        }
                    } else {
                        msg = if (info != null && info.hashCode() > 0) {
                            val time = bookInfo.time?.pickUpTime ?: ""
                            val pickUpTime = DateFormatter.formatTime(time, bookInfo.pickup?.timezone)
                            context.getString(R.string.cc_edit_intercity_booking, book.tripId, info.routeFromZone, info.routeToZone, pickUpTime, bookInfo.psgFirstName)
                        } else {
                            context.getString(R.string.book_edit_by_cc, book.bookId)
                        }
                    }

                    book.updateStatus = 1
                    book.msg = msg
                    notification.showBookMessage(book)
                }
            }
        }
    }

    /**
     * Works like a cancellation: the booking and its calendar event are removed and its trip
     * re-evaluated before the message. Bookings in a trip name the passenger, delivery orders show
     * the booking id, and others get a generic text. updateStatus is -2 here, and calls for the
     * booking are ended after the notification.
     */
    fun handleIncident(response: BookInfoWrapper, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        response.info?.let {

            dbSource.findBookById(it.bookId!!)?.let { book ->

                dbSource.removeBook(it.bookId!!)
                removeCalendarEvent(context, it.bookId!!)
                if (!book.tripId.isNullOrEmpty()) {
                    updateTripStatus(dbSource, book.tripId)
                }

                val msg = if (!book.tripId.isNullOrEmpty()) {
                    context.getString(R.string.cc_incident_booking_in_trip, book.psgName)
                } else if (book.deliveryInfo != null) {
                    context.getString(R.string.job_incident_by_cc, book.bookId)
                } else {
                    context.getString(R.string.book_canceled_by_incident)
                }
                book.updateStatus = -2
                book.msg = msg
                notification.showBookMainNotification(book)
                VoipManager.currentManager()?.terminateCalls(response.info!!.bookId!!)
            }
        }
    }

    /**
     * Messages for bookings that are not stored are dropped. checkPhotoUrl decides what the
     * notification shows: 0 gives the image text, 1 the voice text, and any other result the body
     * itself. The stored ChatMessage always keeps the raw body, stamped with the device time in
     * milliseconds as a string.
     */
    fun handleMessage(model: MessageReceive, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        val bookId = model.bookId

        if (dbSource.findBookById(bookId) != null) {
            val msg = when (model.body.checkPhotoUrl()) {
                0 -> context.getString(R.string.chat_image)
                1 -> context.getString(R.string.chat_voice)
                else -> model.body
            }

            val m = ChatMessage(bookId, model.id, false, model.body, Date().time.toString(), 1)
            dbSource.saveMessage(m, bookId)

            notification.showChatNotification(bookId, msg, m)
        }
    }

    /**
     * Accepts either a BookWrapper, whose info is used, or a Book. Any other type, a null book or
     * a null id does nothing, and id "0" returns before saving. Every other booking is saved. A
     * notification is shown only when the booking has intercityInfo, and then pickUpTime!! and
     * pickup!! must be set.
     */
    fun handleBookUpdate(model: Any, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        val book: Book?
        if (model is BookWrapper) {
            book = model.info

        } else if (model is Book) {
            book = model
        } else {
            book = null
        }
        book?.bookId?.let { bookId ->
            val intercityInfo = book.intercityInfo
            if (bookId == "0") return
            dbSource.saveBook(book)
            if (intercityInfo != null) {
                val routeFromZone = intercityInfo.routeFromZone
                val routeToZone = intercityInfo.routeToZone
                val date = DateFormatter.formatDateTime(book.pickUpTime!!, book.pickup!!.timezone, dbSource.getTimezone())

                val msg = context.getString(R.string.new_book_assign_trip, book.tripId, routeFromZone, routeToZone, date)
                book.msg = msg
                notification.showScheduleNotification(book)
            }

        }
    }

    fun handleSchedule(response: Book, notification: AppNotifier) {
        notification.showBookResponse(response)
    }

    /**
     * Only a null subject is replaced, by new_inbox formatted with the app name; an empty subject
     * is kept. setRvsEnabled(true) runs before rvsCount is read and passed to the notifier.
     */
    fun handleInbox(response: InboxEvent, dbSource: AppRepository, notificationManager: AppNotifier, context: Context) {
        var subject = response.subject
        if (subject == null) {
            val msgTemp = context.getString(R.string.new_inbox)
            subject = String.format(msgTemp, context.getString(R.string.app_name))
        }
        dbSource.setRvsEnabled(true)
        notificationManager.showNotificationDetail(response, subject, dbSource.rvsCount)
    }

    /**
     * Returns early without a booking id and ignores unknown bookings. eventcode picks the text;
     * "change", any unlisted code and null keep the generic flight_change text. The booking is
     * only used for the message and is not saved here.
     */
    fun handleFlightChange(response: FlightEvent, dbSource: AppRepository, notification: AppNotifier, context: Context) {
        dbSource.findBookById(response.bookId ?: return)?.let { book ->
            var msgResId = R.string.flight_change
            when (response.eventcode) {
                "diverted" -> {
                    msgResId = R.string.flight_diverted
                }
                "cancelled" -> {
                    msgResId = R.string.flight_canceled
                }
                "arrival" -> {
                    msgResId = R.string.flight_arrive
                }
                "departure" -> {
                    msgResId = R.string.flight_departure
                }
                "filed" -> {
                    msgResId = R.string.flight_filed
                }
                "minutes_out" -> {
                    msgResId = R.string.flight_minutes_out
                }
                "change" -> {
                }
            }
            // long_desc is preferred over eventcode as the detail shown, and the event's airline
            // over the booking's, with a null airline becoming an empty string. The resource gets
            // five arguments in the order airline, flight number, booking id, formatted pickup
            // (pickup!! throws if null) and detail.
            val code = if (response.long_desc != null) response.long_desc else response.eventcode
            val airlineName = if (response.airline != null) response.airline!! else book.airline
            val msg = context.getString(msgResId, airlineName
                    ?: "", book.flightNumber, response.bookId, AddressFormatter.format(book.pickup!!), code)
            book.msg = msg
            notification.showBookMessage(book)
        }

    }

    /**
     * Pass-through; note that the notifier comes before the repository in this signature, as in
     * handleKickOut.
     */
    fun handleForceQueue(response: ForceQueueEvent, notification: AppNotifier, dbSource: AppRepository) {
        notification.showForceJoinQueue(response, dbSource)
    }
}
