/*
 * Lists intercity receipts in a paged ListView with pull-to-refresh and tap-to-open. Pages of 20
 * are requested from the presenter by offset. Results and errors return through LiveData
 * observers, which either append rows or show a retry message. offset holds the start of the
 * latest requested page, and loadingMore blocks a second page request while one is pending.
 * Scrolling to the end asks for the next page only when the adapter holds exactly offset plus 20
 * rows, meaning the last page came back full.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class ReceiptListFragment @Inject constructor() : AppFragment<BookingPresenter>(),AbsListView.OnScrollListener {
    private var adapter: IntercityHistoryAdapter? = null
    /**
     * Start index of the latest requested page. onScroll advances it before loading, and
     * showConnectionError rolls it back if that load fails.
     */
    private var offset = 0
    private var loadingMore = false
    private val pageSize = 20


    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // setupAdapter runs before any load because appendReceipts dereferences adapter.
        setupAdapter()

        showInitialLoading()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setOnRefreshListener {
            // Refresh drops all rows and restarts at offset 0, so paging begins again from the
            // first page.
            adapter?.clear()
            offset = 0
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setColorSchemeResources(R.color.colorPrimary,
                    R.color.colorPrimary,
                    R.color.colorPrimary)

            presenter!!.loadReceipts(offset, pageSize,"intercity")
        }

        presenter?.receiptLiveData("intercity")?.observe(viewLifecycleOwner, Observer { nd ->
            nd?.let { handleReceiptResponse(it) } ?: stopRefreshing()
        })
        presenter?.errorLiveData?.observe(viewLifecycleOwner, Observer { stopRefreshing() })
    }

    private fun handleReceiptResponse(nd: ReceiptResponse) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing = false
        // Only returnCode 200 counts as success, and every other code shows the connection error.
        // An empty or null page shows tvNoReceipt only when no rows are loaded yet.
        if (nd.returnCode == 200) {
            requireView().findViewById<View>(R.id.pbReceipt).gone()
            requireView().findViewById<TextView>(R.id.tvNoReceipt).gone()
            requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
            val jobCompletedList = nd.response
            if (jobCompletedList != null && jobCompletedList.isNotEmpty()) {
                appendReceipts(jobCompletedList)
            } else if (adapter == null || adapter!!.isEmpty()) {
                requireView().findViewById<View>(R.id.tvNoReceipt).visible()
            }
        } else {
            showConnectionError()
        }
    }

    fun showConnectionError() {
        // Undoes the bump made in onScroll, e.g. offset 40 goes back to 20. On the next scroll,
        // count 40 equals 20 plus 20, so the same page is requested again.
        if (loadingMore) {
            loadingMore = false
            offset -= pageSize
            requireView().findViewById<LinearLayout>(R.id.llProgress).gone()
        }
        requireView().findViewById<View>(R.id.pbReceipt).gone()
        requireView().findViewById<TextView>(R.id.tvNoReceipt).visible()
        requireView().findViewById<TextView>(R.id.tvNoReceipt).setText(R.string.no_connection_try_again)
    }


    /**
     * when onScroll to end of history list
     */
    private fun loadMore() {
        requireView().findViewById<LinearLayout>(R.id.llProgress).visible()
        requireView().findViewById<TextView>(R.id.tvNoResultLM).text = ""
        requireView().findViewById<TextView>(R.id.tvNoResultLM).gone()
        requireView().findViewById<View>(R.id.pbReceiptLM).visible()
        presenter!!.loadReceipts(offset, pageSize,"intercity")
    }

    /**
     * show loading in history list
     */
    private fun showInitialLoading() {
        requireView().findViewById<TextView>(R.id.tvNoReceipt).text = ""
        requireView().findViewById<TextView>(R.id.tvNoReceipt).gone()
        requireView().findViewById<View>(R.id.pbReceipt).visible()
        presenter!!.loadReceipts(offset, pageSize,"intercity")
    }

    private fun stopRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing = false
        showConnectionError()
    }

    private fun setupAdapter() {
        // Requires an attached activity and a non-null presenter.
        adapter = IntercityHistoryAdapter(activity!!,presenter!!)
        requireView().findViewById<ListView>(R.id.lvReceipt).adapter = adapter
        adapter!!.notifyDataSetChanged()
        requireView().findViewById<ListView>(R.id.lvReceipt).setOnScrollListener(this)
        requireView().findViewById<ListView>(R.id.lvReceipt).setOnItemClickListener { _, _, position, _ ->
            openReceiptDetail(position)
        }
    }

    private fun openReceiptDetail(position: Int) {
        // A null item throws NullPointerException instead of opening the detail screen.
        val item = adapter?.getItem(position) ?: throw NullPointerException("null cannot be cast to non-null type com.ralvalix.driver.data.model.Receipt")

        activity?.let {
            it.startActivity(ReceiptDetailActivity.createIntent(activity!!, item))
        }
    }

    private fun appendReceipts(jobCompletedList: List<Receipt>) {
        adapter!!.addAll(jobCompletedList)
        // The adapter is set on the ListView again only for the first page or after a refresh.
        // Paged loads rely on notifyDataSetChanged alone.
        if (!loadingMore) {
            requireView().findViewById<ListView>(R.id.lvReceipt).adapter = adapter
        }
        loadingMore = false
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (adapter != null) {
            // Trace: with 20 rows loaded and offset 0, showing the last row makes lastItem 20. The
            // count of 20 equals 0 plus 20, so offset becomes 20 and page two loads. If that page
            // returns 12 rows, the count of 32 never equals 40, so paging stops.
            val lastItem = firstVisibleItem + visibleItemCount
            if (lastItem == totalItemCount) {
                if (adapter!!.count == offset + pageSize) {
                    if (!loadingMore) {
                        offset += pageSize
                        loadingMore = true
                        loadMore()
                    }
                }
            }
        }
    }

    override val layoutResId: Int get() = R.layout.receipt_intercity_frag
}
