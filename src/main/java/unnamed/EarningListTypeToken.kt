package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Captures List<Earning> at runtime so Gson can parse a JSON array.
 */
class EarningListTypeToken : TypeToken<List<Earning>>()
