/*
 * Fetches one page of referral suggestions using "from" and "size" parameters and posts the
 * response to referralHistory; on failure the error is cleared and nothing is posted.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReferralHistoryViewModel @Inject constructor() : AppViewModel() {

    val referralHistory = SingleLiveEvent<SuggestionResponse>()
    fun getReferHistory(page: Int, pageSize: Int, endless: Boolean){
        // Endless-scroll loads skip the loading indicator, but hideLoading still runs on success.
        if (!endless){
            showLoading()
        }
        val map = HashMap<String, Any>().apply {
            put("from", page)
            put("size", pageSize)
        }
        UiUtils.launchRequest(viewModelScope,
            { repository.fetchSuggestions(map)},
            { res ->
                hideLoading()
                referralHistory.post(res)
            },
            onFail = {
                clearError()
            }
        )
    }
    fun hasMorePages() = repository.isFlagSet()
}
