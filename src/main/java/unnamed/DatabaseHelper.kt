package unnamed

import android.content.Context
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * Opens the app's encrypted store ("QUpCipher.db"). The passphrase is made once per install and kept
 * in the app's private preferences. The tables carry the columns the DAOs read and write.
 */
class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    private var database: SQLiteDatabase? = null

    init {
        SQLiteDatabase.loadLibs(context)
    }

    private fun passphrase(): String {
        val prefs = context.getSharedPreferences("QUpStore", Context.MODE_PRIVATE)
        return prefs.getString("key", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("key", it).apply()
        }
    }

    /** The open database, opened on first use and kept until closeDatabase(). */
    @Synchronized
    fun openDatabase(): SQLiteDatabase {
        return database ?: getWritableDatabase(passphrase()).also { database = it }
    }

    @Synchronized
    fun closeDatabase() {
        close()
        database = null
    }

    /** Drops every table and creates them again empty. */
    fun reset(db: SQLiteDatabase) {
        for (table in TABLES) {
            db.execSQL("DROP TABLE IF EXISTS $table")
        }
        onCreate(db)
    }

    override fun onCreate(db: SQLiteDatabase) {
        for (sql in CREATE) {
            db.execSQL(sql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        reset(db)
    }

    companion object {
        const val NAME = "QUpCipher.db"
        const val VERSION = 2

        private val CREATE = listOf(
        "CREATE TABLE IF NOT EXISTS Book (additional_services, airline, arrivaltime, arrived, arriving, basicFare, bookFrom, bookId, canceled, creditInfo, currencyISO, d_address, d_address_detail, d_lat, d_lng, d_zip_code, delivery_info, departuretime, dispatchRideSharing, distance, dropOffOrder, duration, durationCountdownNoshow, estimate, etaDistance, etaFare, extraDestination, faFlightId, first_name, fleetId, flightNumber, goods_photo, hourly, ident, instructions, isAssignedJob, isDispatchImmediate, isShortTrip, isShowNavigate, isStartTrip, latPickUp, lonPickUp, luggageNumber, note, offerInterval, p_address, p_address_detail, p_lat, p_lng, p_timezone, p_zip_code, p_zone_id, packageRateName, paxNumber, paymentType, pickUpOrder, pickUpTime, preMode, pricingType, promoCustomerType, promoValue, psgAvatar, psgFleetId, psgName, psgPhone, psgUserId, psgVoip, rank, receivedTime, recipient_photo, remainingAmount, requestId, reservation, service_active, shareLocation, shareLocationLat, shareLocationLng, shareTimeout, status, superHelper, time_update_duration, tip, totalWithoutPromo, tripId, type, typeMode, typeRate, vehicleType)",
        "CREATE TABLE IF NOT EXISTS Currencies (A_isLimited, A_value, C_iso, C_iso_fleet, C_symbol, C_symbol_fleet, SOSDefault, aboutSetting, accept, allowCreateBookingEstimateGtBalance, cancelWOD, carHailing, cashExcessFlow, contactLessChange, default_screen, delivery_fleet, documentMenu, driverAppAlert, driverSettlement, drvCallPaxBookConfirmReservation, drvRating, editAvatar, enableDriverDeduc, enableTransactionFee, faceMaskAuth, fleetId, forceOpen, forceOpenValue, format24Hour, founderFundSetting, generalSetting, googleAddress, googleKey, hardwareMeter, heatMap, intercityActive, licensePlate, localNotify, logo, marketplace_fleet, maskedPhoneNumber, maxTransferByCurrencies, maximumBookAhead, minimumByCurrencies, multiGateway, multipleOptions, name, noShow, paymentLimit, phone, playbackSetting, referralActive, referralDomain, referralEnable, rounding, showEnterCard, showPromo, standInQueue, staticKey, staticKeyQUp, switchMap, transportActive, unitDistance, voip, warningByCurrencies, website)",
        "CREATE TABLE IF NOT EXISTS CurrenciesCompleted (C_iso, C_symbol)",
        "CREATE TABLE IF NOT EXISTS CurrenciesFleet (A_isLimited, A_value, C_iso, C_iso_fleet, C_symbol, C_symbol_fleet, SOSDefault, aboutSetting, accept, allowCreateBookingEstimateGtBalance, cancelWOD, carHailing, cashExcessFlow, contactLessChange, default_screen, delivery_fleet, documentMenu, driverAppAlert, driverSettlement, drvCallPaxBookConfirmReservation, drvRating, editAvatar, enableDriverDeduc, enableTransactionFee, faceMaskAuth, fleetId, forceOpen, forceOpenValue, format24Hour, founderFundSetting, generalSetting, googleAddress, googleKey, hardwareMeter, heatMap, intercityActive, licensePlate, localNotify, logo, marketplace_fleet, maskedPhoneNumber, maxTransferByCurrencies, maximumBookAhead, minimumByCurrencies, multiGateway, multipleOptions, name, noShow, paymentLimit, phone, playbackSetting, referralActive, referralDomain, referralEnable, rounding, showEnterCard, showPromo, standInQueue, staticKey, staticKeyQUp, switchMap, transportActive, unitDistance, voip, warningByCurrencies, website)",
        "CREATE TABLE IF NOT EXISTS FleetInfo (A_isLimited, A_value, C_iso, C_iso_fleet, C_symbol, C_symbol_fleet, P_gateway, P_isActive, P_type, SMSMarketing, SOSDefault, UrlFounderFund, aboutSetting, accept, allowCreateBookingEstimateGtBalance, banking_setting, cancelWOD, carHailing, cashExcessFlow, cash_wallet_setting, chargeExtraAmount, chargeExtraType, contactLessChange, default_screen, delivery_fleet, documentMenu, driverAppAlert, driverSettlement, drvCallPaxBookConfirmReservation, drvRating, editAvatar, enableDriverDeduc, enableTransactionFee, faceMaskAuth, fleetId, forceOpen, forceOpenValue, format24Hour, founderFundSetting, generalSetting, googleAddress, googleKey, hardwareMeter, heatMap, intercityActive, licensePlate, localNotify, logo, marketplace_fleet, maskedPhoneNumber, maxDispatchDistance, maxTransferByCurrencies, maximumBookAhead, minimumByCurrencies, multiGateway, multipleOptions, name, noShow, p_require_email, p_require_name, p_support_methods, p_zipCode, paymentLimit, phone, playbackSetting, referralActive, referralDomain, referralEnable, referralInfoModel, referralModel, rounding, showEnterCard, showPromo, standInQueue, staticKey, staticKeyQUp, switchMap, transportActive, unitDistance, voip, warningByCurrencies, website)",
        "CREATE TABLE IF NOT EXISTS LocationTrack (accuracy, altitude, provider, time, trackingBookId, trackingLocationLat, trackingLocationLon)",
        "CREATE TABLE IF NOT EXISTS LocationTrackOTW (trackingBookIdOTW, trackingLocationLatOTW, trackingLocationLonOTW)",
        "CREATE TABLE IF NOT EXISTS Message (bookId, isSender, m_status, message, messageID, time)",
        "CREATE TABLE IF NOT EXISTS Operation (DISLIKED, LIKED, STATUS, TIME_ZONE, V_HW_METER, V_PLATE_NUMBER, V_TYPE, V_VEHICLE_ID, V_VEHICLE_NUMBER, carHailing, di, etaAfterAccept, etaBeforeAccept, evpExpiryDate, evpNumber, hideDesOD, hideDesRV, hidePaymentMethod, hp, intercity, joined_queue, marketplace, maxPassengers, position, queueId, queueInfo, rating, s_Fri, s_Mon, s_Sat, s_Sun, s_Thu, s_Tue, s_Wed, s_full, s_name, s_shiftId, travelMode, ty)",
        "CREATE TABLE IF NOT EXISTS PaymentMethod (A_isLimited, A_value, C_iso, C_iso_fleet, C_symbol, C_symbol_fleet, P_gateway, P_isActive, P_type, chargeExtraAmount, chargeExtraType, p_require_email, p_require_name, p_support_methods, p_zipCode, SOSDefault, aboutSetting, accept, allowCreateBookingEstimateGtBalance, cancelWOD, carHailing, cashExcessFlow, contactLessChange, default_screen, delivery_fleet, documentMenu, driverAppAlert, driverSettlement, drvCallPaxBookConfirmReservation, drvRating, editAvatar, enableDriverDeduc, enableTransactionFee, faceMaskAuth, fleetId, forceOpen, forceOpenValue, format24Hour, founderFundSetting, generalSetting, googleAddress, googleKey, hardwareMeter, heatMap, intercityActive, licensePlate, localNotify, logo, marketplace_fleet, maskedPhoneNumber, maxTransferByCurrencies, maximumBookAhead, minimumByCurrencies, multiGateway, multipleOptions, name, noShow, paymentLimit, phone, playbackSetting, referralActive, referralDomain, referralEnable, rounding, showEnterCard, showPromo, standInQueue, staticKey, staticKeyQUp, switchMap, transportActive, unitDistance, voip, warningByCurrencies, website)",
        "CREATE TABLE IF NOT EXISTS Trip (availableLuggage, availableSeats, bookedSeats, currencyISO, driverId, estimate, luggage, pickupTime, realTrip, requiredSeats, route, routeFromZoneId, routeFromZoneName, routeNumber, routeToZoneId, routeToZoneName, seats, startTime, status, timezone, tripId, tripType)",
        "CREATE TABLE IF NOT EXISTS User (SSAID, avatar, companyName, countryPCode, currencySelected, d_birth_day, d_city, d_idLang, d_idType, d_state, d_zip, deviceToken, driverAddress, driverID, driverLicenseNumber, driverType, email, firstName, fleetId, forceMeter, fullPhone, gender, isActive, isComplete, language, lastName, locationMode, mk, phone, userId, username, voip_account, zoneId)",
        "CREATE TABLE IF NOT EXISTS Vehicle (V_TYPE, carHailing, di, etaAfterAccept, etaBeforeAccept, hideDesOD, hideDesRV, hidePaymentMethod, hp, intercity, marketplace, maxPassengers, travelMode, ty)",
        DeviceStore.CREATE_TABLE,
        LocationDao.CREATE_LOCATION,
        LocationDao.CREATE_DISTANCE,
        RvsDao.CREATE_TABLE,
        ReceiptDao.CREATE_TABLE
        )

        private val TABLES = CREATE.map { it.removePrefix("CREATE TABLE IF NOT EXISTS ").substringBefore(" ") }
    }
}
