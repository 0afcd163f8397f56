/*
 * Holds one ride or delivery booking as the driver app sees it, and converts it to and from the
 * server's JSON through the nested BookAdapter. Incoming JSON goes through deserialize, which
 * reads nested sections in a fixed order. Several of those sections may overwrite status,
 * duration, note, vehicleType and currencyISO, so the last matching section decides the final
 * value. The companion parse helpers all register that adapter, so every parsed Book passes
 * through the same rules. The getters then turn the stored status and payment codes into string
 * resources for display, while toJson writes back only a small request body.
 */
package unnamed

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.mivitra.applecabs.driver.R
import java.io.Serializable
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * @class Book
 * <p>
 * Book details
 */
@Suppress("UNUSED", "MemberVisibilityCanBePrivate")
class Book : Serializable {

    /**
     * Set only from request.moreInfo.flightInfo.type; the request-level "type" key goes into
     * typeMode instead, so the two must not be confused.
     */
    var type: Int? = -1
    var rank: Int = 0
    /**
     * Together with departureTime, read from flightInfo "arrivaltime" and "departuretime"; each
     * stays 0 when its key is missing or JSON null.
     */
    var arrivalTime: Long? = 0
    var departureTime: Long? = 0
    var pickup: BookingLocation? = null
    var destination: BookingLocation? = null
    var psgFirstName: String? = null
    var psgLastName: String? = null
    var psgPhone: String? = null
    var psgUserId: String? = null
    var psgAvatar: String? = null
    var psgFleetId: String? = null
    var msg: String = ""
    /**
     * Taken from the top-level "code" key, and stays -1 when the key is absent.
     */
    var code: Int? = -1
    /**
     * Holds only the "points" string of request.overviewPolyline, not the whole object.
     */
    var overviewPolyline: String = ""
    var bookId: String? = null
    var requestId: String? = null
    var tripId: String? = null
    var voipAccount: String? = null
    var fleetId: String? = null
    /**
     * Always one of the companion status codes. deserialize sets it in several steps, from status,
     * durationInfo, drvCancel or drvConfirm, and time, and the later steps win.
     */
    var status: Int = 0
    /**
     * Starts as the raw request.promoValue, but a later promoInfo section replaces it with a
     * display string such as "-10%".
     */
    var promoValue: String? = null
    var promoCustomerType: String? = null
    /**
     * The "currencyISO" key is read first, and a "currency" object's "iso" replaces it because it
     * is read afterwards.
     */
    var currencyISO: String? = null
    var note: String? = null
    var tip: Double = 0.0
    /**
     * Comes from request.estimate.fare.etaFare; stays null when that value is absent, unlike the
     * 0.0 defaults of estimate and distance.
     */
    var fare: Double? = null
    /**
     * Filled from offeredInfo.distanceValue, read as a float and then widened, so it can carry
     * float rounding.
     */
    var distance: Double = 0.0
    /**
     * Comes from offeredInfo.estimateValue; the request's own estimate goes to estimateMarket.
     */
    var estimate: Double = 0.0
    /**
     * Together with lng, read from offeredInfo.location; lng is taken from the "lon" key.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    /**
     * Set to 1 only when drvCancel holds a status, which also resets status to NONE.
     */
    var canceled: Int = 0
    var bookFrom: String? = null
    /**
     * Holds engagedInfo.duration, which durationInfo.engaged overrides. For a RECEIVED trip it
     * becomes the drop-off time minus the pick-up time, in milliseconds.
     */
    var duration: Long = 0
    /**
     * A value above 0 makes deserialize move a trip that is not past arrival to ARRIVED.
     */
    var arrived: Long = 0
    var updateStatus: Int = 0
    var receivedTime: Long = 0
    /**
     * The getter hides the exact, case-sensitive value "Now" as null, so callers see null for an
     * immediate pickup and a real time string otherwise.
     */
    var pickUpTime: String? = null
        get() = if ("Now" == field) null else field
    var driverUserId: String? = null
    /**
     * When psgInfo.geo is non-empty, this holds exactly its first two numbers in their JSON order.
     */
    var geo: DoubleArray? = null
    var hourly: Int = 0
    var typeRate: Int? = null
    var packageRateName: String? = null
    var flightNumber: String? = null
    var isArriving: Boolean = false
    var isShowNavigate: Boolean = false
    var extraDestination: ArrayList<BookingLocation>? = null
    var isDispatchImmediate: Boolean = false
    var services: ArrayList<BookService>? = null
    var paxNumber: Int? = null
    var luggageNumber: Int? = null
    var shortTrip: Boolean = false
    var remainingAmount = 0.0
    var isReservation: Boolean = false
    var isShareLocation: Boolean = false
    /**
     * Copied from durationInfo.countdownNoshow; null when absent.
     */
    var countdownDuration: Int? = null
    var isHighLight: Boolean = false
    var isServiceActive: Boolean = false
    /**
     * Built reflectively from the whole estimate.fare object, alongside the single fields copied
     * into fare, typeRate, shortTrip and remainingAmount.
     */
    var etaFare: ETAFare? = null
    var preMode: String? = null
    var totalWithoutPromo: Double? = null
    var corporateId: String? = null
    var isNewTips: Boolean = false
    /**
     * This and the next three InterFinish fields come from top-level keys. paymentTypeInterFinish
     * is therefore separate from paymentType, which is read from the request section.
     */
    var totalChargedInterFinish: Double? = 0.0
    var paymentType: Int? = null
    var paymentTypeInterFinish: Int? = null
    var promoAmountInterFinish: Double? = 0.0
    var promoCustomerTypeInterFinish: String? = null
    var deliveryPhotos: ArrayList<String>? = null
    var goodPhotos: ArrayList<String>? = null
    var deliveryInfo: DeliveryTask? = null
    var faFlightID: String? = null
    var airline: String? = null
    var ident: String? = null
    var instructions: BookingInstructions? = null
    /**
     * Together with distanceMarket, read from request.estimate estimateValue and distanceValue,
     * unlike estimate and distance, which come from offeredInfo.
     */
    var estimateMarket: Double = 0.0
    var distanceMarket: Double = 0.0
    var intercityInfo: IntercityInfo? = null
    /**
     * Keeps "transport" unless the JSON carries a jobType.
     */
    var jobType: String = "transport"
    var creditInfo: CreditCard? = null
    var offerInterval: String? = null
    var pricingType: Int = 0
    var pickUpOrder: Int? = null
    var dropOffOrder: Int? = null
    /**
     * setStatus only ever sets this to true, and so does a driver cancel, so once a trip has
     * started, later status updates on the same object do not clear it.
     */
    var isStartTrip: Boolean = false
    var isDispatchRideSharing: Boolean = false
    var isShareTimeout: Boolean = false
    var isFCM: Boolean = false
    var isAssignedJob: Boolean = false
    /**
     * Holds the request-level "type" value, kept apart from the flight type in type.
     */
    var typeMode: Int = 0
    /**
     * Takes the first element of request.vehicleType, but request.vehicleTypeRequest overrides it
     * because it is read later.
     */
    var vehicleType: String? = null
    var superHelper: Boolean = false

