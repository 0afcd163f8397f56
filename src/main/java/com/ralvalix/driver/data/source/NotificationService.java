package com.ralvalix.driver.data.source;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ralvalix.driver.ui.dipatching.DispatchActivity;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CancelResponse;
import unnamed.ActivatedEvent;
import dagger.android.AndroidInjection;
import unnamed.AppNotifier;
import kotlin.collections.ArraysKt;
import unnamed.AssignedJobEvent;
import unnamed.TripWrapper;
import unnamed.Book;
import unnamed.BookInfoWrapper;
import unnamed.VoipCallResponse;
import unnamed.CancelEvent;
import unnamed.CompleteEvent;
import unnamed.ContinueEvent;
import unnamed.DatabaseSource;
import unnamed.DriverProfile;
import unnamed.EditBookingEvent;
import unnamed.EnterQueue;
import unnamed.FlightEvent;
import unnamed.ForceQueueEvent;
import unnamed.InboxEvent;
import unnamed.JsonUtils;
import unnamed.KickOutEvent;
import unnamed.Logger;
import unnamed.MessageReceive;
import unnamed.NotificationHandler;
import unnamed.NotifyEvent;
import unnamed.ProfileEvent;
import unnamed.TopupEvent;
import unnamed.Trip;
import unnamed.TripCancelEvent;

/**
 * Receives push messages and routes each one to NotificationHandler by the "action" string.
 * Messages are handled only after the user is verified.
 */
public final class NotificationService extends FirebaseMessagingService {

   
    @Inject
    public Gson gson;

   
    @Inject
    public DatabaseSource dbSource;

   
    @Inject
    public AppNotifier notifier;

