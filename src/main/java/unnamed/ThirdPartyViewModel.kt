package unnamed

import javax.inject.Inject

/** The third-party payment page; it needs nothing beyond the base view model. */
class ThirdPartyViewModel @Inject constructor() : AppViewModel()