    /**
     * Plain setter that setStatus goes through.
     */
    fun setIsStartTrip(isStartTrip: Boolean) {
        this.isStartTrip = isStartTrip
    }

    /**
     * Maps a server status word to its companion code, with any unknown word giving NONE. For
     * example, "droppedOff" gives DROPPED_OFF, whose value 5 equals RECEIVED, so the later
     * duration step in deserialize treats it as RECEIVED.
     */
    fun setStatus(real: String) {
        status = when (real) {
            "pending" -> PENDING
            "offered" -> OFFERED
            "confirmed" -> CONFIRM
            "booked" -> BOOKED
            "arrived" -> ARRIVED
            "engaged" -> ENGAGED
            "droppedOff" -> DROPPED_OFF
            "completed" -> COMPLETED
            "incident" -> B_INCIDENT
            "noShow" -> NO_SHOW
            "canceled" -> B_CANCELED
            "action" -> ACTION
            "pre" -> PRE
            "delivering" -> DELIVERING
            "delivered" -> DELIVERED
            "collecting" -> COLLECTING
            else -> NONE
        }
        // The listed codes are the pre-trip states. Any other code, such as "engaged" giving 4,
        // marks the trip as started, while NONE or "offered" leave isStartTrip as it was.
        if(!(status in arrayListOf(NONE, OFFERED, CONFIRM, PENDING, PRE, ACTION))) setIsStartTrip(true)
    }

    /**
     * Get flight Info
     * @return airline and flight number, or only the flight number when there is no airline
     */
    val airlineAndFlight: String?
        get() = if (TextUtils.isEmpty(airline)) {
            // When airline is null or empty, only the flight number is returned; otherwise airline
            // "XY" with flight "123" gives "XY - 123".
            flightNumber
        } else String.format("%s - %s", airline, flightNumber)

    /**
     * Get payment method string from payment type
     *
     * @return string resource of the payment method, 0 if unknown
     */
    val paymentText: Int
        get() = when (paymentType) {
            // This is the same mapping as paymentTypeStringRes, but it reads the nullable
            // paymentType field, so a null or unlisted type gives 0 rather than a resource.
            // Callers must check for 0 before resolving it.
            CASH, CASH_BY_SENDER, CASH_BY_RECIPIENT -> R.string.cash
            PERSONAL -> R.string.personal_card
            PARTNER_CARD -> R.string.partner_card
            CORPORATE -> R.string.corporate_card
            DIRECT_BILLING -> R.string.direct_invoicing
            FLEET_CARD -> R.string.external_card
            PRE_PAID -> R.string.corporate_prepaid
            QR_CODE -> R.string.qr_code
            APPLE_PAY -> R.string.apple_pay
            DMC_CARD -> R.string.credit_external
            PAX_WALLET -> R.string.wallet
            TNG_WALLET -> R.string.tng_ewallet
            else -> 0
        }

