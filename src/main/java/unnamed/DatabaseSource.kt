/*
 * Acts as the app's local store: DatabaseSource implements AppRepository and forwards nearly every
 * read and write to DAO objects (TripDao, BookDao, UserDao, OperationDao, FleetInfoDao,
 * DeviceStore, LocationDao, ReceiptDao, RvsDao), each handed the SQLCipher database that the
 * private database getter fetches from dbHelper on every call. A private SharedPreferences file
 * holds what lives outside the database: once-only flags, the last face verification time and JSON
 * lists keyed by the current driver id. Construction first copies data out of two legacy database
 * files, when they exist, and then deletes those files, one on a background coroutine and one on
 * the calling thread. Apart from the two lazy server presets, no value is kept in a field, so each
 * getter reflects the latest write. logout makes its last writes through the getter and only then
 * closes the database through dbHelper.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location

import com.google.common.base.Preconditions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.HashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.sqlcipher.database.SQLiteDatabase

import unnamed.CurrencySettings.AboutSetting
import unnamed.CurrencySettings.CurrencyPrecision
import unnamed.CurrencySettings.FaceMaskAuth
import unnamed.CurrencySettings.GeneralSetting
import unnamed.CurrencySettings.PlaybackSetting
import unnamed.BookDao.INSTANCE as BookDao
import unnamed.FleetInfoDao.instance as FleetInfoDao
import unnamed.OperationDao.INSTANCE as OperationDao
import unnamed.TripDao.INSTANCE as TripDao
import unnamed.UserDao.INSTANCE as UserDao

/**
 * The injector keeps one instance per component, so the legacy migrations in init run when that
 * instance is first built, not on every injection.
 */
@Singleton
class DatabaseSource @Inject constructor(private val context: Context) : AppRepository {

    /**
     * Source of every SQLiteDatabase this class touches; the database getter, logout and
     * resetDatabase all go through it.
     */
    private val dbHelper: DatabaseHelper
    /**
     * Holds the once-only flags, the per-driver JSON lists and the last face verification time;
     * logout does not touch this file, so those values outlive a logout.
     */
    private val preferences: SharedPreferences

    init {
        Preconditions.checkNotNull(context, "mContext cannot be null")
        // Must be assigned before the two migration blocks below, because both reach the database
        // getter, which reads dbHelper.
        dbHelper = DatabaseHelper(context)
        preferences = context.getSharedPreferences(
            "QUp",
            Context.MODE_PRIVATE
        )

        // When the legacy file exists, its driver, locations and both track lists are copied into
        // the current database and the file is then deleted, so a later construction finds no file
        // and skips this block.
        if (context.getDatabasePath("QUp.db").exists()) {
            // Fire-and-forget on the IO dispatcher: the constructor returns before the copy ends,
            // so reads made right after construction can miss migrated rows. The scope is not
            // stored anywhere, so nothing waits for or cancels this job.
            CoroutineScope(Dispatchers.IO).launch {
                // Opened only for this copy; its writableDatabase is read for each of the four
                // steps and closed at the end.
                val helper = LegacyDatabaseHelper(context)
                // migrate data
                val user: DriverProfile? = UserDao.getCurrentUser(helper.writableDatabase)
                // With no current user in the legacy store no user row is written, but locations
                // and track points are still copied.
                if (user != null) {
                    UserDao.saveUser(database, user)
                }
                // Each old location is re-inserted with only its booking id, latitude and
                // longitude.
                LocationDao.getLocations(helper.writableDatabase).forEach {
                    LocationDao.insertLocation(database, it.bookId, it.latitude, it.longitude)
                }
                // Old track points are turned into Location objects because insertLocationTrack
                // takes one; only latitude and longitude are set, so time, accuracy and the other
                // fields keep Location's defaults. "db" is the Location provider name.
                BookDao.getTrackPoints(helper.writableDatabase).forEach {
                    BookDao.insertLocationTrack(database,
                        Location("db").apply {
                            latitude = it.latitude
                            longitude = it.longitude
                        }, it.bookId)
                }
                // The second track list is copied the same way but written through
                // insertLocationTrackOtw, so the two lists stay apart in the new database.
                BookDao.getTrackPointsOtw(helper.writableDatabase).forEach {
                    BookDao.insertLocationTrackOtw(database,
                        Location("db").apply {
                            latitude = it.latitude
                            longitude = it.longitude
                        }, it.bookId)
                }
                // If any step above throws, this close and the delete below are skipped and the
                // legacy file survives, so the whole copy runs again at the next construction.
                helper.writableDatabase.close()
                context.deleteDatabase("QUp.db")
            }
        }

        // This second legacy file is read synchronously on the constructing thread, so building
        // this class does disk I/O here.
        if (context.getDatabasePath("device.db").exists()) {
            val helper: SQLiteOpenHelper = LegacyDeviceHelper(context)
            val db = helper.readableDatabase
            // Only the fleet id is carried over from the old device store.
            val fleetId = LegacyDeviceHelper.readFleetId(db)
            DeviceStore.setFleetId(database, fleetId)
            // The helper is closed before deleteDatabase removes the file, so this block is
            // skipped from then on.
            helper.close()
            context.deleteDatabase("device.db")
        }
    }

    /**
     * Not a stored field: every use calls dbHelper.openDatabase() again, so a method that touches
     * database several times, such as logout, makes several calls. Having no backing field, it can
     * already be used inside init above.
     */
    private val database: SQLiteDatabase
        get() {
            return dbHelper.openDatabase()
        }

    override fun deleteTrip(tripId: String) {
        TripDao.deleteById(database, tripId)
    }

    override fun findTripById(id: String): Trip? {
        return TripDao.findById(database, id)
    }

    override fun updateTrip(trip: Trip) {
        TripDao.save(database, trip)
    }

    /**
     * Asks UserDao anew on each access rather than keeping a copy, so a later saveDriverInfo is
     * seen at once.
     */
    override val driverInfo: DriverProfile?
        get() = UserDao.getCurrentUser(database)

    override fun findBookById(bookId: String): Book? {
        return BookDao.getBook(database, bookId)
    }

    override fun updateBookStatus(bookId: String, status: Int) {
        BookDao.updateStatus(database, bookId, status)
    }

