/*
 * Gson type token that keeps TripBookingData as a Type for deserialization.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ResponseTypeToken : TypeToken<TripBookingData>()