    /**
     * Returns only the first name, never the last name. The placeholders "no name" and "noname",
     * in any case, give null, and a null first name also gives null.
     */
    val psgName: String?
        get() {
            val name = psgFirstName
            if (!"no name".equals(name, ignoreCase = true) && !"noname".equals(name, ignoreCase = true)) {
                return name
            }
            return null
        }

    /**
     * Codes without their own label, COMPLETED and OFFERED among them, fall back to the pending
     * text. RECEIVED shares value 5 with DROPPED_OFF, so it shows the dropped-off text.
     */
    val statusString: Int
        get() = when (status) {
            PENDING -> R.string.pending
            BOOKED -> R.string.driver_on_way
            CONFIRM -> R.string.confirm_reservation
            ENGAGED -> R.string.psg_on_board
            DROPPED_OFF, STOPPED -> R.string.dropped_off
            ARRIVED -> R.string.arrived_waiting
            else -> R.string.pending
        }

    /**
     * Compares bookFrom, lowercased with Locale.US, against the fixed source names, so "API"
     * matches "api". A null bookFrom matches nothing and gives false.
     */
    private fun isFromPartner(): Boolean {
        val books =
            arrayOf("cc", "api", "dmc", "kiosk", "web booking", "mdispatcher", "partner")
        return listOf(*books).contains(bookFrom?.lowercase(Locale.US))
    }

    /**
     * Identity rests on bookId alone, so two bookings with the same id are equal even if every
     * other field differs. Two bookings with a null id are also equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Book && bookId == other.bookId
    }

    /**
     * True when either flight field is non-empty, so an airline with no flight number still
     * counts.
     */
    fun hasFlightInfo(): Boolean {
        return !TextUtils.isEmpty(flightNumber) || !TextUtils.isEmpty(airline)
    }

    /**
     * Kept consistent with equals by hashing bookId alone; a null bookId hashes to 0 through
     * Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        return bookId.hashCode()
    }

    /**
     * Trims and ignores case, so " Referral " counts; a null promoCustomerType gives false.
     */
    fun isFounderFund(): Boolean {
        return "referral".equals(promoCustomerType?.trim(), ignoreCase = true)
    }

    /**
     * @return if the payment type is one of the cash types
     */
    fun isOfflinePayment(): Boolean {
        // A null paymentType is not in the array, so it gives false.
        val array =
            arrayOf(CASH, CASH_BY_SENDER, CASH_BY_RECIPIENT)
        return array.contains(paymentType)
    }

    /**
     * Voice calling is offered only when the caller allows phone calls, a VoIP account is present,
     * and the booking did not come from one of the partner sources.
     */
    fun isShowVoip(supportPhoneCall: Boolean): Boolean {
        return supportPhoneCall && !voipAccount.isNullOrEmpty() && !isFromPartner()
    }

    /**
     * Goes through BookAdapter.serialize, so the output holds only pickup, destination and
     * platform, not the full booking.
     */
    fun toJson(): String {
        return GsonBuilder().registerTypeAdapter(Book::class.java, BookAdapter()).create().toJson(this)
    }

