/*
 * Gson type token capturing ArrayList<Queue2> to parse a JSON array of Queue2.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class Queue2ListTypeToken : TypeToken<ArrayList<Queue2>>()