    override fun updateBookNote(bookId: String, note: String) {
        BookDao.updateNote(database, bookId, note)
    }

    override fun updateBookProgress(bookId: String, progress: Int, total: Int) {
        BookDao.updateStatusCanceled(database, bookId, progress, total)
    }

    override fun getBooksByTripStatus(
        tripId: String,
        status: Trip.TripStatus
    ): List<Book>? {
        return BookDao.getTripBookingsByStatus(database, tripId, status)
    }

    override fun saveMessage(model: ChatMessage, bookId: String) {
        BookDao.upsertOutgoingMessage(database, model, bookId)
    }

    override fun saveTrip(it: Trip) {
        TripDao.update(database, it)
    }

    /**
     * errorCount reads the matching OperationDao.getStatus.
     */
    override fun setStatus(status: Int) {
        OperationDao.updateStatus(database, status)
    }

    /**
     * isPushEnabled reads the matching OperationDao.isJoinedQueue.
     */
    override fun setWorkingFlag(consume: Boolean) {
        OperationDao.setJoinedQueue(database, consume)
    }

    /**
     * isTokenValid reads the matching UserDao.isComplete.
     */
    override fun clearCache() {
        UserDao.markComplete(database)
    }

    override val rvsCount: Int
        get() {
            return RvsDao.getRvsCount(database)
        }

    /**
     * isRvsEnabled reads the matching RvsDao.isRvsEnabled.
     */
    override fun setRvsEnabled(enabled: Boolean) {
        RvsDao.setRvsEnabled(database, enabled)
    }

    override val cachedValue: String?
        get() {
            return DeviceStore.getServerName(database)
        }

    override fun saveReceipt(receipt: Receipt) {
        ReceiptDao.saveReceipt(database, receipt)
    }

    override fun hasTripStatus(tripId: String, status: Int): Boolean {
        return BookDao.finishTripIfNoBookings(database, tripId, status)
    }

    override val isReady: Boolean
        get() {
            return FleetInfoDao.isVoipPassengerVoipEnabled(database)
        }

    /**
     * Not an AppRepository override, like every member below without override; callers need
     * DatabaseSource itself to reach it.
     */
    fun getBooksForTrip(tripId: String): List<Book> {
        return BookDao.getTripBookingsByPickUp(database, tripId)
    }

    override fun isBookPresent(bookId: String?): Boolean {
        return OperationDao.isEtaBeforeAccept(database, bookId)
    }

    fun saveMessageForBook(model: ChatMessage, bookId: String) {
        BookDao.upsertIncomingMessage(database, model, bookId)
    }

    override val isBackgroundAllowed: Boolean
        get() {
            return FleetInfoDao.isShowTotalFareWithoutPromotionOnDriverApp(database)
        }

    val username: String?
        get() {
            return DeviceStore.getFleetId(database)
        }

    /**
     * Both this method and saveBook pass the booking to BookDao.saveBooking; this one returns that
     * call's Boolean, saveBook discards it.
     */
    override fun isBookValid(book: Book): Boolean {
        return BookDao.saveBooking(database, book)
    }

    val deviceInfo: QueueInfo?
        get() {
            return OperationDao.getQueueInfo(database)
        }

    /** Stores the booking: a new one (an assigned reservation, an accepted offer) as well as a known one. */
    override fun saveBook(book: Book) {
        BookDao.saveBooking(database, book)
    }

    fun setRvsProcessing(bookId: String, processing: Boolean) {
        BookDao.updateShareTimeout(database, bookId, processing)
    }

    override val statusText: String
        get() {
            return FleetInfoDao.getName(database)
        }

    /**
     * Also removes the per-booking flag used by consumeFirstFaceMaskWarning. The key must match
     * the one built there, or the flag would outlive the booking and a reused booking id would not
     * show the warning again.
     */
    override fun removeBook(bookId: String) {
        BookDao.deleteBook(database, bookId)
        val key = "firstFaceMaskWarning$bookId"
        preferences.edit()
            .remove(key)
            .apply()
    }

    override fun displayName(): String? {
        return FleetInfoDao.getPhone(database)
    }

    override val articlesCount: Int
        get() {
            return FleetInfoDao.getDriverAppAlert(database)
        }

    override val allBooks: List<Book>
        get() {
            return BookDao.getActiveTripBookings(database)
        }

    /**
     * vehicleId and queueName read back the matching OperationDao.getQueueId and getQueueName.
     */
    override fun updateQueueState(enabled: Boolean, queueId: String?, queueName: String?) {
        OperationDao.saveQueue(database, enabled, queueId, queueName)
    }

    override val isCachingAllowed: Boolean
        get() {
            return FleetInfoDao.isDocumentMenu(database)
        }

    fun updateTripStatus(tripId: String, status: Trip.TripStatus) {
        TripDao.updateStatus(database, tripId, status)
    }

    /**
     * deviceInfo reads the matching OperationDao.getQueueInfo; a null argument is passed on
     * unchanged.
     */
    override fun saveDeviceInfo(deviceInfo: QueueInfo?) {
        OperationDao.saveQueueInfo(database, deviceInfo)
    }

    /**
     * isFirstLaunch reads the matching UserDao.isActive.
     */
    override fun clearSession() {
        UserDao.markActive(database)
    }

    fun saveBooks(items: List<Book>?, tripId: String?) {
        BookDao.assignTripToBookings(database, items, tripId)
    }

    val bookSummary: TrackSummary?
        get() {
            return LocationDao.getLastLocation(database)
        }

    val translations: HashMap<String, String>?
        get() {
            return UserDao.getUserIdAndFleetId(database)
        }

    /**
     * deviceId reads the matching DeviceStore.getUserName.
     */
    fun setUsername(username: String) {
        DeviceStore.setUserName(database, username)
    }

    /**
     * getSosNumber below reads the matching DeviceStore.getSosNumber.
     */
    fun saveNumber(number: String) {
        DeviceStore.setSosNumber(database, number)
    }

    fun getSosNumber(): String? = DeviceStore.getSosNumber(database)

    fun saveMa(smsMarketing: SmsMarketing?) {
        FleetInfoDao.saveSmsMarketing(database, smsMarketing)
    }

    /**
     * email reads the matching UserDao.getEmail.
     */
    fun setUserEmail(email: String) {
        UserDao.updateEmail(database, email)
    }

