package unnamed

/** Bus event: the passenger changed the payment type of a booking that is being paid. */
class PaymentTypeChangedEvent(
    val bookId: String?,
    val paymentType: Int
)
