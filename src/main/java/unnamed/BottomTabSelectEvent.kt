package unnamed

/** Bus event: the bottom navigation should show its selected tab again. */
class BottomTabSelectEvent