    companion object {

        /**
         * Book status
         */
        const val NONE = 0
        /**
         * Codes are not in declaration order: COLLECTING is 15 and comes after DELIVERED 16, and
         * DROPPED_OFF reuses RECEIVED's value 5, so these two cannot be told apart once stored.
         */
        const val OFFERED = 1
        const val CONFIRM = 2
        const val BOOKED = 3
        const val ENGAGED = 4
        const val RECEIVED = 5
        const val STOPPED = 6
        const val COMPLETED = 7
        const val B_INCIDENT = 8
        const val NO_SHOW = 9
        const val B_CANCELED = 10
        const val PENDING = 11
        const val ACTION = 12
        const val PRE = 13
        const val DELIVERING = 14
        const val DELIVERED = 16
        const val ARRIVED = 17
        const val COLLECTING = 15
        const val DROPPED_OFF = 5

        /**
         * Payment type
         */
        const val CASH = 1
        /**
         * Shared by paymentText, paymentTypeStringRes and isOfflinePayment. The three cash
         * variants CASH, CASH_BY_SENDER and CASH_BY_RECIPIENT all count as cash.
         */
        const val PERSONAL = 2
        const val PARTNER_CARD = 3
        const val CORPORATE = 4
        const val DIRECT_BILLING = 5
        const val FLEET_CARD = 6
        const val PRE_PAID = 7
        const val QR_CODE = 8
        const val APPLE_PAY = 9
        const val DMC_CARD = 12
        const val PAX_WALLET = 13
        const val TNG_WALLET = 14
        const val CASH_BY_SENDER = 16
        const val CASH_BY_RECIPIENT = 17

        /**
         * Request status
         */
        const val CANCEL = -1
        const val INCIDENT = -2
        const val UPDATE = 1
        const val ADD = 2
        const val CONTINUE = 3
        const val COMPLETE = 4

        /**
         * Parses the argument's toString() as JSON text through BookAdapter, so it works only when
         * that string is a booking object in the server layout.
         */
        fun fromAny(any: Any): Book {
            return GsonBuilder().registerTypeAdapter(Book::class.java, BookAdapter()).create().fromJson(any.toString(), Book::class.java)
        }

        /**
         * Because the adapter is registered for Book, each element of the JSON array goes through
         * deserialize, just as in fromAny.
         */
        fun listFromAny(any: Any): List<Book> {
            return GsonBuilder().registerTypeAdapter(Book::class.java, BookAdapter()).create().fromJson(any.toString(), object : TypeToken<List<Book>>() {}.type)
        }

        /**
         * Static form of the paymentText mapping, for callers that only hold a payment code.
         * Unlisted codes give 0.
         */
        fun paymentTypeStringRes(paymentType: Int): Int {
            return when (paymentType) {
                CASH, CASH_BY_SENDER, CASH_BY_RECIPIENT -> R.string.cash
                PERSONAL -> R.string.personal_card
                PARTNER_CARD -> R.string.partner_card
                CORPORATE -> R.string.corporate_card
                DIRECT_BILLING -> R.string.direct_invoicing
                FLEET_CARD -> R.string.external_card
                PRE_PAID -> R.string.corporate_prepaid
                QR_CODE -> R.string.qr_code
                APPLE_PAY -> R.string.apple_pay
                DMC_CARD -> R.string.credit_external
                PAX_WALLET -> R.string.wallet
                TNG_WALLET -> R.string.tng_ewallet
                else -> 0
            }
        }

        /** Reads one booking in the server layout (BookAdapter). */
        @JvmStatic
        fun parse(json: JsonElement): Book =
            GsonBuilder().registerTypeAdapter(Book::class.java, BookAdapter()).create().fromJson(json, Book::class.java)

        /** Reads a list of bookings in the server layout. */
        @JvmStatic
        fun parseList(json: JsonArray): ArrayList<Book> = json.mapTo(ArrayList()) { parse(it) }

    }

