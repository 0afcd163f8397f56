/*
 * Holds a vehicle type's settings and reads them from JSON with Gson, either a list from a
 * JsonElement or one object from a string. Every property has a default, so Kotlin provides a
 * no-argument constructor.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.Serializable

data class VehicleType(
    var ty          : String?               = null,
    var travelMode  : String?               = null,
    var ch          : Boolean               = false,
    var ea          : Boolean               = false,
    var eb          : Boolean               = false,
    var hp          : Boolean               = false,
    var hideDesRV   : Boolean               = false,
    var hideDesOD   : Boolean               = false,
    var hpm         : Boolean               = false,
    var marketplace : Boolean               = false,
    var intercity   : Boolean               = false,
    var di          : ArrayList<String>?    = null,
    var maxPassengers : Int?                = 0
): Serializable {
    /**
     * Subclassing TypeToken keeps the generic List<VehicleType> type at runtime, which Gson needs
     * in order to build elements of this class.
     */
    class VehicleTypeListToken: TypeToken<List<VehicleType>>()

    /**
     * The method ignores the receiver's fields, so any instance, even a default one, can parse.
     */
    fun get(data: JsonElement): List<VehicleType>{
        return Gson().fromJson(data, VehicleTypeListToken().type)
    }

    fun get(data: String): VehicleType{
        return Gson().fromJson(data, VehicleType::class.java)
    }
}
