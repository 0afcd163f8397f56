/*
 * Shows transaction history as a paged RecyclerView list and loads pageSize items per presenter
 * request. Each request passes offset and pageSize. Results arrive through the
 * getTransactionHistory LiveData and are appended to the transactions list the adapter was built
 * with, while failures arrive through getError. The scroll listener advances offset and sets
 * loading before it asks for the next page, and an error rolls offset back. Pull-to-refresh resets
 * offset to 0 and clears the list before reloading.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.transaction_history_frag.*

class TransactionHistoryFragment @Inject constructor() : AppFragment<TransactionHistoryViewModel>() {
    // Used both as the request size and to decide whether the last page came back full.
    private val pageSize = 20

    override val layoutResId get() = R.layout.transaction_history_frag

    private var isEnabled = false
    // Start index of the most recent request; grows by pageSize for each extra page.
    private var offset = 0
    // True while a next-page request is outstanding; blocks further paging and marks offset for
    // rollback on error.
    private var loading = false
    private val transactions = mutableListOf<TransactionHistory>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader(header)
        setHasOptionsMenu(true)
        // Must run before setupList, which hands this value to the adapter; a null presenter
        // counts as not authorized.
        isEnabled = presenter?.isAuthorized() ?: false

        setupList()
        loadTransactions()

        presenter?.getTransactionHistory()?.observe(
            viewLifecycleOwner,
            Observer { res ->
                swipeTransactionHistory.isRefreshing = false
                pbTransaction.gone()
                llProgress.gone()
                // A null or empty result leaves the list untouched and shows the empty message
                // only when nothing has loaded yet.
                if (!res.isNullOrEmpty()) {
                    transactions.addAll(res)
                    rvTransactionHistory?.adapter?.notifyDataSetChanged()
                    loading = false
                } else {
                    if (transactions.size <= 0) {
                        tvNoTransaction.makeVisible()
                    }
                }
            },
        )
        presenter?.getError()?.observe(
            viewLifecycleOwner,
            Observer {
                swipeTransactionHistory.isRefreshing = false
                llProgress.gone()
                pbTransaction.gone()
                // Undoes the advance made by the scroll listener so the next scroll retries the
                // same page, e.g. offset 40 falls back to 20.
                if (loading) {
                    offset -= pageSize
                    loading = false
                }
                if (transactions.size <= 0) {
                    tvNoTransaction.makeVisible()
                    tvNoTransaction.setText(R.string.no_connection_try_again)
                }
            },
        )

        swipeTransactionHistory.setOnRefreshListener {
            llProgress.gone()
            tvNoTransaction.gone()
            // Clearing before the reload keeps the refreshed first page from being appended after
            // stale rows.
            offset = 0
            transactions.clear()
            rvTransactionHistory?.adapter?.notifyDataSetChanged()
            this.swipeTransactionHistory.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            presenter!!.loadTransactionHistory(offset, pageSize)
        }
    }

    // Called only after the scroll listener has already advanced offset and set loading.
    private fun requestNextPage() {
        llProgress.makeVisible()
        tvNoResultLM.gone()
        presenter?.loadTransactionHistory(offset, pageSize)
    }

    private fun setupList() {
        rvTransactionHistory.apply {
            // The adapter receives this fragment's transactions list, which the observer appends
            // to before calling notifyDataSetChanged.
            adapter = TransactionHistoryAdapter2(transactions, this@TransactionHistoryFragment.isEnabled) {
                activity?.run { showMessage(it) }
            }
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Skips paging before the fragment is attached or while the list is empty.
                    if (!isAdded || recyclerView.adapter?.itemCount == 0) return
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    // lastVisible holds the total item count, firstVisible the attached child
                    // count and visibleItemCount the first visible position, so the check below
                    // holds when the list is scrolled to its end, e.g. 12 + 8 == 20.
                    val lastVisible = lm.itemCount
                    val firstVisible = lm.childCount
                    val visibleItemCount = lm.findFirstVisibleItemPosition()

                    // Request the next page once the end is reached and the previous page came back full
                    if (!loading && lastVisible == visibleItemCount + firstVisible) {
                        // Only a full page suggests more exist: with offset 0, 20 items give 20 ==
                        // 0 + 20 and offset moves to 20, while 15 items stop paging.
                        if (recyclerView.adapter?.itemCount ?: 0 == offset + pageSize) {
                            offset += pageSize
                            loading = true
                            this@TransactionHistoryFragment.requestNextPage()
                        }
                    }
                }
            })
        }
    }

    // Shows the full-screen pbTransaction spinner for the first page, unlike requestNextPage,
    // which shows the bottom llProgress.
    private fun loadTransactions() {
        pbTransaction.makeVisible()
        presenter?.loadTransactionHistory(offset, pageSize)
    }
}