    /**
     * Parses the payload for one action and hands it to the matching NotificationHandler method,
     * then logs the payload. A null data or action returns without logging anything. An unknown
     * action reaches no handler but is still logged below.
     */
    public final void handleMessage(String data, String action) {
        try {
            if (data == null || action == null) {
                return;
            }
            switch (action) {
                case "assignedJob": {
                    Book response = Book.Companion.fromAny(data);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleAssigned(response, dbSource, notifier, this);
                    break;
                }
                case "editBooking": {
                    EditBookingEvent response = new EditBookingEvent();
                    // Some events are built as an empty wrapper plus parsed info, others are
                    // parsed whole. The JSON shape each action expects follows which of the two
                    // forms is used.
                    response.setInfo(gson.fromJson(data, EditBookingEvent.EditBookingInfo.class));
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleEdit(response, dbSource, notifier, this);
                    break;
                }
                case "complete": {
                    CompleteEvent response = new CompleteEvent();
                    response.setInfo(gson.fromJson(data, CompleteEvent.CompleteInfo.class));
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleComplete(response, dbSource, notifier, this);
                    break;
                }
                case "continue": {
                    ContinueEvent continueEvent = gson.fromJson(data, ContinueEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleContinue(continueEvent, dbSource, notifier, this);
                    break;
                }
                case "cancel": {
                    CancelEvent response = new CancelEvent();
                    response.setInfo(gson.fromJson(data, CancelEvent.CancelInfo.class));
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleCancel(response, dbSource, notifier, this);
                    break;
                }
                case "incident": {
                    BookInfoWrapper response = new BookInfoWrapper();
                    response.setInfo(gson.fromJson(data, BookInfoWrapper.BookInfo.class));
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleIncident(response, dbSource, notifier, this);
                    break;
                }
                case "cancelTripByTimeout": {
                    // Timeout and operator cancellations share the same trip parsing and the same
                    // handler.
                    TripCancelEvent response = new TripCancelEvent();
                    Trip trip = Trip.Companion.fromJson(data);
                    response.setTrip(trip);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleTripCancel(response, dbSource, notifier, this);
                    break;
                }
                case "topupSuccessful": {
                    TopupEvent response = gson.fromJson(data, TopupEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleTopup(response, notifier, this);
                    break;
                }
                case "cancelTripByOperator": {
                    TripCancelEvent response = new TripCancelEvent();
                    Trip trip = Trip.Companion.fromJson(data);
                    response.setTrip(trip);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleTripCancel(response, dbSource, notifier, this);
                    break;
                }
                case "newJob": {
                    Book response = gson.fromJson(data, Book.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleSchedule(response, notifier);
                    break;
                }
                case "assignedJobToAnother": {
                    AssignedJobEvent response = new AssignedJobEvent();
                    response.setInfo(gson.fromJson(data, AssignedJobEvent.AssignedJobInfo.class));
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleAssignedJob(response, dbSource, notifier, this);
                    break;
                }
                case "rqJob": {
                    // Drop the request while the dispatch screen shows another booking
                    Context context = notifier.getContext();
                    // The state check applies only while the notifier's context is the dispatch
                    // screen. Any other context skips straight to the stored-booking check.
                    if (context instanceof DispatchActivity) {
                        // Only dispatch states 5 and 4 let a new request through. Any other state
                        // rejects it.
                        Integer[] allowedStates = {5, 4};
                        DispatchActivity activity = (DispatchActivity) context;
                        if (!ArraysKt.contains(allowedStates, activity.getLifecycleState())) {
                            JSONObject rejection = new JSONObject();
                            Intent intent = activity.getIntent();
                            // With org.json, a null value removes the key, so a missing intent
                            // leaves "showingBookId" out of the log.
                            rejection.put("showingBookId", intent != null ? intent.getStringExtra("bookId") : null);
                            rejection.put("message", "book reject because other book showing");
                            rejection.put("data", JsonUtils.parse(data));
                            Logger.log("NotificationService", action, rejection);
                            // This break leaves only the switch, so the general payload log after
                            // it still runs for a rejected request.
                            break;
                        }
                    }
                    Book book = gson.fromJson(data, Book.class);
                    String bookId = book.getBookId();
                    // A booking not yet stored counts as new and goes on to the handler.
                    Book storedBook = dbSource.findBookById(bookId);
                    // Drop the request if the booking was already handled
                    if (storedBook != null && storedBook.getStatus() != 1) {
                        JSONObject rejection = new JSONObject();
                        rejection.put("message", "book reject because book already accept");
                        rejection.put("bookStatus", storedBook.getStatus());
                        rejection.put("data", JsonUtils.parse(data));
                        Logger.log("NotificationService", action, rejection);
                        break;
                    }
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    // This is the only caller here that passes no Context.
                    handler.handleBook(book, dbSource, notifier, true);
                    break;
                }
                case "newAssignedJob": {
                    Book book = gson.fromJson(data, Book.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleNewBook(book, dbSource, notifier, this, true);
                    break;
                }
                case "assignedTripToAnother": {
                    TripWrapper response = gson.fromJson(data, TripWrapper.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleTripToAnother(response, dbSource, notifier, this);
                    break;
                }
                case "newAssignedTrip": {
                    TripWrapper response = gson.fromJson(data, TripWrapper.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleAssignedTrip(response, dbSource, notifier, this);
                    break;
                }
                case "incomingCall": {
                    VoipCallResponse response = gson.fromJson(data, VoipCallResponse.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleCall(response, dbSource, notifier, this);
                    break;
                }
                case "assignBookingToTrip": {
                    Book response = gson.fromJson(data, Book.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleBookUpdate(response, dbSource, notifier, this);
                    break;
                }
                case "newInboxDrv": {
                    InboxEvent response = gson.fromJson(data, InboxEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleInbox(response, dbSource, notifier, this);
                    break;
                }
                case "flightNotification": {
                    FlightEvent response = gson.fromJson(data, FlightEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleFlightChange(response, dbSource, notifier, this);
                    break;
                }
                case "chat": {
                    MessageReceive response = gson.fromJson(data, MessageReceive.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleMessage(response, dbSource, notifier, this);
                    break;
                }
                case "notify": {
                    NotifyEvent model = gson.fromJson(data, NotifyEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleNotify(model, notifier, this);
                    break;
                }
                case "completedProfile": {
                    ProfileEvent response = gson.fromJson(data, ProfileEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleProfileCompleted(response, dbSource, notifier, this);
                    break;
                }
                case "accepted": {
                    CancelResponse response = gson.fromJson(data, CancelResponse.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleCancelAccepted(response, dbSource, notifier, this);
                    break;
                }
                case "activated": {
                    ActivatedEvent response = gson.fromJson(data, ActivatedEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleAccountActivated(response, dbSource, notifier, this);
                    break;
                }
                case "enter_queue": {
                    EnterQueue queue = gson.fromJson(data, EnterQueue.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleEnterQueue(queue, notifier);
                    break;
                }
                case "kickOutQueue": {
                    KickOutEvent response = gson.fromJson(data, KickOutEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleKickOut(response, notifier, dbSource);
                    break;
                }
                case "force_enter_queue": {
                    ForceQueueEvent queue = gson.fromJson(data, ForceQueueEvent.class);
                    NotificationHandler handler = NotificationHandler.INSTANCE;
                    handler.handleForceQueue(queue, notifier, dbSource);
                    break;
                }
            }

            // Every message that passes the null check is logged, whether it was handled or
            // rejected. The payload is marked as arriving through FCM so these entries can be told
            // apart from other sources.
            Object payload = JsonUtils.parse(data);
            if (payload instanceof JSONObject) {
                ((JSONObject) payload).put("fcm", true);
            } else if (payload instanceof JSONArray) {
                ((JSONArray) payload).put("\"fcm\" : true");
            }

            Logger.log("NotificationService", action, payload);
        } catch (Throwable thrown) {
            // This includes org.json's checked JSONException from put. It propagates unchanged
            // without a throws clause, so a failing handler aborts the message instead of being
            // swallowed.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Injection must run before any field is read. dbSource is null until it does.
        AndroidInjection.inject(this);
        // Messages for an unverified user are dropped without logging.
        if (dbSource.isUserVerified()) {
            Map<String, String> data = remoteMessage.getData();
            Logger.INSTANCE.printLog("NotificationService", String.valueOf(data));
            // Missing "data" or "action" keys yield null, which handleMessage ignores. Handled on the main
            // thread, as the socket's events are: the handlers' subscribers touch views.
            new Handler(Looper.getMainLooper()).post(() -> handleMessage(data.get("data"), data.get("action")));
        }

    }

    @Override
    public void onNewToken(String newToken) {
        AndroidInjection.inject(this);
        // A token is saved only for a verified user with a stored profile. Otherwise this callback
        // keeps no record of it.
        if (dbSource.isUserVerified()) {
            DriverProfile info = dbSource.getDriverInfo();
            if (info != null) {
                info.setDeviceToken(newToken);
                dbSource.saveDriverInfo(info);
            }
        }

        // The base implementation is called only after the local profile has been updated.
        super.onNewToken(newToken);
    }

    // Rethrows any throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the cast never fails and the
        // original throwable keeps its type and stack trace. The declared return type lets callers
        // write "throw rethrow(...)" so the compiler treats the path as ending.
        throw (T) thrown;
    }
}
