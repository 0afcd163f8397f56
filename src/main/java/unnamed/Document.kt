/*
 * Serializable holder for a document's name and URL strings.
 */
package unnamed

import java.io.Serializable

data class Document(
    val documentName: String,
    val documentUrl: String,
) : Serializable
