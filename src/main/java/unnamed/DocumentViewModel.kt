package unnamed

import javax.inject.Inject

/** Document detail screen: document URLs are relative to the API host. */
class DocumentViewModel @Inject constructor() : AppViewModel() {
    fun documentBaseUrl(): String? = repository.userId
}
