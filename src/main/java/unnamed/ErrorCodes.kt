package unnamed

import com.mivitra.applecabs.driver.R

/** The message shown for a server return code (the payment-failed sheet). */
object ErrorCodes {
    /** The string resource for [code]; codes without their own message give [defaultRes]. */
    @JvmOverloads
    fun getErrorCode(code: Int, defaultRes: Int = R.string.error_connection): Int = when (code) {
        415 -> R.string.error_415
        503 -> R.string.error_server_unavailable
        else -> defaultRes
    }
    /** The call forms the wallet screens and the notification handler use: the message for a return code. */
    fun messageFor(returnCode: Int?): Int = getErrorCode(returnCode ?: 0)
    fun getErrorMessage(returnCode: Int?): Int = messageFor(returnCode)
    fun getErrorMessageRes(returnCode: Int?): Int = messageFor(returnCode)
    fun getMessage(returnCode: Int?): Int = messageFor(returnCode)
    fun getMessageRes(returnCode: Int?): Int = messageFor(returnCode)
}
