/*
 * Builds ViewModels for ViewModelProvider from an injected map of classes to providers, falling
 * back from an exact class lookup to a subtype scan, and throwing when neither finds a provider.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

class MapViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel?>?, @JvmSuppressWildcards Provider<ViewModel?>?>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<ViewModel?>? = creators[modelClass]
        if (creator == null) {
            // Map iteration order decides which provider wins when several keys are subtypes of
            // the requested class.
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        try {
            @Suppress("UNCHECKED_CAST")
            return (creator.get() as T)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
