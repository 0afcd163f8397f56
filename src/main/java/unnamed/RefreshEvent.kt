package unnamed

/** Bus event: the trips page should rebuild its tabs (fleet settings may have changed). */
class RefreshEvent
