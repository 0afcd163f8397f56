package unnamed

/** Posted on the bus when a trip's payment is done, so the trip lists reload. */
class PaymentEvent
