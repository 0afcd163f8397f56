package unnamed

import javax.inject.Inject

/** Presenter of the signature screen (SignatureFragment); the signature is kept on the device until the trip screen uploads it. */
class SignatureViewModel @Inject constructor() : AppViewModel()
