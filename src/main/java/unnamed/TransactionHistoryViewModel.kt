/*
 * Loads one page of transaction history for the current fleet and user and publishes either the
 * list or the error as one-shot events. No loading indicator is shown, and isAuthorized only reads
 * a repository flag.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class TransactionHistoryViewModel @Inject constructor() : AppViewModel() {
    private val transactionHistory = SingleLiveEvent<List<TransactionHistory>>()
    private val error = SingleLiveEvent<Any>()

    fun loadTransactionHistory(pageIndex: Int, pageSize: Int) {
        val headerMap: HashMap<String, String> = repository.headerMap
        // A missing "fleetId" or "userId" header becomes an empty string, and the query is built
        // once, before the coroutine starts.
        val buildDriverTimezoneQuery =
            RequestBodies.INSTANCE.buildDriverTimezoneQuery(
                pageIndex,
                pageSize,
                headerMap["fleetId"] ?: "",
                headerMap["userId"] ?: ""
            )
        // with only makes viewModelScope the receiver, so this is the scope the request runs in.
        with(viewModelScope) {
            UiUtils.launchRequest(
                coroutineScope = this,
                request = { repository.fetchRides(buildDriverTimezoneQuery) },
                onSuccess = {
                    transactionHistory.setValue(it.list)
                },
                onError = {
                    error.setValue(it)
                }
            )
        }
    }

    fun getError(): SingleLiveEvent<Any> {
        return this.error
    }

    fun getTransactionHistory(): SingleLiveEvent<List<TransactionHistory>> {
        return this.transactionHistory
    }

    fun isAuthorized(): Boolean {
        return repository.isFlagSet
    }

}