    /**
     * Converts between Book and the server's nested layout. deserialize reads every known section,
     * while serialize writes only a request body.
     */
    class BookAdapter : JsonDeserializer<Book>, JsonSerializer<Book> {
        /**
         * Missing keys leave the Book defaults in place. Status passes through several steps, each
         * of which may overwrite the previous one: status, durationInfo.arrived, drvCancel or
         * drvConfirm, then time.arrived. For example, status "booked" with durationInfo.arrived 30
         * ends as ARRIVED, while "engaged" with the same value stays ENGAGED.
         */
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Book {
            val book = Book()
            book.isShareTimeout = false
            val bookObject = json.asJsonObject

            if (bookObject.has("code")) {
                // Missing top-level keys are skipped by each has() check, so a partial update
                // leaves defaults in place.
                book.code = bookObject["code"].asInt
            }
            if (bookObject.has("bookId")) {
                book.bookId = bookObject["bookId"].asString
            }
            if (bookObject.has("requestId")) {
                book.requestId = bookObject["requestId"].asString
            }
            if (bookObject.has("tripId")) {
                book.tripId = bookObject["tripId"].asString
            }
            if (bookObject.has("pricingType")) {
                book.pricingType = bookObject["pricingType"].asInt
            }
            if (bookObject.has("pickUpOrder")) {
                book.pickUpOrder = bookObject["pickUpOrder"].asInt
            }
            if (bookObject.has("dropOffOrder")) {
                book.dropOffOrder = bookObject["dropOffOrder"].asInt
            }
            if (bookObject.has("fleetId")) {
                book.fleetId = bookObject["fleetId"].asString
            }
            if (bookObject.has("status")) {
                // Goes through setStatus, so the word is mapped to a code and may also set
                // isStartTrip.
                val status = bookObject["status"].asString
                book.setStatus(status)
            }
            if (bookObject.has("offerInterval")) {
                book.offerInterval = bookObject["offerInterval"].asString
            }
            if (bookObject.has("bookFrom")) {
                book.bookFrom = bookObject["bookFrom"].asString
            }
            if (bookObject.has("currencyISO")) {
                book.currencyISO = bookObject["currencyISO"].asString
            }
            if (bookObject.has("currency")) {
                // Runs after the currencyISO key, so a currency object's iso takes precedence when
                // both are present.
                book.currencyISO = bookObject.getAsJsonObject("currency")["iso"].asString
            }
            if (bookObject.has("superHelper")) {
                book.superHelper = bookObject["superHelper"].asBoolean
            }
            // Check Book Info
            if (bookObject.has("request")) {
                val requestObject = bookObject.getAsJsonObject("request")
                if (requestObject.has("note")) {
                    book.note = requestObject["note"].asString
                }
                if (requestObject.has("notes")) {
                    val notes = requestObject["notes"].asString
                    if (!notes.isNullOrEmpty()) {
                        // A non-empty "notes" replaces "note", while an empty one keeps whatever
                        // "note" gave.
                        book.note = requestObject["notes"].asString
                    }

                }
                if (requestObject.has("promoValue")) {
                    book.promoValue = requestObject["promoValue"].asString
                }
                if (requestObject.has("promoCustomerType")) {
                    book.promoCustomerType = requestObject["promoCustomerType"].asString
                }
                if (requestObject.has("tip")) {
                    book.tip = requestObject["tip"].asDouble
                }
                if (requestObject.has("psgFleetId")) {
                    book.psgFleetId = requestObject["psgFleetId"].asString
                }
                if (requestObject.has("paymentType")) {
                    book.paymentType = requestObject["paymentType"].asInt
                }
                if (requestObject.has("pickUpTime")) {
                    book.pickUpTime = requestObject["pickUpTime"].asString
                }
                if (requestObject.has("pickup")) {
                    // Location parsing is left to BookingLocation; the result is assigned
                    // unchanged.
                    book.pickup = BookingLocation.get(requestObject["pickup"])
                }
                if (requestObject.has("destination")) {
                    book.destination = BookingLocation.get(requestObject["destination"])
                }
                if (requestObject.has("extraDestination")) {
                    book.extraDestination = BookingLocation.getList(requestObject["extraDestination"])
                }
                if (requestObject.has("vehicleType")) {
                    // Takes only the first element of the array, and vehicleTypeRequest below
                    // replaces it when present.
                    book.vehicleType = requestObject["vehicleType"].asJsonArray.get(0).asString
                }
                if (requestObject.has("instructions")) {
                    if (!requestObject["instructions"].isJsonNull) {
                        // A JSON null instructions value is skipped, leaving instructions as null.
                        book.instructions = Gson().fromJson(requestObject["instructions"], BookingInstructions::class.java)
                    }
                }
                if (requestObject.has("vehicleTypeRequest")) {
                    book.vehicleType = requestObject["vehicleTypeRequest"].asString
                }
                if (requestObject.has("services")) {
                    book.services = BookService.parseList(requestObject["services"])
                }
                if (requestObject.has("serviceActive")) {
                    book.isServiceActive = requestObject["serviceActive"].asBoolean
                }
                if (requestObject.has("moreInfo")) {
                    val moreInfo = requestObject.getAsJsonObject("moreInfo")
                    // Each flightInfo field is copied only when present and not JSON null, so
                    // partial flight data keeps defaults for the rest.
                    if (moreInfo.has("flightInfo")) {
                        val flightInfo = moreInfo.getAsJsonObject("flightInfo")
                        if (flightInfo.has("flightNumber")) {
                            if (!flightInfo["flightNumber"].isJsonNull) {
                                book.flightNumber = flightInfo["flightNumber"].asString
                            }
                        }

                        if (flightInfo.has("airline")) {
                            if (!flightInfo["airline"].isJsonNull) {
                                book.airline = flightInfo["airline"].asString
                            }
                        }

                        if (flightInfo.has("type")) {
                            if (!flightInfo["type"].isJsonNull) {
                                book.type = flightInfo["type"].asInt
                            }
                        }

                        if (flightInfo.has("ident")) {
                            if (!flightInfo["ident"].isJsonNull) {
                                book.ident = flightInfo["ident"].asString
                            }
                        }

                        if (flightInfo.has("faFlightID")) {
                            if (!flightInfo["faFlightID"].isJsonNull) {
                                book.faFlightID = flightInfo["faFlightID"].asString
                            }
                        }

                        if (flightInfo.has("departuretime")) {
                            if (!flightInfo["departuretime"].isJsonNull) {
                                book.departureTime = flightInfo["departuretime"].asLong
                            }
                        }

                        if (flightInfo.has("arrivaltime")) {
                            if (!flightInfo["arrivaltime"].isJsonNull) {
                                book.arrivalTime = flightInfo["arrivaltime"].asLong
                            }
                        }

                    }

                }
                if (requestObject.has("hourly")) {
                    if (!requestObject["hourly"].isJsonNull) {
                        book.hourly = requestObject["hourly"].asInt
                    }
                }
                if (requestObject.has("packageRateName")) {
                    if (!requestObject["packageRateName"].isJsonNull) {
                        book.packageRateName = requestObject["packageRateName"].asString
                    }
                }
                if (requestObject.has("type")) {
                    if (!requestObject["type"].isJsonNull) {
                        // Request "type" goes into typeMode, not into type, which holds the flight
                        // type.
                        book.typeMode = requestObject["type"].asInt
                    }
                }
                if (requestObject.has("paxNumber")) {
                    if (!requestObject["paxNumber"].isJsonNull) {
                        book.paxNumber = requestObject["paxNumber"].asInt
                    }
                }
                if (requestObject.has("luggageNumber")) {
                    if (!requestObject["luggageNumber"].isJsonNull) {
                        book.luggageNumber = requestObject["luggageNumber"].asInt
                    }
                }
                if (requestObject.has("overviewPolyline")) {
                    if (!requestObject["overviewPolyline"].isJsonNull) {
                        // A non-null overviewPolyline must be an object; only its "points" string
                        // is kept.
                        book.overviewPolyline =
                            requestObject.getAsJsonObject("overviewPolyline")["points"].asString
                    }
                }
                if (requestObject.has("estimate")) {
                    val estimate = requestObject.getAsJsonObject("estimate")
                    if (estimate.has("fare")) {
                        if (!estimate["fare"].isJsonNull) {
                            val fare = estimate.getAsJsonObject("fare")

                            val gson = Gson()
                            // The whole fare object is mapped reflectively into ETAFare, and then
                            // selected fields are also copied onto the book directly.
                            val etaFare = gson.fromJson(fare, ETAFare::class.java)
                            book.etaFare = etaFare

                            if (fare.has("etaFare")) {
                                if (!fare["etaFare"].isJsonNull) {
                                    book.fare = fare["etaFare"].asDouble
                                }
                            }

                            if (fare.has("totalWithoutPromo")) {
                                if (!fare["totalWithoutPromo"].isJsonNull) {
                                    book.totalWithoutPromo = fare["totalWithoutPromo"].asDouble
                                }
                            }
                            if (fare.has("typeRate")) {
                                // Unlike its neighbours, typeRate and shortTrip have no JSON-null
                                // check.
                                book.typeRate = fare["typeRate"].asInt
                            }
                            if (fare.has("shortTrip")) {
                                book.shortTrip = fare["shortTrip"].asBoolean
                            }
                            if (fare.has("remainingAmount")) {
                                if (!fare["remainingAmount"].isJsonNull) {
                                    book.remainingAmount = fare["remainingAmount"].asDouble
                                }
                            }
                        }
                    }

                    if (estimate.has("estimateValue")) {
                        if (!estimate["estimateValue"].isJsonNull) {
                            book.estimateMarket = estimate["estimateValue"].asDouble
                        }
                    }
                    if (estimate.has("distanceValue")) {
                        if (!estimate["distanceValue"].isJsonNull) {
                            book.distanceMarket = estimate["distanceValue"].asDouble
                        }
                    }
                }

                // Promo info of the request
                if (requestObject.has("promoInfo")) {
                    // Builds promoValue as display text. Type "amount" with value 5 gives "-" plus
                    // the currency-formatted 5. Any other non-null type with value 10 gives
                    // "-10%". A missing or empty value counts as "0".
                    val promoInfo = requestObject.getAsJsonObject("promoInfo")
                    var promoType: String? = null
                    if (promoInfo.has("type")) {
                        promoType = promoInfo["type"].asString
                    }

                    var value = "0"
                    if (promoInfo.has("value")) {
                        value = promoInfo["value"].asString
                        if (value.isNullOrEmpty()) {
                            value = "0"
                        }

                    }

                    var currencyISO: String? = null
                    if (promoInfo.has("currencyISO")) {
                        currencyISO = promoInfo["currencyISO"].asString
                    }

                    if ("amount" == promoType) {
                        book.promoValue = String.format(
                            "-%s", CurrencyHelper.formatCurrency(currencyISO, value.toDouble())
                        )
                    } else if (promoType != null) {
                        // The %% in the format writes a literal percent sign after the value.
                        book.promoValue = String.format("-%s%%", value)
                    }
                }
            }

            // Check offered Info
            if (bookObject.has("offeredInfo")) {
                val offeredInfo = bookObject.getAsJsonObject("offeredInfo")
                if (offeredInfo.has("estimateValue")) {
                    // Offer figures fill estimate and distance, which are separate from the
                    // request-level estimateMarket and distanceMarket.
                    book.estimate = offeredInfo["estimateValue"].asDouble
                }
                if (offeredInfo.has("distanceValue")) {
                    book.distance = offeredInfo["distanceValue"].asFloat.toDouble()
                }

                // Offer location
                if (offeredInfo.has("location")) {
                    val `object` = offeredInfo["location"].asJsonObject
                    if (`object`.has("lat")) {
                        book.lat = `object`["lat"].asDouble
                    }
                    if (`object`.has("lon")) {
                        book.lng = `object`["lon"].asDouble
                    }
                }
            }

            // Check engagedInfo
            if (bookObject.has("engagedInfo")) {
                val engagedInfo = bookObject.getAsJsonObject("engagedInfo")
                if (engagedInfo.has("duration")) {
                    // Read before durationInfo, so durationInfo.engaged replaces it when both are
                    // present.
                    book.duration = engagedInfo["duration"].asLong
                }
            }

            // A trip past arrival (on board, dropped off, delivering or finished) is not set back
            // to ARRIVED.
            val pastArrival = arrayOf(ENGAGED, RECEIVED, COLLECTING, DELIVERING, DELIVERED, COMPLETED, NO_SHOW, B_INCIDENT, B_CANCELED)
            // durationInfo
            if (bookObject.has("durationInfo")) {
                val durationInfo = bookObject.getAsJsonObject("durationInfo")
                if (durationInfo.has("engaged")) {
                    book.duration = durationInfo["engaged"].asLong
                }
                if (durationInfo.has("arrived")) {
                    book.arrived = durationInfo["arrived"].asLong
                    // A positive arrived duration sets ARRIVED here, unless the trip is past arrival.
                    // The drvCancel, drvConfirm and time steps below can still replace it.
                    if (book.arrived > 0 && book.status !in pastArrival) {
                        // Example: "booked" with arrived 30 becomes ARRIVED, while "completed"
                        // keeps COMPLETED because it is in pastArrival.
                        book.status = ARRIVED
                    }
                }
                if (durationInfo.has("countdownNoshow")) {
                    book.countdownDuration = durationInfo["countdownNoshow"].asInt
                }

            }
            // Check psgInfo
            if (bookObject.has("psgInfo")) {
                // Any failure inside psgInfo is only printed. Fields assigned before the failure
                // stay set and the rest are skipped, so a bad entry does not abort the whole
                // parse.
                try {
                    val psgInfo = bookObject.getAsJsonObject("psgInfo")

                    var firstName: String? = null
                    if (psgInfo.has("firstName")) {
                        firstName = psgInfo["firstName"].asString
                    }
                    var lastName: String? = null
                    if (psgInfo.has("lastName")) {
                        lastName = psgInfo["lastName"].asString
                    }
                    // Both names are assigned together after reading, so a missing key clears that
                    // name to null.
                    book.psgFirstName = firstName
                    book.psgLastName = lastName
                    if (psgInfo.has("creditInfo")) {
                        val creditInfo = psgInfo["creditInfo"]
                        book.creditInfo = Gson().fromJson(creditInfo, CreditCard::class.java)
                    }

                    if (psgInfo.has("phone")) {
                        book.psgPhone = psgInfo["phone"].asString
                    }
                    if (psgInfo.has("userId")) {
                        book.psgUserId = psgInfo["userId"].asString
                    }

                    if (psgInfo.has("avatar")) {
                        book.psgAvatar = psgInfo["avatar"].asString
                    }

                    if (psgInfo.has("rank")) {
                        book.rank = psgInfo["rank"].asInt
                    }

                    if (psgInfo.has("shareLocation")) {
                        book.isShareLocation = psgInfo["shareLocation"].asBoolean
                    }

                    if (psgInfo.has("voipAccount")) {
                        book.voipAccount = psgInfo["voipAccount"].asString
                    }

                    if (psgInfo.has("geo")) {
                        val geoArray = psgInfo.getAsJsonArray("geo")
                        // Keeps only the first two entries of a non-empty geo array.
                        if (geoArray.size() > 0) {
                            book.geo = doubleArrayOf(
                                geoArray[0].asDouble, geoArray[1].asDouble
                            )
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Check drvInfo
            if (bookObject.has("drvInfo") && !bookObject["drvInfo"].isJsonNull) {
                val drvInfo = bookObject.getAsJsonObject("drvInfo")
                if (drvInfo.has("userId")) {
                    book.driverUserId = drvInfo["userId"].asString
                }
            }
            // drvCancel wins over drvConfirm. If the drvCancel key exists, even as JSON null or
            // without a status, drvConfirm is not read at all.
            if (bookObject.has("drvCancel")) {
                val drvCancel = bookObject["drvCancel"]
                if (!drvCancel.isJsonNull && drvCancel.asJsonObject.has("status")) {
                    book.canceled = 1
                    book.status = NONE
                    book.isStartTrip = true
                }
            } else if (bookObject.has("drvConfirm")) {
                val drvConfirm = bookObject["drvConfirm"]
                if (!drvConfirm.isJsonNull) {
                    val drvConfirmObject = bookObject.getAsJsonObject("drvConfirm")
                    if (drvConfirmObject.has("status")) {
                        val status = drvConfirmObject["status"].asString
                        // The driver's confirm status goes through setStatus and replaces the
                        // status set earlier.
                        book.setStatus(status)
                    }
                }
            }

            // Trip duration from pick-up to drop-off
            if (book.status == RECEIVED) {
                try {
                    // Both timestamps use the same pattern and default zone, so their difference
                    // does not depend on the zone.
                    val formatter = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()
                    )
                    val timeObject = bookObject.getAsJsonObject("time")
                    val pickUpTime = timeObject["pickUpTime"].asString
                    val end = formatter.parse(timeObject["droppedOff"].asString).time
                    val start = formatter.parse(pickUpTime).time
                    // Any missing key or unparsable time is swallowed, leaving duration from the
                    // earlier steps.
                    book.duration = end - start
                } catch (ex: Exception) {
                }

            }
            // time
            if (bookObject.has("time")) {
                val timeObject = bookObject.getAsJsonObject("time")
                if (timeObject.has("arriving")) {
                    val arriving = timeObject["arriving"].asString
                    if (!arriving.isNullOrEmpty()) {
                        // Any non-empty arriving time sets the flag; the value itself is not kept.
                        book.isArriving = true
                    }
                }
                // Runs after the cancel and confirm steps, so a non-empty arrived time forces
                // ARRIVED over them, even over the NONE set by a driver cancel. A status past
                // arrival (RECEIVED includes DROPPED_OFF) is kept, so such a trip is not set back.
                if (timeObject.has("arrived")) {
                    val arrived = timeObject["arrived"].asString
                    if (!arrived.isNullOrEmpty() && !pastArrival.contains(book.status)) {
                        book.status = ARRIVED
                    }
                }
            }
            // Corporate info
            if (bookObject.has("corporateInfo")) {
                val detailObject = bookObject.getAsJsonObject("corporateInfo")
                if (detailObject.has("corporateId")) {
                    book.corporateId = detailObject["corporateId"].asString
                }
            }
            // Reset to false when absent, so a reused JSON without the key never keeps an earlier
            // true.
            book.isReservation = if (bookObject.has("reservation")) {
                bookObject["reservation"].asBoolean
            } else {
                false
            }

            book.isDispatchRideSharing = if (bookObject.has("dispatchRideSharing")) {
                bookObject["dispatchRideSharing"].asBoolean
            } else false
            if (bookObject.has("preMode")) {
                book.preMode = bookObject["preMode"].asString
            }
            if (bookObject.has("intercityInfo")) {
                val intercityInfo = bookObject["intercityInfo"]
                if (!intercityInfo.isJsonNull) {
                    val gson = Gson()
                    val intercity = gson.fromJson(bookObject["intercityInfo"], IntercityInfo::class.java)
                    book.intercityInfo = intercity
                }
            }
            if (bookObject.has("totalCharged")) {
                // These top-level figures are kept apart from the request-level promo and payment
                // fields.
                book.totalChargedInterFinish = bookObject["totalCharged"].asDouble
            }
            if (bookObject.has("paymentType")) {
                book.paymentTypeInterFinish = bookObject["paymentType"].asInt
            }
            if (bookObject.has("promoAmount")) {
                book.promoAmountInterFinish = bookObject["promoAmount"].asDouble
            }
            if (bookObject.has("promoCustomerType")) {
                book.promoCustomerTypeInterFinish = bookObject["promoCustomerType"].asString
            }
            if (bookObject.has("deliveryInfo")) {
                val deliveryInfo = bookObject["deliveryInfo"]
                if (!deliveryInfo.isJsonNull) {
                    val gson = Gson()
                    // Mapped reflectively, but kept only when the delivery flag below is true.
                    val delivery = gson.fromJson(bookObject["deliveryInfo"], DeliveryTask::class.java)
                    book.deliveryInfo = delivery
                }
            }

            if (bookObject.has("jobType")) {
                val jobType = bookObject["jobType"].asString
                book.jobType = jobType
            }

            val isDelivery = if (bookObject.has("delivery")) bookObject["delivery"].asBoolean else false
            // A missing or false delivery flag clears deliveryInfo even when deliveryInfo was
            // present in the JSON.
            if(!isDelivery) book.deliveryInfo = null
            return book
        }

        /**
         * Writes only a request body: pickup, destination only when it is set, and the platform
         * tag. Plain Gson converts the locations reflectively, and every other Book field is left
         * out.
         */
        override fun serialize(book: Book, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val gson = Gson()
            val requestObject = JsonObject()
            requestObject.add("pickup", gson.toJsonTree(book.pickup))
            if (book.destination != null) {
                requestObject.add("destination", gson.toJsonTree(book.destination))
            }
            requestObject.addProperty("platform", "Android")
            return requestObject
        }
    }
}
