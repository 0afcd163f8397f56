/*
 * Gson type token capturing ArrayList<Document> so a JSON array parses into Document elements.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class DocumentListTypeToken : TypeToken<ArrayList<Document>>()
