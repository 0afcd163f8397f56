package unnamed

import javax.inject.Inject

class ChangePasswordViewModel @Inject constructor(

) : AppViewModel() {

    val accountId: String get() = getRepository().getLabel()

    val state = SingleLiveEvent<UiResult>()

    /**
     * The loading indicator shows until the result callback hides it.
     */
    fun changePassword(currentP: String, newP: String) {
        showLoading()
        val queries = QueryBuilder.buildChangePasswordBody(currentP, newP)
        launchResult(
                scopeOf(this),
                { getRepository().fetchCollections(queries) },
                {
                    hideLoading()
                    // The repository takes the new password before observers see the result.
                    getRepository().changePassword(newP)
                    state.setValue(it)
                },
                completionState = { state.clearValue() })
    }
}
