package unnamed

/** Tells the marketplace list that its trips changed (one was taken or is gone), so it reloads them. */
class FilterChangedEvent
