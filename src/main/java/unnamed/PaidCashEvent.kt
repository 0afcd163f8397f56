package unnamed

/** Bus event: a trip was paid in cash, so the earnings card reloads a minute later. */
class PaidCashEvent
