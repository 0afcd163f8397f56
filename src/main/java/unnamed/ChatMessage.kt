/*
 * A chat message for a booking, read from JSON under "message" or "body", that can be passed
 * around as Serializable.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChatMessage(
    var bookId: String,
    var id: String,
    var isSender: Boolean,
    @SerializedName(value = "message", alternate = ["body"])
    var message: String? = null,
    var time: String? = null,
    var status: Int
) : Serializable {
    /**
     * Declared outside the constructor, so copy() and toString leave it out.
     */
    var sender: String? = null

    /**
     * Identity is the id alone, so a SENDING copy and a SUCCESS copy of one message compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChatMessage && this.id == other.id
    }

    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    override fun toString(): String {
        return "Message(bookId=$bookId, id=$id, isSender=$isSender, message=$message, time=$time, status=$status)"
    }

    companion object {
        const val SUCCESS = 1
        const val ERROR = 0
        const val SENDING = 2
    }
}
