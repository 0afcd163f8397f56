package unnamed

/** Bus event: the marketplace changed (a trip was taken or accepted), so the list reloads. */
class FilterChangedEvent
