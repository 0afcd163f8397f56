/*
 * Gson type token capturing TripBookingData as a runtime Type for deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class TripBookingDataTypeToken : TypeToken<TripBookingData>()
