/*
 * Serializable data class holding three mutable strings: bookId, id and body.
 */
package unnamed

import java.io.Serializable

data class MessageReceive(
        var bookId: String,
        var id: String,
        var body: String) : Serializable
