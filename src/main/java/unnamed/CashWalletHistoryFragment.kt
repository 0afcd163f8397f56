/*
 * Shows a paged, filterable list of cash wallet transactions with pull-to-refresh.
 * fetchTransactions sends the current offset (`page`), `pageSize` and a one-element type list to
 * the presenter. Results come back through the `presenter.history` observer, which appends them to
 * the shared `transactions` list that the adapter also holds. The scroll listener moves `page`
 * forward by `pageSize` and sets `loadingMore` so that only one next-page request runs at a time.
 * Refresh and the filter dialog reset `page` and clear the list before fetching again, and
 * `filterType` keeps the last filter so that paging and refresh reuse it.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class CashWalletHistoryFragment @Inject constructor() :
    AppFragment<CashWalletHistoryViewModel>() {

    /**
     * Read once from presenter.hasAccess() and passed to the adapter, so it must be set before
     * setupRecyclerView runs.
     */
    private var showDetails = false

    /**
     * Item offset sent to getHistory rather than a page index: it moves 0, 20, 40 in steps of
     * `pageSize`.
     */
    private var page = 0
    private var loadingMore = false

    private var filterDialog: AlertDialog? = null

    private val transactions = mutableListOf<TransactionHistoryResponse.TransactionItem>()

    private val pageSize = 20
    private var filterType = "all"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        showDetails = presenter?.hasAccess() ?: false

        // A recreated view starts again from the first page.
        page = 0
        loadingMore = false
        transactions.clear()
        setupRecyclerView()
        fetchTransactions("all")

        // A null response counts as a failed load. The observer is tied to viewLifecycleOwner, so
        // it is removed together with the view.
        presenter!!.history.observe(viewLifecycleOwner, Observer { rb: TransactionHistoryResponse? ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory).isRefreshing = false
            requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
            requireView().findViewById<TextView>(R.id.tvNoTransaction).gone()

            // Rows are appended and never replaced, so each caller that starts over must clear
            // `transactions` first.
            if (rb != null) {
                transactions.addAll(rb.list!!)
                requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                loadingMore = false
                if (transactions.size <= 0) {
                    requireView().findViewById<TextView>(R.id.tvNoTransaction).makeVisible()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
                // Undoes the offset step made by the scroll listener so the next scroll asks for
                // the same page again; for example, 20 goes back to 0.
                if (loadingMore) {
                    page -= pageSize
                    loadingMore = false
                }
                // When nothing is listed, the empty-list message view is reused to show a
                // connection error text.
                if (transactions.size <= 0) {
                    requireView().findViewById<TextView>(R.id.tvNoTransaction).makeVisible()
                    requireView().findViewById<TextView>(R.id.tvNoTransaction).setText(R.string.no_connection_try_again)
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
                requireView().findViewById<TextView>(R.id.tvNoTransaction).gone()

                // Reloads from offset 0 with the filter last passed to fetchTransactions.
                page = 0
                transactions.clear()
                requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory)
                    .setColorSchemeResources(
                        R.color.colorPrimary,
                        R.color.colorPrimary,
                        R.color.colorPrimary
                    )
                fetchTransactions(filterType)
            }
        })
    }

    /**
     * Storing the filter here lets refresh and next-page loads repeat the last chosen type.
     */
    private fun fetchTransactions(filter: String) {
        filterType = filter
        val types = mutableListOf<String>().apply { add(filter) }
        presenter!!.getHistory(page, pageSize, ArrayList(types))
    }

    /**
     * Called after the scroll listener has already advanced `page`, so the request asks for the
     * following page.
     */
    private fun showNextPageLoader() {
        requireView().findViewById<LinearLayout>(R.id.llProgress).makeVisible()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).gone()
        fetchTransactions(filterType)
    }

    private fun setupRecyclerView() = with(requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory)) {
        adapter = TransactionHistoryAdapter(transactions, showDetails)
        layoutManager = LinearLayoutManager(context)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Stops paging from being triggered before any first page has arrived.
                if (transactions.isEmpty()) return

                val visibleItem = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // The end is reached when first visible position plus child count equals the item
                // count; for example, 12 + 8 = 20 items.
                if (!loadingMore && totalItemCount == visibleItem?.plus(lastItem)) {
                    // Loads more only when the last response filled a whole page. With 20 items at
                    // offset 0 the next offset is 20. With 35 items at offset 20 the check 35 ≠ 40
                    // stops further paging.
                    if (adapter?.itemCount == page + pageSize) {
                        page += pageSize
                        loadingMore = true
                        showNextPageLoader()
                    }
                }
            }
        })
    }

    /**
     * Clears the rows and resets `loadingMore` before fetching, so the previous type's rows don't
     * stay listed and paging works again for the new type.
     */
    private fun resetAndFilter(type: String) {
        page = 0
        transactions.clear()
        requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
        loadingMore = false
        fetchTransactions(type)
        filterDialog?.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /*
     * Show Filter Dialog
     */
    @SuppressLint("InflateParams")
    private fun showFilterDialog() {
        // Null when the fragment has no activity; the dialog is then null and show() does nothing.
        val builder: AlertDialog.Builder? = activity?.let { JsonUtils.createBuilder(it) }
        val view = layoutInflater.inflate(R.layout.history_type_filter_dialog, null)

        val btnAll: Button = view.findViewById(R.id.btnAll)
        val btnTransferToBank: Button = view.findViewById(R.id.btnTransferToBank)
        val btnTransferToCredit: Button = view.findViewById(R.id.btnTransferToCredit)
        val btnNetEarning: Button = view.findViewById(R.id.btnNetEarning)
        val btnReferral: Button = view.findViewById(R.id.btnReferral)
        val btnTipAfterRide: Button = view.findViewById(R.id.btnTipAfterRide)
        val btnPayout: Button = view.findViewById(R.id.btnPayout)
        val btnUpdateBalance: Button = view.findViewById(R.id.btnUpdateBalance)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        builder?.setView(view)
        filterDialog = builder?.create()
        filterDialog?.setCanceledOnTouchOutside(false)

        // Each button restarts the list from offset 0 with its own type string as the filter.
        btnAll.addOnClick {
            resetAndFilter("all")
        }

        btnTransferToBank.addOnClick {
            resetAndFilter("bankAccount")
        }
        btnTransferToCredit.addOnClick {
            resetAndFilter("creditWallet")
        }
        btnNetEarning.addOnClick {
            resetAndFilter("netEarning")
        }
        btnReferral.addOnClick {
            resetAndFilter("referralEarning")
        }
        btnTipAfterRide.addOnClick {
            resetAndFilter("tipAfterCompleted")
        }
        btnPayout.addOnClick {
            resetAndFilter("payout")
        }
        btnUpdateBalance.addOnClick {
            resetAndFilter("updatedBalance")
        }

        btnCancel.addOnClick {
            filterDialog?.dismiss()
        }
        filterDialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.actionFilter -> {
            showFilterDialog()
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    override val layoutResId: Int get() {
        return R.layout.cash_wallet_history_frag
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