    fun saveAddress(
        bookingAllowInsideDispatchArea: String?,
        autoCompleteHostAddress: String?,
        deliveryTaskName: String?,
        float: String?,
        networkResponse: String?,
        jsonObject: String?,
        message: String?
    ) {
        DeviceStore.saveServerUrls(
            database,
            bookingAllowInsideDispatchArea,
            autoCompleteHostAddress,
            deliveryTaskName,
            float,
            networkResponse,
            jsonObject,
            message
        )
    }

    /**
     * countryCode is declared nullable but forced with !!, so a null here throws
     * NullPointerException before anything is written.
     */
    fun saveImageUrl(
        imagesUrl: String,
        salt: Boolean?,
        countryCode: String?,
        fleetName: String?
    ) {
        DeviceStore.setServerImage(
            database,
            imagesUrl,
            salt,
            countryCode!!,
            fleetName
        )
    }

    fun markBookRead(bookId: String) {
        ReceiptDao.markRead(database, bookId)
    }

    /**
     * isVerified reads the matching DeviceStore.isAutoRegister.
     */
    fun setNotificationsEnabled(receiveNotification: Boolean) {
        DeviceStore.setAutoRegister(database, receiveNotification)
    }

    fun setOfflineMode(notification: Boolean) {
        OperationDao.updateLikeDislike(database, notification)
    }

    /**
     * isAllowNotifications reads the matching DeviceStore.isNotifyMarket.
     */
    fun setAutoRefresh(isCache: Boolean) {
        DeviceStore.setNotifyMarket(database, isCache)
    }

