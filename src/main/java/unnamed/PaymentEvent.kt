package unnamed

/** Bus event: a payment was completed. */
class PaymentEvent
