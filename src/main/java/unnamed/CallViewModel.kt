package unnamed

import javax.inject.Inject

/**
 * View model of the VoIP call screen (CallActivity); the call itself is driven through VoipManager.
 */
class CallViewModel @Inject constructor() : AppViewModel()
