package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class CashWalletHistoryViewModel @Inject constructor() : AppViewModel() {
    val history = SingleLiveEvent<TransactionHistoryResponse>()


    fun getHistory(page: Int, pageSize: Int, filters: ArrayList<String>?) {
        showLoading()
        val user = repository.getHeaderMap()
        // Null filters are not accepted. An empty list is sent as the single filter "all", and the
        // caller's list is changed in place.
        if (filters!!.isEmpty()) filters.add("all")
        val transactionHistoryBody = RequestBodies.INSTANCE.buildTransactionsQuery(
            page,
            pageSize,
            user["fleetId"].orEmpty(),
            user["userId"].orEmpty(),
            filters
        )
        // Loading is hidden in both callbacks, so the indicator never stays up whichever one runs.
        viewModelScope.launchRequest(
            request = { repository.fetchNews(transactionHistoryBody) },
            onSuccess = {
                hideLoading()
                history.value = it
            },
            onError = {
                hideLoading()
                history.call()
            }
        )
    }

    fun hasAccess(): Boolean {
        return repository.isFlagSet()
    }
}
