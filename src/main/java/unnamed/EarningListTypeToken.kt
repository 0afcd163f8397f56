package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Captures List<LicensePlate> at runtime so Gson can parse a JSON array.
 */
class EarningListTypeToken : TypeToken<List<LicensePlate>>()
