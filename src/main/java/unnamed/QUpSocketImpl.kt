package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.squareup.otto.Bus
import io.socket.client.Ack
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's socket: logs the driver in, re-logs in after a reconnect, reports the connection on
 * the bus and hands the server's events to NotificationHandler, as push messages are.
 */
@Singleton
class QUpSocketImpl @Inject constructor(
    private val context: Context,
    private val bus: Bus,
    private val dbSource: DatabaseSource,
    private val notifier: AppNotifier
) : DriverSocket() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Body of the last login, sent again after a reconnect. */
    @Volatile
    private var lastLogin: JSONObject? = null

    fun getContext(): Context = context

    fun getClient(): SocketClient = client ?: throw IllegalStateException("socket not connected")

    fun getBus(): Bus = bus

    override fun disconnect() {
        lastLogin = null
        super.disconnect()
    }

    override fun login(body: JSONObject, listener: SocketClient.Listener?) {
        lastLogin = body
        val current = client ?: return
        current.emit("login", body, Ack { args ->
            mainHandler.post { onLoginAnswer(body, args.firstOrNull(), listener) }
        })
    }

    /**
     * Code 1 is a good login. A screen waiting on a listener gets the answer on the bus; a refused
     * login with a listener drops the socket (HandleAuthorCoroutine). A login without listener
     * (service start, reconnect) is reported as ConnectionEvent "reconnect" with the code. A good
     * login stores the driver's profile, with the password typed, for the next start's auto-login, and
     * the fleet's settings, the driver's referral code and the fleet's referral programme (null when none). The
     * operation it brings holds the driver's status, which the main screen shows again (StatusChangedEvent).
     */
    private fun onLoginAnswer(body: JSONObject, answer: Any?, listener: SocketClient.Listener?) {
        val response = try {
            parse<VersionResponse>(answer, VersionResponse::class.java)
        } catch (error: Throwable) {
            Log.w(TAG, "login answer", error)
            null
        }
        if (response == null) {
            post(ConnectionEvent("error", -1))
            return
        }
        val code = response.returnCode ?: 0
        when {
            code == 1 -> {
                response.response?.let { profile ->
                    if (profile.password == null) profile.password = body.optString("password").ifEmpty { null }
                    dbSource.saveDriverInfo(profile)
                }
                response.settings?.let {
                    dbSource.saveSettings(it); dbSource.savePrims(it.currencies)
                    dbSource.saveOperation(it.cashWallet ?: CashWalletSetting())
                    dbSource.saveOperationState(it.banking ?: BankingSetting())
                    // The fleet's daily notifications (localNotify): AlarmReceiver shows them while the fleet has any.
                    val daily = it.localNotifications ?: ArrayList()
                    dbSource.setAutoRefresh(daily.isNotEmpty())
                    NotificationHandler.scheduleLocalNotifications(context, daily)
                }
                response.vehicleTypes?.let { dbSource.saveVehicleTypes(it) }
                dbSource.saveSetup(response.referralInfo)
                dbSource.savePaymentInfo(response.referralProgram)
                response.operation?.let { dbSource.saveOperationSetting(it, true); post(StatusChangedEvent()) }
                notifier.cancelConnectionError()
                post(if (listener != null) response else ConnectionEvent("reconnect", code, response))
            }
            listener != null -> HandleAuthorCoroutine(this, listener, response).run()
            else -> post(ConnectionEvent("reconnect", code, response))
        }
    }

    override fun onClientCreated(client: SocketClient) {
        client.onManager(Manager.EVENT_RECONNECT_ATTEMPT, Emitter.Listener {
            post(ConnectionEvent("reconnecting"))
        })
        client.onManager(Manager.EVENT_RECONNECT, Emitter.Listener {
            val body = lastLogin
            if (body != null) login(body, null) else post(ConnectionEvent("reconnect"))
        })
        client.on(Socket.EVENT_CONNECT_ERROR, Emitter.Listener {
            val code = if (isNetworkAvailable()) -1 else 0
            mainHandler.post {
                notifier.showConnectionError(code)
                bus.post(ConnectionEvent("error", code))
            }
        })
        client.on(Socket.EVENT_DISCONNECT, Emitter.Listener {
            if (this.client === client) post(ConnectionEvent("reconnecting"))
        })

        client.on("duplicatedAccount", Emitter.Listener { post(ConnectionEvent("duplicatedAccount")) })
        onServer(client, "doAnything") {
            post(ConnectionEvent("doAnything", 0, gson.fromJson(it, ActionMessage::class.java)))
        }
        onServer(client, "rqJob") {
            val book = gson.fromJson(it, Book::class.java)
            val stored = dbSource.findBookById(book.bookId!!)
            // A booking already accepted or handled is not offered again.
            if (stored == null || stored.status == 1) {
                NotificationHandler.handleBook(book, dbSource, notifier, false)
            }
        }
        onServer(client, "chat") {
            NotificationHandler.handleMessage(gson.fromJson(it, MessageReceive::class.java), dbSource, notifier, context)
        }
        onServer(client, "enter_queue") {
            NotificationHandler.handleEnterQueue(gson.fromJson(it, EnterQueue::class.java), notifier)
        }
        onServer(client, "kickOutQueue") {
            NotificationHandler.handleKickOut(gson.fromJson(it, KickOutEvent::class.java), notifier, dbSource)
        }
        onServer(client, "force_enter_queue") {
            NotificationHandler.handleForceQueue(gson.fromJson(it, ForceQueueEvent::class.java), notifier, dbSource)
        }
        onServer(client, "notify") {
            NotificationHandler.handleNotify(gson.fromJson(it, NotifyEvent::class.java), notifier, context)
        }
        onServer(client, "newInboxDrv") {
            NotificationHandler.handleInbox(gson.fromJson(it, InboxEvent::class.java), dbSource, notifier, context)
        }
        onServer(client, "topupSuccessful") {
            NotificationHandler.handleTopup(gson.fromJson(it, TopupEvent::class.java), notifier, context)
        }
        onServer(client, "flightNotification") {
            NotificationHandler.handleFlightChange(gson.fromJson(it, FlightEvent::class.java), dbSource, notifier, context)
        }
        onServer(client, "continue") {
            NotificationHandler.handleContinue(gson.fromJson(it, ContinueEvent::class.java), dbSource, notifier, context)
        }
        onServer(client, "cancel") {
            val event = CancelEvent()
            event.info = gson.fromJson(it, CancelEvent.CancelInfo::class.java)
            NotificationHandler.handleCancel(event, dbSource, notifier, context)
        }
        onServer(client, "complete") {
            val event = CompleteEvent()
            event.info = gson.fromJson(it, CompleteEvent.CompleteInfo::class.java)
            NotificationHandler.handleComplete(event, dbSource, notifier, context)
        }
        onServer(client, "incident") {
            val event = BookInfoWrapper()
            event.info = gson.fromJson(it, BookInfoWrapper.BookInfo::class.java)
            NotificationHandler.handleIncident(event, dbSource, notifier, context)
        }
        onServer(client, "editBooking") {
            val event = EditBookingEvent()
            event.info = gson.fromJson(it, EditBookingEvent.EditBookingInfo::class.java)
            NotificationHandler.handleEdit(event, dbSource, notifier, context)
        }
        for (event in arrayOf("cancelTripByTimeout", "cancelTripByOperator")) {
            onServer(client, event) {
                val cancel = TripCancelEvent()
                cancel.trip = Trip.fromJson(it)
                NotificationHandler.handleTripCancel(cancel, dbSource, notifier, context)
            }
        }
    }

    /** Runs handle on the main thread with the event's first argument as JSON text. */
    private fun onServer(client: SocketClient, event: String, handle: (String) -> Unit) {
        client.on(event, Emitter.Listener { args ->
            val data = args.firstOrNull()?.toString() ?: return@Listener
            mainHandler.post {
                try {
                    handle(data)
                } catch (error: Throwable) {
                    Log.w(TAG, event, error)
                }
            }
        })
    }

    private fun post(event: Any) {
        mainHandler.post { bus.post(event) }
    }

    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private const val TAG = "QUpSocketImpl"
    }
}
