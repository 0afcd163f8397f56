/*
 * Models a booking place that Gson reads and writes as JSON and that Java serialization can carry
 * between screens. The geo array holds longitude at index 0 and latitude at index 1, and the
 * coordinate getters and equals read it directly, so geo needs at least two entries before they
 * are called. The address helpers build short and secondary text from addressDetails and fall back
 * to the raw address. The country setter uppercases the value, and the timezone getter falls back
 * to the device zone.
 */
package unnamed

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

class BookingLocation() : Serializable {
    companion object {
        const val TYPE_FROM = 1
        const val TYPE_TO = 2
        const val TYPE_HOME = 3

        const val TYPE_FREQUENT = 4

        @JvmStatic
        fun get(any: Any): BookingLocation? {
            return try {
                Gson().fromJson(any.toString(), BookingLocation::class.java)
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun getList(any: Any?): java.util.ArrayList<BookingLocation>? {
            return try {
                // A null argument returns null without parsing; the TypeToken keeps the element
                // type so entries become BookingLocation objects rather than generic maps.
                any?.let {
                    Gson().fromJson<java.util.ArrayList<BookingLocation>>(any.toString(), object : TypeToken<java.util.ArrayList<BookingLocation>>() {}.type)
                }
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun to(extraDestination: List<BookingLocation>): String {
            return Gson().toJson(
                extraDestination,
                object : TypeToken<ArrayList<BookingLocation>>() {}.type
            )
        }
    }

    var id: String = ""
    var address: String? = null
    /**
     * Incoming JSON may use either "geo" or "coordinates"; output always uses "geo".
     */
    @SerializedName(value = "geo", alternate = ["coordinates"])
    var geo: DoubleArray? = null // [0] longitude [1] latitude
    var name: String? = null
    var zipCode: String? = null
    var vicinity: String? = null
    var from: String? = null
    var distanceTour: Double? = 0.0
    var bookId: String? = null
    var zoneId: String? = null // Location's zone id
    var customerName: String? = null
    var customerPhone: String? = null
    var cityName: String? = null
    var locationDetails: String? = null
    var instructionLink: String? = null
    var addressDetails: AddressDetail? = null
    var geoGps: DoubleArray? = null

    var locationType: LocationType? = null

    var savedAddress: Boolean? = false
    var isHistory: Boolean? = false
    var isDropped: Boolean? = false
    var type: String? = ""


    @SerializedName(value = "country", alternate = ["countryCode"])
    var country: String? = null
        set(value) {
            // Uppercasing with Locale.US keeps codes independent of the device language, so "hk"
            // is stored as "HK"; null stays null.
            field = value?.toUpperCase(Locale.US)
        }
    var city: String? = null
    var
            timezone: String? = null
        get() {
            // A null or empty stored value reads back as the device default zone id, so callers
            // always get a usable zone.
            return if (field.isNullOrEmpty()) TimeZone.getDefault().id else field
        }

    constructor(address: String) : this() {
        this.address = address
    }

    private fun fullShortAddress(): String? {
        if(addressDetails != null) {
            // The replace collapses a gap left by an empty middle part, e.g. an empty country
            // turns "City, , 100" into "City, 100".
            return (addressDetails?.streetNumber + " " + addressDetails?.route + " "
                    + addressDetails?.cityName + ", " + addressDetails?.country + ", " + addressDetails?.postalCode)
                .replace(", ,", ", ")
        }

        return address
    }

    private fun shortAddress1(): String? {
        if(addressDetails != null) {
            // Both parts must be present, e.g. "12" and "Nathan Rd" give "12 Nathan Rd"; otherwise
            // the raw address is used.
            if(!addressDetails?.streetNumber.isNullOrEmpty() && !addressDetails?.route.isNullOrEmpty()) {
                return addressDetails?.streetNumber + " " + addressDetails?.route
            }
            return address
        }

        return address
    }

    private fun shortAddress2(): String? {
        if(addressDetails != null) {
            // A point of interest takes priority over the street line.
            if(!addressDetails?.pointOfInterest.isNullOrEmpty()) {
                return addressDetails?.pointOfInterest
            } else {
                return shortAddress1()
            }
        }

        return address
    }

    fun shortAddress(addType: Int): String? {
        // 0 selects the street-number line; any other value prefers the point of interest.
        return if(addType == 0) shortAddress1() else shortAddress2()
    }

    fun subAddress(addType: Int): String? {
        address?.let {
            // Removes the short form from the full address to leave the remainder, e.g. "12 Nathan
            // Rd, Kowloon" minus "12 Nathan Rd" gives "Kowloon" after the leading comma is dropped
            // and the text is trimmed.
            return it.replace(if(addType == 0) shortAddress1() ?: "" else (shortAddress2() ?: ""), "").removePrefix(",").trim()
        }

        return null
    }

    fun checkCountry (context: Context) {
        // The match on "cn" ignores case, and latLng requires geo; the setter stores the
        // replacement as "HK".
        if ("cn".equals(country, true) && !ChinaPolygonUtils.isInChina(context, latLng)) {
            country = "hk"
        }
    }

    fun setFrom(isTencent: Boolean) {
        // A location from "3rd" keeps that origin; any other origin is overwritten with the map
        // provider.
        if ("3rd" != from) {
            from = if (isTencent) "tencent" else "gg"
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality looks only at the two coordinates, and both objects need a non-null geo.
        return other is BookingLocation && geo!![0] == other.geo!![0] && geo!![1] == other.geo!![1]
    }

    val latLng: LatLng
        get() = LatLng(geo!![1], geo!![0])

    val latLngString: String
        get() = geo!![1].toString() + "," + geo!![0]

    /**
     * Longitude comes first here, the reverse of latLngString.
     */
    fun getLngLatString(): String {
        return geo!![0].toString() + "," + geo!![1]
    }

    fun getToLocation(): android.location.Location {
        val location = Location("GPS")
        location.latitude = geo!![1]
        location.longitude = geo!![0]
        return location
    }

    override fun hashCode(): Int {
        // Uses only the two coordinates, matching equals.
        var result = geo?.getOrNull(0)?.hashCode() ?: 0
        result = 31 * result + (geo?.getOrNull(1)?.hashCode() ?: 0)
        return result
    }

    fun isSelectable(): Boolean {
        // MULTIPLE and a null type are not selectable.
        return locationType == LocationType.SINGLE || locationType == LocationType.CHILD
    }

    class AddressDetail : Serializable {
        var political: String? = ""
        var route: String? = ""
        var streetNumber: String? = ""
        var pointOfInterest: String? = ""
        var room: String? = ""
        var floor: String? = ""
        var cityName: String? = ""
        var postalCode: String? = ""
        var country: String? = ""

        /**
         * Compares all nine fields; hashCode combines the same fields with multiplier 11, so the
         * two stay consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AddressDetail

            if (political != other.political) return false
            if (route != other.route) return false
            if (streetNumber != other.streetNumber) return false
            if (pointOfInterest != other.pointOfInterest) return false
            if (room != other.room) return false
            if (floor != other.floor) return false
            if (cityName != other.cityName) return false
            if (postalCode != other.postalCode) return false
            if (country != other.country) return false

            return true
        }

        override fun hashCode(): Int {
            var result = political?.hashCode() ?: 0
            result = 11 * result + (route?.hashCode() ?: 0)
            result = 11 * result + (streetNumber?.hashCode() ?: 0)
            result = 11 * result + (pointOfInterest?.hashCode() ?: 0)
            result = 11 * result + (room?.hashCode() ?: 0)
            result = 11 * result + (floor?.hashCode() ?: 0)
            result = 11 * result + (cityName?.hashCode() ?: 0)
            result = 11 * result + (postalCode?.hashCode() ?: 0)
            result = 11 * result + (country?.hashCode() ?: 0)
            return result
        }
    }


    /**
     * value holds the lowercase text form of each type.
     */
    enum class LocationType(val value: String) {
        SINGLE("single"),
        MULTIPLE("multiple"),
        CHILD("child");

        companion object
    }
}
