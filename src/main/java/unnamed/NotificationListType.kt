/*
 * Gson type token for deserializing saved inbox event lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class NotificationListType() : TypeToken<List<InboxEvent>>()
