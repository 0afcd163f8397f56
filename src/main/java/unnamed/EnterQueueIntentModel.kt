package unnamed

import java.io.Serializable

/** The queue offer a notification carries to the main screen, with the driver's choice (action). */
data class EnterQueueIntentModel(
    val model: EnterQueue?,
    val action: Int
) : Serializable
