/*
 * Serializable value pairing an id with a name; toString prints both.
 */
package unnamed

import java.io.Serializable

data class Queue2(
    val _id: String,
    val name: String
) : Serializable {
    override fun toString(): String = "Queue(_id=$_id, name=$name)"
}
