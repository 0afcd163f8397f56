/*
 * Gson type token that keeps List<VehicleType> so elements deserialize with their type.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ListTypeToken : TypeToken<List<VehicleType>>()
