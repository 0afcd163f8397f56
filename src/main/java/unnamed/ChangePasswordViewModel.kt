/*
 * Drives the change-password screen: it sends both passwords through a repository request, then
 * reports the outcome through a one-shot event while showing and hiding the loading indicator.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ChangePasswordViewModel @Inject constructor(

) : AppViewModel() {

    val accountId: String get() = repository.getLabel()

    val state = SingleLiveEvent<UiResult>()

    /**
     * The loading indicator shows until the result or error callback hides it.
     */
    fun changePassword(currentP: String, newP: String) {
        showLoading()
        val queries = RequestBodies.INSTANCE.buildChangePasswordBody(currentP, newP)
        launchRequest(
                viewModelScope,
                { repository.fetchCollections(queries) },
                {
                    hideLoading()
                    // Runs only in the success callback, so repository.changePassword never
                    // receives newP when the request fails.
                    repository.changePassword(newP)
                    state.setValue(it)
                },
                onError = {
                    hideLoading()
                    state.call()
                })
    }
}
