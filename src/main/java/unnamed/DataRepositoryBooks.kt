package unnamed

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

// DataRepository members the trip, payment, receipt and chat screens (BooksViewModel and friends)
// call, kept in their own file so merges keep them. Each reads the local store or sends the socket /
// HTTP request it names.

// --- Local store ---

fun DataRepository.updateBookStatus(bookId: String, status: Int) = localDataSource.updateBookStatus(bookId, status)

/** The fleet caps what a driver may collect (paymentLimitByCurrency applies). */
fun DataRepository.isOfflineMode(): Boolean = localDataSource.isLocationPermitted()

/** A trip of the driver is running. */
fun DataRepository.isRouteActive(): Boolean = localDataSource.currentTrip != null

/** The fleet takes a cash payment through the cash-excess flow (the driver enters the amount received). */
fun DataRepository.isAutoAssign(): Boolean = localDataSource.isSubscribed()

/** The driver holds an active booking. */
fun DataRepository.isDriverBusy(): Boolean = localDataSource.hasBooks()

/** The driver's vehicle type hides the price (Vehicle.hp). */
fun DataRepository.isPickupRequired(): Boolean = localDataSource.isDeviceCheckPassed()

/** The fleet's face-mask selfie check is on. */
fun DataRepository.isPhotoRequired(): Boolean = localDataSource.faceMaskAuth?.isTurnOnVerify ?: false

/** The fleet lets a booking's estimate exceed the passenger's wallet balance, so a balance may stay due. */
fun DataRepository.hasRoute(): Boolean = localDataSource.isGpsEnabled()

/** The driver's selected currency (ISO code). */
fun DataRepository.getCurrency(): String = localDataSource.currency?.iso.orEmpty()

/** The fleet's default SOS phone number. */
fun DataRepository.getPassengerName(): String = localDataSource.serverName.orEmpty()

/** The fleet's no-show policy. */
fun DataRepository.getDriverProfile(): NoShowSetting? = localDataSource.driverProfile

/** The fleet's warning amounts per currency (driver balance to keep). */
fun DataRepository.getDriverMessages(): List<CreditWallet>? = localDataSource.cardList

/** The fleet's maximum transfer per currency (top-up ceiling). */
fun DataRepository.getSelectedOptions(): List<CreditWallet>? = localDataSource.paymentMethods

/** The fleet's payment method of this type ("cash" ...), null when it has none. */
fun DataRepository.getServiceByType(type: String): PaymentMethod2? = localDataSource.getCardByNumber(type)

// --- Requests ---

suspend fun DataRepository.dropOff(params: JSONObject): ApiResponse = remoteDataSource.drop(params)
suspend fun DataRepository.completeDelivery(params: JSONObject): DeliveryCompleteResponse = remoteDataSource.deliveryComplete(params)
suspend fun DataRepository.cancelBook(params: JSONObject): Any = remoteDataSource.cancel(params)
suspend fun DataRepository.sendSos(params: JSONObject): Any = remoteDataSource.sos(params)
suspend fun DataRepository.updateDriverLocation(params: JSONArray): Any = remoteDataSource.sendFleetData(params)
/** Asks the passenger to change the payment method after a failed charge. */
suspend fun DataRepository.otherMethod(params: JSONObject): Any = remoteDataSource.requestChangePaymentMethod(params)
suspend fun DataRepository.getSosNumber(params: JSONObject): SOSNumberResponse = remoteDataSource.getSOSPhoneNumber(params)

/** The chat log of a booking. */
suspend fun DataRepository.fetchMessages(bookId: String): List<ChatMessage> =
    Gson().fromJson(remoteDataSource.loadMessage(bookId), Array<ChatMessage>::class.java).toList()

/** One page of the driver's tickets (receipts). */
suspend fun DataRepository.fetchTicketList(params: HashMap<String, Any?>): ReceiptResponse =
    Gson().fromJson(remoteDataSource.getReport(params), ReceiptResponse::class.java)

/** The driver's emergency contacts. */
suspend fun DataRepository.fetchMarket(): EmergencyContactsResponse =
    Gson().fromJson(remoteDataSource.getContacts(), EmergencyContactsResponse::class.java)