    /**
     * Once-only flag per driver: the key is read with default true, so the first call for a driver
     * returns true and stores false, and later calls return false. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so an immediate second call
     * already sees false. If getUserId returns null, string concatenation appends "null", so every
     * call made before a driver is stored shares one key.
     */
    fun consumeFirstMaskFaceVerify(): Boolean {
        val key = "isFirstMaskFaceVerify" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    /**
     * Same once-only pattern, keyed by booking instead of driver; removeBook deletes this key
     * again.
     */
    fun consumeFirstFaceMaskWarning(bookId: String): Boolean {
        val key = "firstFaceMaskWarning$bookId"
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    fun setPendingCount(operationAlert: Int) {
        OperationDao.updateRating(database, operationAlert)
    }

    fun setLanguage(language: String) {
        UserDao.updateLanguage(database, language)
    }

    fun changePassword(newPW: String) {
        UserDao.updatePassword(database, newPW)
    }

    /**
     * idleTime reads the matching UserDao.getLocationMode.
     */
    fun setUsage(locationMode: Int?) {
        UserDao.updateLocationMode(database, locationMode)
    }

    /**
     * currency reads the matching UserDao.getSelectedCurrency.
     */
    fun setCurrency(currency: Currency) {
        UserDao.updateSelectedCurrency(database, currency)
    }

    /**
     * isNetworkAvailable reads the matching DeviceStore.isPSetting.
     */
    fun setSyncEnabled(canRefresh: Boolean) {
        DeviceStore.setPSetting(database, canRefresh)
    }

    /**
     * counter reads the matching DeviceStore.getQueueIndex; logout writes 0 through the same
     * setter.
     */
    fun setRetryLimit(limit: Int) {
        DeviceStore.setQueueIndex(database, limit)
    }

    /**
     * referralInfo reads the matching FleetInfoDao.getReferralInfoModel.
     */
    fun saveSetup(model: ReferralCodeData?) {
        FleetInfoDao.saveReferralInfoModel(database, model)
    }

    /**
     * accountSettings reads the matching FleetInfoDao.getAboutSetting.
     */
    fun saveAccountSettings(setting: AboutSetting?) {
        FleetInfoDao.saveAboutSetting(database, setting)
    }

    fun saveSettings(warningThreshold: CurrencySettings?) {
        FleetInfoDao.saveFleetInfo(database, warningThreshold)
    }

    fun saveOperation(setting: CashWalletSetting?) {
        FleetInfoDao.saveCashWalletSetting(database, setting)
    }

    fun saveSetupModel(setup: ReferralCodeData?) {
        FleetInfoDao.saveReferralInfo(database, setup)
    }

    /**
     * commissionSummary reads the matching FleetInfoDao.getReferralModel.
     */
    fun savePaymentInfo(info: CommissionSummary?) {
        FleetInfoDao.saveReferralModel(database, info)
    }

    /**
     * All twelve values go to DeviceStore.saveFleetConfig in declared order; registered is the
     * only nullable one.
     */
    fun registerFleet(
        fleetCode: String,
        registered: Boolean?,
        authenticationRequired: Boolean,
        licensePlate: Int,
        delivery: Boolean,
        server: String,
        country: String,
        countryCode: String,
        withdrawStatus: Boolean,
        termAndPolicy: UsagePolicy,
        fleetToken: String,
        signupModule: String
    ) {
        DeviceStore.saveFleetConfig(
            database,
            fleetCode,
            registered,
            authenticationRequired,
            licensePlate,
            delivery,
            server,
            country,
            countryCode,
            withdrawStatus,
            termAndPolicy,
            fleetToken,
            signupModule
        )
    }

    fun saveFleetDetails(
        server: String,
        serverName: String,
        fleetId: String,
        providerServerPort: Int,
        paid: Boolean?,
        newServerLocation: String,
        newServerReport: String,
        client_id: String,
        client_secret: String,
        signUp: String,
        firebaseAppId: String?,
        firebaseProjectId: String?,
        dbName: String?
    ) {
        DeviceStore.saveServerConfig(
            database,
            server,
            serverName,
            fleetId,
            providerServerPort,
            paid,
            newServerLocation,
            newServerReport,
            client_secret,
            signUp,
            firebaseAppId,
            firebaseProjectId,
            dbName
        )
    }

    /**
     * Every value is nullable and forwarded as is. The Int? parameter named context shadows the
     * class's context property inside this method.
     */
    fun saveFleetSettings(
        reservationEnabled: Boolean?,
        blueToothEnabled: Boolean?,
        authenticationEnabled: Boolean?,
        semaphore: Boolean?,
        cityCode: Int?,
        context: Int?,
        trustedDeviceEnabled: Boolean?,
        loginCount: Int?,
        qrCodesEnabled: Boolean?,
        tripListEnabled: Boolean?
    ) {
        FleetInfoDao.saveFleetFlags(
            database,
            reservationEnabled,
            blueToothEnabled,
            authenticationEnabled,
            semaphore,
            cityCode,
            context,
            trustedDeviceEnabled,
            loginCount,
            qrCodesEnabled,
            tripListEnabled
        )
    }

    fun deleteRecord(id: String) {
        DeviceStore.setCardId(database, id)
    }

    /**
     * oauthToken reads the matching DeviceStore.getTokenResponse.
     */
    fun appendNote(addition: String) {
        DeviceStore.saveTokenResponse(database, addition)
    }

    /** The stored OAuth token answer (JSON), read by AuthInterceptor. */
    val oauthToken: String?
        get() = DeviceStore.getTokenResponse(database)

    /**
     * Serialised to JSON with a new Gson under "ListAddlRequire" plus the driver id;
     * additionalRequirements reads the same key, so the driver id must be stored before saving or
     * the list lands under the key ending in "null".
     */
    fun saveAdditionalRequirements(services: ArrayList<ServiceOption>) {
        preferences.edit()
            .putString("ListAddlRequire" + UserDao.getUserId(database), Gson().toJson(services))
            .apply()
    }

    /**
     * driverState reads the matching FleetInfoDao.getBankingSetting.
     */
    fun saveOperationState(bankingSetting: BankingSetting?) {
        FleetInfoDao.saveBankingSetting(database, bankingSetting)
    }

    fun saveVehicleTypes(vehicleTypes: List<VehicleType>) {
        OperationDao.saveVehicleTypes(database, vehicleTypes)
    }

    /**
     * maxDispatchDistance reads the matching FleetInfoDao.getMaxDispatchDistance.
     */
    fun saveDistance(timeout: Double?) {
        FleetInfoDao.saveMaxDispatchDistance(database, timeout)
    }

    fun saveLoginInfo(
        driverType: String?,
        name: String?,
        phone: String?,
        otpEnabledCallCenter: String?,
        lastKnownLocationTimeout: String?,
        driverLicense: String?
    ) {
        UserDao.updateDriverInfo(
            database,
            driverType,
            name,
            phone,
            otpEnabledCallCenter,
            lastKnownLocationTimeout,
            driverLicense
        )
    }

    fun updateBookLocation(
        bookId: String,
        sharing: Boolean,
        visible: Boolean,
        coordinates: DoubleArray?
    ) {
        BookDao.updateShareLocation(database, bookId, sharing, visible, coordinates)
    }

    fun updateBookStatus(bookId: String, deliveryType: DeliveryTask?) {
        BookDao.updateDeliveryInfo(database, bookId, deliveryType)
    }

    fun saveServices(bookId: String?, services: ArrayList<BookService>) {
        BookDao.updateServices(database, bookId, services)
    }

    fun updateBookPhotos(bookId: String, bookingPhoto: List<BookingLocation>?) {
        BookDao.updateExtraDestinations(database, bookId, bookingPhoto)
    }

    fun updateBookAttachments(bookId: String, booking: Boolean, isUploaded: List<String>?) {
        BookDao.updatePhotos(database, bookId, booking, isUploaded)
    }

    fun updateBookRoute(bookId: String, from: BookingLocation?) {
        BookDao.updateDestination(database, bookId, from)
    }

    fun setBookCount(bookId: String, count: Int) {
        BookDao.updateStatusStartTrip(database, bookId, count)
    }

    fun setTripCount(tripId: String, count: Int) {
        BookDao.updateStatusByTrip(database, tripId, count)
    }

    /**
     * getBookCount reads the matching BookDao.getArrivedTime for the same booking id.
     */
    fun setBookTimestamp(bookId: String, timestamp: Long) {
        BookDao.updateArrivedTime(database, bookId, timestamp)
    }

    fun setBookFlag(bookId: String, isInProgress: Boolean) {
        BookDao.updateDispatchImmediate(database, bookId, isInProgress)
    }

    fun updateBookSettings(
        bookId: String,
        secondsNichtverhoben: Boolean,
        secondsReservation: Int?,
        secondsInSpawn: Boolean
    ) {
        BookDao.updateArrivingState(
            database,
            bookId,
            secondsNichtverhoben,
            secondsReservation,
            secondsInSpawn
        )
    }

    /**
     * Written under "ListServicesType" plus the driver id; servicesTypes reads the same key.
     */
    fun saveServiceTypes(services: ArrayList<ServiceOption>) {
        preferences.edit()
            .putString("ListServicesType" + UserDao.getUserId(database), Gson().toJson(services))
            .apply()
    }

    fun saveMessages(messages: List<ChatMessage>) {
        BookDao.replaceMessages(database, messages)
    }

    fun setMessageStatus(messagesId: String, status: Int) {
        BookDao.updateMessageStatus(database, messagesId, status)
    }

    fun savePrims(count: List<Currency>?) {
        UserDao.saveCurrencies(database, count)
    }

    fun saveCards(paymentMethods: List<PaymentMethod2>?) {
        FleetInfoDao.savePaymentMethods(database, paymentMethods)
    }

    /**
     * countryCode reads the matching DeviceStore.getTokenMapProvider.
     */
    fun saveFleetToken(tokenMapProvider: String) {
        DeviceStore.saveTokenMapProvider(database, tokenMapProvider)
    }

    /**
     * Counterpart of zones(), with the per-driver key built the same way.
     */
    fun saveZones(zones: ArrayList<String>) {
        preferences.edit()
            .putString("ListZone" + UserDao.getUserId(database), Gson().toJson(zones))
            .apply()
    }

    /**
     * avatar reads the matching UserDao.getAvatar.
     */
    fun setAvatarUrl(avatar: String) {
        UserDao.updateAvatar(database, avatar)
    }

    /**
     * fleet reads the matching FleetInfoDao.getUrlFounderFund.
     */
    fun setFleetCode(fleetCode: String?) {
        FleetInfoDao.saveUrlFounderFund(database, fleetCode)
    }

    fun getCardByNumber(card: String): PaymentMethod2? {
        return FleetInfoDao.getPaymentMethodByType(database, card)
    }

    fun getPrivacyUrl(reportMode: Boolean): String? {
        return FleetInfoDao.getStaticKey(database, reportMode)
    }

    fun getTemplateByName(key: String?): CurrencyPrecision? {
        return FleetInfoDao.getRoundingByCurrency(database, key)
    }

    fun getDistanceFor(currency: String?): Double {
        return FleetInfoDao.getPaymentLimitByCurrency(database, currency)
    }

    fun getBookCount(bookId: String): Long {
        return BookDao.getArrivedTime(database, bookId)
    }

    fun getMessagesForBook(bookId: String): ArrayList<ChatMessage> {
        return BookDao.getMessages(database, bookId)
    }

    fun getStatusCode(status: String?): Int {
        return OperationDao.getMaxPassengers(database, status)
    }

    fun getBookStats(bookId: String): TrackSummary? {
        return BookDao.getTrackSummaryOtw(database, bookId)
    }

    fun getReceiptByBook(bookId: String): Receipt? {
        return ReceiptDao.getReceipt(database, bookId)
    }

    fun getBookDetails(bookId: String): TrackSummary? {
        return BookDao.getTrackSummary(database, bookId)
    }

    fun getBooksByTripAndStatus(tripId: String, status: Trip.TripStatus): List<Book> {
        return BookDao.getTripBookings(database, tripId, status)
    }

    fun getBooksPage(page: Int, size: Int): List<Book> {
        return BookDao.getUnassignedBookingsPage(database, page, size)
    }

    fun getTripsPage(page: Int, size: Int): List<Trip> {
        return TripDao.getPage(database, page, size)
    }

    fun hasVehicle(id: String): Boolean {
        return OperationDao.isInIntercityList(database, id)
    }

    fun hasFeature(str: String?): Boolean {
        return OperationDao.isHideDesOD(database, str)
    }

    fun isUserVerified(): Boolean {
        return UserDao.hasUser(database)
    }

    fun isCameraEnabled(): Boolean {
        return FleetInfoDao.isVoipCallCCVoip(database)
    }

    fun isPhoneVerified(): Boolean {
        return DeviceStore.isTokenExpired(database)
    }

    fun isWorkerActive(workerId: String?): Boolean {
        return OperationDao.isHideDesRV(database, workerId)
    }

    fun isTermsAccepted(): Boolean {
        return FleetInfoDao.isDeliveryFleet(database)
    }

    fun isGpsEnabled(): Boolean {
        return FleetInfoDao.isAllowCreateBookingEstimateGtBalance(database)
    }

    fun isSubscribed(): Boolean {
        return FleetInfoDao.isCashExcessFlow(database)
    }

    fun isExpired(): Boolean {
        return FleetInfoDao.isStandInQueue(database)
    }

    fun isAllowNotifications(): Boolean {
        return DeviceStore.isNotifyMarket(database)
    }

    fun isMapLoaded(): Boolean {
        return FleetInfoDao.isEditAvatar(database)
    }

    fun isShiftActive(): Boolean {
        return FleetInfoDao.isHeatMapDrv(database)
    }

    fun isFlagEnabled(): Boolean {
        return DeviceStore.isRemided(database)
    }

    fun isAutoPayEnabled(): Boolean {
        return FleetInfoDao.isAddBannerAds(database)
    }

    fun isTrackingEnabled(): Boolean {
        return FleetInfoDao.isSwitchMap(database)
    }

    fun isRegistered(): Boolean {
        return OperationDao.isHidePaymentMethod(database)
    }

    fun isDriverOnline(): Boolean {
        return FleetInfoDao.isVoipCallCCMobile(database)
    }

    fun isDeviceCheckPassed(): Boolean {
        return OperationDao.isHp(database)
    }

    fun isPaidUser(): Boolean {
        return FleetInfoDao.isDriverSettlement(database)
    }

    fun isSignedIn(): Boolean {
        return DeviceStore.isShowSignUpLink(database)
    }

    fun isBookReady(): Boolean {
        return FleetInfoDao.isVoipPassengerMobileEnabled(database)
    }

    fun isOnboarded(): Boolean {
        return FleetInfoDao.isCashPaymentActive(database)
    }

    fun isLocked(): Boolean {
        return FleetInfoDao.isEnableDriverDeduc(database)
    }

    fun isLoggedIn(): Boolean {
        return FleetInfoDao.isDrvCallPaxBookConfirmReservation(database)
    }

    fun isTokenValid(): Boolean {
        return UserDao.isComplete(database)
    }

    fun isStoreBlocked(): Boolean {
        return DeviceStore.isPVerify(database)
    }

    fun isTripActive(): Boolean {
        return FleetInfoDao.isMarketplaceFleet(database)
    }

    fun isRecording(): Boolean {
        return FleetInfoDao.isIntercityActive(database)
    }

    fun isRefreshNeeded(): Boolean {
        return FleetInfoDao.isSosDriverEnabled(database)
    }

    fun isOnDuty(): Boolean {
        return FleetInfoDao.isCancelWod(database)
    }

    fun isNetworkAvailable(): Boolean {
        return DeviceStore.isPSetting(database)
    }

    fun isCameraAvailable(): Boolean {
        return FleetInfoDao.isMultiGateway(database)
    }

    fun isSetupComplete(): Boolean {
        return FleetInfoDao.isIntercityShowRequestTabOnDriverApp(database)
    }

    fun isLocationPermitted(): Boolean {
        return FleetInfoDao.isPaymentLimitEnabled(database)
    }

    fun isPushEnabled(): Boolean {
        return OperationDao.isJoinedQueue(database)
    }

    fun isDataCleared(): Boolean {
        return FleetInfoDao.isIntercityShowPreferredTabOnDriverApp(database)
    }

    fun isTripFinished(): Boolean {
        return FleetInfoDao.isEnableTransactionFee(database)
    }

    fun isPreferenceReady(): Boolean {
        return FleetInfoDao.isFormat24Hour(database)
    }

    fun isTutorialDone(): Boolean {
        return FleetInfoDao.isLicensePlate(database)
    }

    fun isVehicleActive(vehicleId: String?): Boolean {
        return OperationDao.isEtaAfterAccept(database, vehicleId)
    }

    fun isVerified(): Boolean {
        return DeviceStore.isAutoRegister(database)
    }

    fun isWorkingHours(): Boolean {
        return FleetInfoDao.isContactLessChange(database)
    }

    fun isAdminRole(): Boolean {
        return FleetInfoDao.isTransportActive(database)
    }

    fun isFirstLaunch(): Boolean {
        return UserDao.isActive(database)
    }

    fun isLikeDislikeEnabled(): Boolean {
        return OperationDao.isCarHailingEnabled(database)
    }

    fun countryCodes(): Array<String?>? {
        return DeviceStore.getClientSecret(database)
    }

    val serverName: String?
        get() {
            return FleetInfoDao.getSosDefaultPhone(database)
        }

    val locale: String?
        get() {
            return UserDao.getFullPhone(database)
        }

    fun countries(): Array<String?>? {
        // What the server picker stored; until then the first preset of assets/server.json, as for provider.
        val stored = DeviceStore.getServerUrls(database)
        // stored must hold at least six entries; stored[0] is not read, since slot 0 comes from
        // provider with its own fallback. Each null slot from 2 to 5 takes a preset value, and
        // slot 1 has none: with nothing stored the result is preset[0], null, preset[1],
        // preset[4], preset[2] and the preset's key.
        return arrayOf(provider, stored[1], stored[2] ?: defaultPreset?.get(1), stored[3] ?: defaultPreset?.get(4),
            stored[4] ?: defaultPreset?.get(2), stored[5] ?: defaultPresetName)
    }

    val customerName: String?
        get() {
            return UserDao.getDriverType(database)
        }

    val token: String?
        get() {
            return DeviceStore.getReportUrl(database)
        }

    val providerKey: String?
        get() {
            return DeviceStore.getMenuApiUrl(database)
        }

    /**
     * Falls back twice: without a stored image server it takes firmwareVersion, which uses preset
     * index 5 when its own value is missing, so a fresh install gets preset[5] here.
     */
    val region: String?
        get() {
            // The image server the rest of the app reads (firmwareVersion), until one is stored here.
            return DeviceStore.getServerImage(database) ?: firmwareVersion
        }

    /**
     * With nothing stored it returns preset index 0; it is null only when the preset file yields
     * no entry.
     */
    val provider: String?
        get() {
            // Until the server picker stores one, the first preset of assets/server.json serves.
            return DeviceStore.getDispatchUrl(database) ?: defaultPreset?.get(0)
        }

    /** The first preset of assets/server.json (CountryHelper's order), read once rather than on every read. */
    private val defaultPreset: Array<String>? by lazy { CountryHelper.INSTANCE.loadServices(context).values.firstOrNull() }
    /**
     * Key of the same first entry, used as the last slot of countries(). This lazy loads the
     * services a second time, so both loads must list entries in the same order. Both lazies are
     * set up after init, so init must not read provider, signUpUrl, firmwareVersion, region or
     * countries().
     */
    private val defaultPresetName: String? by lazy { CountryHelper.INSTANCE.loadServices(context).keys.firstOrNull() }

    val userImage: String?
        get() {
            return DeviceStore.getUserImage(database)
        }

    /**
     * The stored sign-up URL, or preset index 3 when none is stored.
     */
    val signUpUrl: String?
        get() {
            return DeviceStore.getSignUpUrl(database) ?: defaultPreset?.get(3)
        }

    val companyId: String?
        get() {
            return FleetInfoDao.getUnitDistance(database)
        }

    /**
     * Decoded with a TypeToken for List<ServiceOption>; Gson builds an ArrayList for a List
     * target, which lets the result fit this ArrayList type. Until a list is saved for this driver
     * the default "" reaches Gson, which returns null for empty input.
     */
    val servicesTypes: ArrayList<ServiceOption>?
        get() {
            val key = "ListServicesType" + UserDao.getUserId(database)
            return Gson().fromJson(
                preferences.getString(key, ""),
                object : TypeToken<List<ServiceOption>>() {}.type
            )
        }

    /**
     * Same decoding as servicesTypes, for the zone list saved by saveZones.
     */
    fun zones(): ArrayList<String>? {
        val key = "ListZone" + UserDao.getUserId(database)
        return Gson().fromJson(
            preferences.getString(key, ""),
            object : TypeToken<List<String>>() {}.type
        )
    }

    fun cachedCount(): Int {
        return FleetInfoDao.getHeatMapInterval(database)
    }

    /**
     * isFlagEnabled reads the matching DeviceStore.isRemided, and clearRemided below undoes this
     * mark.
     */
    fun clearCachedData() {
        DeviceStore.markRemided(database)
    }

    fun clearRemided() {
        DeviceStore.clearRemided(database)
    }

    fun saveDistances(elements: HashMap<Long, Double>) {
        LocationDao.saveDistances(database, elements)
    }

    /**
     * The same DAO call the legacy migration uses, so live and migrated points share one track
     * list.
     */
    fun saveLocationForBook(location: Location, bookId: String?) {
        BookDao.insertLocationTrack(database, location, bookId)
    }

    /**
     * Same for the second track list, matching the migration's insertLocationTrackOtw.
     */
    fun updateLocationForBook(
        location: Location,
        bookId: String?
    ) {
        BookDao.insertLocationTrackOtw(database, location, bookId)
    }

    val vehicleTypes: Array<String?>
        get() {
            return OperationDao.getEvpNumberAndExpiry(database)
        }

    /**
     * Same once-only pattern as consumeFirstMaskFaceVerify, per driver.
     */
    fun consumeHeatMapsInstruction(): Boolean {
        val key = "isShowHeatMapsInstruction" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    /**
     * Same once-only pattern per driver; each tooltip below has its own key, so showing one does
     * not mark another.
     */
    fun consumeToolTip(): Boolean {
        val key = "isShowToolTip" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    fun consumeToolTipMore2(): Boolean {
        val key = "isShowToolTipMore2" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    fun consumeToolTipMessages(): Boolean {
        val key = "isShowToolTipMessages" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    fun consumeToolTipAvailable(): Boolean {
        val key = "isShowToolTipAvailable" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    fun consumeToolTipFilter(): Boolean {
        val key = "isShowToolTipFilter" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    /**
     * Same once-only pattern per driver.
     */
    fun consumeWelcomeMessage(): Boolean {
        val key = "isShowMessageWelcome" + UserDao.getUserId(database)
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    /**
     * Not keyed by driver: it returns true once per preferences file, shared by every driver on
     * the device.
     */
    fun consumeRemindMiui(): Boolean {
        val key = "remindMIUI"
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    /**
     * Device-wide like consumeRemindMiui.
     */
    fun consumeRunBackgroundReminder(): Boolean {
        val key = "remindRunBackground"
        val isFirst = preferences.getBoolean(key, true)
        if (isFirst) {
            preferences.edit()
                .putBoolean(key, false)
                .apply()
        }
        return isFirst
    }

    /**
     * Returns false when the face mask check is switched on and the last
     * verification is older than the configured range of minutes.
     */
    fun isFaceMaskVerified(isReservation: Boolean): Boolean {
        // faceMaskAuth asks FleetInfoDao on each call; with no setting stored the method falls
        // through to true.
        val auth = faceMaskAuth
        if (auth != null) {
            if (!auth.isTurnOnVerify) {
                return true
            }
            // For reservations the check only applies when needToVerify exists and has
            // startReservation set; otherwise the result is true without looking at the time.
            if (isReservation) {
                val needToVerify = auth.needToVerify
                if (needToVerify == null || !needToVerify.startReservation) {
                    return true
                }
            }
            val key = "lastTimeVerified" + UserDao.getUserId(database)
            // The default 0 means a driver who never verified is treated as verified at the epoch,
            // so the elapsed time spans decades and the result is false for any shorter range.
            val lastTime = preferences.getLong(key, 0L)
            val timeRangeToVerify = auth.timeRangeToVerify
            // Minutes to milliseconds: with timeRangeToVerify = 30 the limit is 30*60*1000 =
            // 1,800,000 ms, so a verification 31 minutes ago returns false and one 29 minutes ago
            // falls through to true. The comparison is strict, so exactly at the limit still
            // counts as verified.
            if (System.currentTimeMillis() - lastTime > timeRangeToVerify * 60 * 1000) {
                return false
            }
        }
        return true
    }

    /**
     * Uses the same key as isFaceMaskVerified, built from the current driver id, so the time
     * recorded here only counts for that driver.
     */
    fun saveVerifiedTime() {
        preferences.edit()
            .putLong("lastTimeVerified" + UserDao.getUserId(database), System.currentTimeMillis())
            .apply()
    }

    val accountSettings: AboutSetting?
        get() {
            return FleetInfoDao.getAboutSetting(database)
        }
    val lastSyncTime: Long
        get() {
            return FleetInfoDao.getMaximumBookAhead(database)
        }
    val version: Int
        get() {
            return FleetInfoDao.getForceOpenValue(database)
        }
    val companyName: String?
        get() {
            return FleetInfoDao.getMaskedPhoneNumber(database)
        }

    val termsUrl: String
        get() {
            return FleetInfoDao.getDefaultScreen(database)
        }
    val timeout: Int
        get() {
            return FleetInfoDao.getGoogleAddress(database)
        }

    fun saveLocation(location: Location?) {
        LocationDao.saveLocation(database, location)
    }

    val serverUrl: String?
        get() {
            return UserDao.getZoneId(database)
        }

    val fleetId: String
        get() {
            return FleetInfoDao.getAccept(database)
        }
    val fleetToken: String?
        get() {
            return UserDao.getDeviceToken(database)
        }

    val avatar: String?
        get() {
            return UserDao.getAvatar(database)
        }

    val email: String?
        get() {
            return UserDao.getEmail(database)
        }

    val driverSetting: DriverInfo?
        get() {
            return UserDao.getDriverInfo(database)
        }

    val account4Url: String?
        get() {
            return FleetInfoDao.getVoipSipCC(database)
        }
    val allowedZones: Array<String?>?
        get() {
            return FleetInfoDao.getWebsiteAndLogo(database)
        }
    val bookEntries: ArrayList<LocalNotification>?
        get() {
            return FleetInfoDao.getLocalNotifications(database)
        }
    val bookStatus: String?
        get() {
            return FleetInfoDao.getGoogleApiKey(database)
        }

    val fleet: String?
        get() {
            return FleetInfoDao.getUrlFounderFund(database)
        }

    val isRvsEnabled: Boolean
        get() {
            return RvsDao.isRvsEnabled(database)
        }
    /**
     * No field behind it; each get and set goes straight to DeviceStore.
     */
    var retryCount: Int
        get() {
            return DeviceStore.getPRegBy(database)
        }
        set(value) {
            DeviceStore.setPRegBy(database, value)
        }
    val cardList: List<CreditWallet>?
        get() {
            return FleetInfoDao.getWarningByCurrencies(database)
        }
    val vehicleId: String?
        get() {
            return OperationDao.getQueueId(database)
        }

    val queueName: String?
        get() {
            return OperationDao.getQueueName(database)
        }

    val counter: Int
        get() {
            return DeviceStore.getQueueIndex(database)
        }
    val authority: String?
        get() {
            return FleetInfoDao.getReferralDomain(database)
        }
    val cardCount: Int
        get() {
            return DeviceStore.getGuideNum(database)
        }

    /**
     * cardCount reads the matching DeviceStore.getGuideNum.
     */
    fun setCardCount(count: Int) {
        DeviceStore.setGuideNum(database, count)
    }

    val queueSize: Int
        get() {
            return DeviceStore.getQueueSize(database)
        }

    val currencyList: List<Currency>?
        get() {
            return FleetInfoDao.getCurrenciesFleet(database)
        }
    val driverProfile: NoShowSetting?
        get() {
            return FleetInfoDao.getNoShow(database)
        }

    val idleTime: Int
        get() {
            return UserDao.getLocationMode(database)
        }

    val driverId: String?
        get() {
            return UserDao.getUserId(database)
        }

    val driverState: BankingSetting?
        get() {
            return FleetInfoDao.getBankingSetting(database)
        }

    val cashWalletSetting: CashWalletSetting?
        get() {
            return FleetInfoDao.getCashWalletSetting(database)
        }

    val commissionSummary: CommissionSummary?
        get() {
            return FleetInfoDao.getReferralModel(database)
        }

    val referralInfo: ReferralCodeData?
        get() {
            return FleetInfoDao.getReferralInfoModel(database)
        }

    val paymentCards: List<PaymentMethod2>?
        get() {
            return FleetInfoDao.getActivePaymentMethods(database)
        }

    val maxDispatchDistance: Double?
        get() {
            return FleetInfoDao.getMaxDispatchDistance(database)
        }

    val paymentLimit: Double?
        get() {
            return FleetInfoDao.getIntercityTripTimeRange(database)
        }

    val voipSipAccount: kotlin.Pair<String, String>?
        get() {
            return FleetInfoDao.getWorkingTimeRange(database)
        }

    val currentTrip: Trip?
        get() {
            return TripDao.findActive(database)
        }

    val tripCount: Int
        get() {
            return TripDao.count(database)
        }

    fun saveTrips(list: List<Trip>?) {
        TripDao.saveAll(database, list)
    }

    fun deleteAllTrips() {
        TripDao.deleteNonConfirmed(database)
    }

    val bookingsCount: Int
        get() {
            return BookDao.countPendingBookings(database)
        }

    fun hasBooks(): Boolean {
        return BookDao.hasActiveUnsharedBooking(database)
    }

    fun deleteAllBooks() {
        BookDao.deleteAllBooks(database)
    }

    fun deleteBookData() {
        BookDao.deleteFinishedBooks(database)
    }

    fun deleteBooksForTrip(tripId: String) {
        BookDao.deleteBooksByTrip(database, tripId)
    }

    val deviceId: String?
        get() {
            return DeviceStore.getUserName(database)
        }

    val appVersion: String?
        get() {
            return DeviceStore.getSignUpModule(database)
        }

    val equipmentId: String?
        get() {
            return DeviceStore.getGuideImg(database)
        }
    val firmwareVersion: String?
        get() {
            return DeviceStore.getSignUpNewUrl(database) ?: defaultPreset?.get(5)
        }
    val mosaicKey: String?
        get() {
            return DeviceStore.getTerminalId(database)
        }

    val termAndPolicy: UsagePolicy?
        get() {
            return DeviceStore.getTermAndPolicy(database)
        }

    /**
     * regions reads the matching DeviceStore.getPhoneAndCountry.
     */
    fun savePhone(phoneNumber: String, country: String) {
        DeviceStore.setPhoneAndCountry(database, phoneNumber, country)
    }

    fun clearFleetData() {
        DeviceStore.clearFleet(database)
    }

    val paymentMethods: List<CreditWallet>?
        get() {
            return FleetInfoDao.getMaxTransferByCurrencies(database)
        }

    val vehicleInfo: Vehicle?
        get() {
            return OperationDao.getVehicle(database)
        }

    fun saveVehicle(vehicle: Vehicle) {
        OperationDao.saveVehicle(database, vehicle)
    }

    val operation: Operation?
        get() {
            return OperationDao.getOperation(database)
        }

    fun saveOperationSetting(operation: Operation, force: Boolean) {
        OperationDao.saveOperation(database, operation)
    }

    val operationConfig: Shift?
        get() {
            return OperationDao.getShift(database)
        }

    val subscription: PlaybackSetting?
        get() {
            return FleetInfoDao.getPlaybackSetting(database)
        }

    val currency: Currency?
        get() {
            return UserDao.getSelectedCurrency(database)
        }

    val accessToken: String?
        get() {
            return DeviceStore.getFleetToken(database)
        }

    val currencies: List<Currency>?
        get() {
            return UserDao.getCompletedCurrencies(database)
        }

    fun saveDriverInfo(driverInfo: DriverProfile) {
        UserDao.saveUser(database, driverInfo)
    }

    val profileSettings: GeneralSetting?
        get() {
            return FleetInfoDao.getGeneralSetting(database)
        }

    val countryCode: String?
        get() {
            return DeviceStore.getTokenMapProvider(database)
        }

    val permissions: Array<String?>?
        get() {
            return DeviceStore.getCountryAndCode(database)
        }

    val errorCount: Int
        get() {
            return OperationDao.getStatus(database)
        }

    val regions: Array<String?>?
        get() {
            return DeviceStore.getPhoneAndCountry(database)
        }

    val additionalRequirements: ArrayList<ServiceOption>?
        get() {
            val key = "ListAddlRequire" + UserDao.getUserId(database)
            return Gson().fromJson(
                preferences.getString(key, ""),
                object : TypeToken<List<ServiceOption>>() {}.type
            )
        }

    val privacyVersion: String?
        get() {
            return DeviceStore.getLocationUrl(database)
        }

    val faceMaskAuth: FaceMaskAuth?
        get() {
            return FleetInfoDao.getFaceMaskAuth(database)
        }

    /**
     * faceMaskAuth reads the matching FleetInfoDao.getFaceMaskAuth, which isFaceMaskVerified
     * consults.
     */
    fun setFaceMaskAuth(faceMaskAuth: FaceMaskAuth) {
        FleetInfoDao.saveFaceMaskAuth(database, faceMaskAuth)
    }

    val rvsSetting: RvsSetting?
        get() {
            return RvsDao.getRvsSetting(database)
        }

    fun saveRvsSetting(rvsSetting: RvsSetting) {
        RvsDao.saveRvsSetting(database, rvsSetting)
    }

    /**
     * rvsCount reads the matching RvsDao.getRvsCount.
     */
    fun setRvsCount(count: Int) {
        RvsDao.saveRvsCount(database, count)
    }

    fun deleteAllReceipts() {
        ReceiptDao.deleteAll(database)
    }

    fun logout(context: Context) {
        // These writes come before closeDatabase() because each one goes through the database
        // getter. SessionManager.clear() runs last.
        DeviceStore.clearServer(database)
        DeviceStore.clearFleet(database)
        // The signed-in driver, with whom the launcher would log in again at the next start.
        database.delete("User", null, null)
        // Still before closeDatabase, so this write goes through; it resets the value counter
        // reads and setRetryLimit writes.
        DeviceStore.setQueueIndex(database, 0)
        // From here on this instance holds no open connection until the next database access calls
        // dbHelper.openDatabase() again. The preferences file is left as it is, so once-only flags
        // and saved lists survive logout.
        dbHelper.closeDatabase()
        SessionManager.clear()
    }

    fun resetDatabase(context: Context) {
        dbHelper.reset(database)
    }

    /**
     * The safe call yields null when no Operation is stored, as well as when its timezone is null.
     */
    override fun getTimezone(): String? = operation?.timezone
}
