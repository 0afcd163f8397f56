/*
 * Shows the driver's receipts in a paged list, with pull-to-refresh, infinite scroll and a detail
 * screen on tap. Paging state lives in offset, pageSize and loadingMore. Every request goes
 * through presenter.loadReceipts with the type "transport". Responses arrive through
 * receiptLiveData and are handled by result. A null response, or any event on errorLiveData, goes
 * to refreshList, which undoes a pending load-more and shows a connection message.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class ReceiptFragment @Inject constructor() : AppFragment<BookingPresenter>(), AbsListView.OnScrollListener {

    private var adapter: ReceiptAdapter? = null
    private var loadingMore = false
    private var offset = 0
    /**
     * Used both as the request size and to tell whether the last page came back full.
     */
    private var pageSize = 20

    override val layoutResId: Int = R.layout.receipt_frag

    private fun refreshList() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        swipeRefreshLayout.isRefreshing = false
        if (loadingMore) {
            // Rolls back the page advance made in onScroll, so the next scroll retries the same
            // page.
            offset -= pageSize
            loadingMore = false
            UiUtils.gone(requireView().findViewById<LinearLayout>(R.id.llProgress))
        }
        showConnectionError()
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Loads more only when the last row is visible and the adapter holds exactly offset +
        // pageSize items. For example, with offset 0 and 20 items, offset becomes 20. A short page
        // such as 15 items stops further loads, and loadingMore blocks repeats while a request is
        // in flight.
        if (adapter != null && firstVisibleItem + visibleItemCount == totalItemCount && adapter!!.count == offset + pageSize && !loadingMore) {
            offset += pageSize
            loadingMore = true
            loadNextPage()
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The adapter is created before the first request, so result always has one to fill.
        setupList()
        loadInitialPage()
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        swipeRefreshLayout.setOnRefreshListener {
            if (adapter != null) {
                adapter!!.clear()
            }
            // A refresh clears the items and restarts from the first page; loadingMore is left as
            // it is.
            offset = 0
            val mSwipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            presenter!!.loadReceipts(offset, pageSize, "transport")
        }
        presenter?.receiptLiveData("transport")?.observe(viewLifecycleOwner, object : Observer<ReceiptResponse?> {
            override fun onChanged(nd: ReceiptResponse?) {
                if (nd != null) result(nd) else refreshList()
            }
        })
        presenter?.errorLiveData?.observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(Object: Any?) {
                refreshList()
            }
        })
    }

    private fun result(nd: ReceiptResponse) {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        swipeRefreshLayout.isRefreshing = false
        // Any return code other than 200 is treated like a failed request.
        if (200 == nd.returnCode) {
            UiUtils.gone(requireView().findViewById<View>(R.id.pbReceipt))
            UiUtils.gone(requireView().findViewById<TextView>(R.id.tvNoReceipt))
            UiUtils.gone(requireView().findViewById<LinearLayout>(R.id.llProgress))
            if (nd.response != null) {
                if (!nd.response!!.isEmpty()) {
                    appendReceipts(nd.response!!)
                    return
                }
            }
            // An empty page keeps the rows already loaded; the "no receipts" text appears only
            // when the adapter holds nothing.
            if (adapter != null) {
                if (!adapter!!.isEmpty) return
            }
            UiUtils.makeVisible(requireView().findViewById<TextView>(R.id.tvNoReceipt))
        } else {
            refreshList()
        }
    }

    private fun showConnectionError() {
        UiUtils.gone(requireView().findViewById<View>(R.id.pbReceipt))
        UiUtils.makeVisible(requireView().findViewById<TextView>(R.id.tvNoReceipt))
        // The same text view serves both the empty-list message and this connection message.
        requireView().findViewById<TextView>(R.id.tvNoReceipt).setText(R.string.no_connection_try_again)
    }

    private fun loadNextPage() {
        UiUtils.makeVisible(requireView().findViewById<LinearLayout>(R.id.llProgress))
        // Clears and hides the previous load-more message before showing the footer spinner.
        requireView().findViewById<TextView>(R.id.tvNoResultLM).text = ""
        UiUtils.gone(requireView().findViewById<TextView>(R.id.tvNoResultLM))
        UiUtils.makeVisible(requireView().findViewById<View>(R.id.pbReceiptLM))
        presenter!!.loadReceipts(offset, pageSize, "transport")
    }

    private fun loadInitialPage() {
        requireView().findViewById<TextView>(R.id.tvNoReceipt).text = ""
        UiUtils.gone(requireView().findViewById<TextView>(R.id.tvNoReceipt))
        UiUtils.makeVisible(requireView().findViewById<View>(R.id.pbReceipt))
        presenter!!.loadReceipts(offset, pageSize, "transport")
    }

    private fun setupList() {
        adapter = ReceiptAdapter(activity!!, presenter!!)
        val lvReceipt = requireView().findViewById<ListView>(R.id.lvReceipt)
        lvReceipt.adapter = adapter
        adapter!!.notifyDataSetChanged()
        requireView().findViewById<ListView>(R.id.lvReceipt).setOnScrollListener(this)
        requireView().findViewById<ListView>(R.id.lvReceipt).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                openReceiptDetail(i)
            }
        }
    }

    private fun openReceiptDetail(i: Int) {
        // The tapped position maps directly to the adapter item, which is cast to Receipt.
        val receipt = adapter!!.getItem(i) as Receipt
        if (activity != null) {
            activity!!.startActivity(ReceiptDetailActivity.createIntent(activity!!, receipt))
        }
    }

    private fun appendReceipts(list: List<Receipt>) {
        adapter!!.addAll(list)
        // The adapter is reattached only for a first or refreshed load; during a load-more the
        // rows are appended to the adapter already in place.
        if (!loadingMore) {
            val lvReceipt = requireView().findViewById<ListView>(R.id.lvReceipt)
            lvReceipt.adapter = adapter
        }
        // Cleared here so the next scroll to the bottom can request another page.
        loadingMore = false
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
