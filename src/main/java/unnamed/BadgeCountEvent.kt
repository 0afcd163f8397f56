package unnamed

/** Bus event: the number of confirmed trips, for the trips tab dot. */
class BadgeCountEvent(val count: Int)
