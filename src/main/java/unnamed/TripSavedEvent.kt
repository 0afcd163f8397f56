package unnamed

/** Bus event: a trip was created or changed and saved, so trip lists reload. */
class TripSavedEvent
