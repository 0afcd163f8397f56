package unnamed

import javax.inject.Inject

/** The location settings advice screen; it needs nothing beyond the base view model. */
class LocationAdviceViewModel @Inject constructor() : AppViewModel()
