package unnamed

/**
 * The wallet balance changed or should be reloaded: isUpdate asks for a reload, from tells where it
 * came from ("topup", "notify", a transfer type, or the pending transaction id when
 * hasTransactionId).
 */
class BalanceUpdateEvent(
    val isUpdate: Boolean,
    val from: String? = null,
    val hasTransactionId: Boolean = false
)
