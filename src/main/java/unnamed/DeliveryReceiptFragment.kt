/*
 * Shows a paged list of delivery receipts by asking the presenter for pageSize rows at a time and
 * appending each batch to the adapter. The first request goes out when the view is created. After
 * that, a scroll listener asks for later batches, and pull-to-refresh clears the list and starts
 * again at offset zero. Results and errors arrive on two presenter LiveData streams observed in
 * onViewCreated and are routed to onResponse or onRefreshError. The page, loading and endReached
 * fields are shared by the scroll listener, the response handlers and the refresh path, so their
 * updates must stay in step.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class DeliveryReceiptFragment @Inject constructor() :
    AppFragment<BookingPresenter>() {

    private val layoutId = R.layout.receipt_delivery_frag

    /**
     * Offset of the next request rather than a page number: it grows by pageSize, so the second
     * request sends 20 and the third sends 40.
     */
    private var page = 0
    private var pageSize = 20
    /**
     * True only while a load-more request is outstanding; the response handlers use it to tell a
     * later batch from a first or refreshed one.
     */
    private var loading = false
    /**
     * Set once a load-more returns an empty list, which stops the scroll listener from asking
     * again until a refresh clears it.
     */
    private var endReached = false
    private lateinit var receiptAdapter: RecyclerAdapterHistory

    override val layoutResId: Int get() = layoutId

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Must run before anything touches receiptAdapter, because that lateinit field is assigned
        // only in setupRecyclerView.
        setupRecyclerView()
        showInitialLoading()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).apply {
            setOnRefreshListener {
                // Refresh discards the loaded rows and resets the offset and end flag, so the list
                // is rebuilt from the first batch.
                receiptAdapter.clear()
                page = 0
                endReached = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).apply {
                    setColorSchemeResources(
                        R.color.colorPrimary,
                        R.color.colorPrimary,
                        R.color.colorPrimary
                    )
                    presenter!!.loadReceipts(page, pageSize, "delivery")
                }
            }
        }

        // A null result is handled the same as a failure, and any value on the error stream also
        // ends in onRefreshError.
        presenter?.getReceiptsResult("delivery")?.observe(
            viewLifecycleOwner,
            Observer<ReceiptResponse> { response ->
                if (response != null) {
                    onResponse(response)
                } else {
                    onRefreshError()
                }
            })
        presenter?.getReceiptsError()?.observe(
            viewLifecycleOwner,
            Observer<Any> {
                onRefreshError()
            })
    }

    private fun onRefreshError() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        // Stops the pull-to-refresh spinner whether or not a refresh started this request.
        swipeRefreshLayout.setRefreshing(false)
        showConnectionError()
    }

    private fun onResponse(response: ReceiptResponse) {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list)
        swipeRefreshLayout.setRefreshing(false)
        // Any return code other than 200 is shown as a connection error, even though a response
        // arrived.
        if (200 == response.returnCode) {
            val pbReceipt = requireView().findViewById<View>(R.id.pbReceipt)
            UiUtils.gone(pbReceipt!!)
            
            val tvNoReceipt = requireView().findViewById<TextView>(R.id.tvNoReceipt)
            UiUtils.gone(tvNoReceipt!!)
            
            val llProgress = requireView().findViewById<LinearLayout>(R.id.llProgress)
            UiUtils.gone(llProgress!!)

            if (response.response != null && !response.response.isEmpty()) {
                appendReceipts(response.response)
            } else {
                // An empty first batch shows the no-receipt message; an empty later batch only
                // marks the end of the data.
                if (!loading) {
                    UiUtils.makeVisible(tvNoReceipt)
                } else {
                    endReached = true
                }
                loading = false
            }
        } else {
            showConnectionError()
        }
    }

    private fun showConnectionError() {
        // A failed load-more is rolled back, so scrolling to the end asks for that page again.
        if (loading) {
            loading = false
            // Example: a failed request for offset 40 puts page back to 20, and the next
            // scroll-triggered increment asks for 40 again.
            page -= pageSize
            UiUtils.gone(requireView().findViewById<LinearLayout>(R.id.llProgress))
        }
        val pbReceipt = requireView().findViewById<View>(R.id.pbReceipt)
        UiUtils.gone(pbReceipt!!)

        val tvNoReceipt = requireView().findViewById<TextView>(R.id.tvNoReceipt)
        // The same text view that holds the empty-state message carries the retry text, so it is
        // shown here even when rows are already listed.
        UiUtils.makeVisible(tvNoReceipt!!)

        requireView().findViewById<TextView>(R.id.tvNoReceipt).setText(R.string.no_connection_try_again)
    }

    private fun loadMore() {
        val llProgress = requireView().findViewById<LinearLayout>(R.id.llProgress)
        UiUtils.makeVisible(llProgress!!)

        val noResultLM = requireView().findViewById<TextView>(R.id.tvNoResultLM)
        UiUtils.reset(noResultLM!!)
        UiUtils.gone(noResultLM)

        val pbReceiptLM = requireView().findViewById<View>(R.id.pbReceiptLM)
        UiUtils.makeVisible(pbReceiptLM!!)
        presenter!!.loadReceipts(page, pageSize, "delivery")
    }

    private fun showInitialLoading() {
        val tvNoReceipt = requireView().findViewById<TextView>(R.id.tvNoReceipt)
        UiUtils.reset(tvNoReceipt!!)
        UiUtils.gone(tvNoReceipt)
        
        val pbReceipt = requireView().findViewById<View>(R.id.pbReceipt)
        UiUtils.makeVisible(pbReceipt!!)
        presenter!!.loadReceipts(page, pageSize, "delivery")
    }

    private fun setupRecyclerView() {
        val context = requireActivity()
        // Row taps pass an adapter position, which openReceiptDetail turns back into a Receipt.
        receiptAdapter = RecyclerAdapterHistory(context, presenter!!) { position ->
            openReceiptDetail(position)
        }
        receiptAdapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(R.id.lvReceipt).apply {
            adapter = receiptAdapter

            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            val headerDecoration = HeaderDecoration(receiptAdapter)
            addItemDecoration(headerDecoration)

            val itemDecoration = androidx.recyclerview.widget.DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
            itemDecoration.setDrawable(UiUtils.getDrawables(context, R.drawable.line_divider_8)!!)
            addItemDecoration(itemDecoration)

            // The notifyDataSetChanged call in appendReceipts reaches this observer's onChanged,
            // so headers are recomputed after each appended batch.
            receiptAdapter.registerAdapterDataObserver(HeaderDecorationObserver(headerDecoration))

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with 20 rows, 8 attached children and last visible position 12, the
                    // check 8 + 12 >= 20 holds and the next batch is requested.
                    val visibleItemCount = requireView().findViewById<RecyclerView>(R.id.lvReceipt).layoutManager!!.getChildCount()
                    val totalItemCount = requireView().findViewById<RecyclerView>(R.id.lvReceipt).layoutManager!!.getItemCount()
                    val pastVisibleItems = (requireView().findViewById<RecyclerView>(R.id.lvReceipt).layoutManager as LinearLayoutManager?)!!
                        .findLastVisibleItemPosition()
                    // Request the next page once the end of the list is reached
                    if (!loading && !endReached && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        page += pageSize
                        // The loading flag blocks repeat requests while scrolling; it is cleared
                        // when the response arrives.
                        loading = true
                        loadMore()
                    }
                }
            })
        }
    }

    private fun openReceiptDetail(position: Int) {
        // The cast expects the item at a tapped position to be a Receipt; no screen is started
        // while the fragment has no activity.
        val receipt = receiptAdapter.getItem(position) as Receipt
        activity?.let {
            val intent = ReceiptDetailActivity.createIntent(it, receipt)
            it.startActivity(intent)
        }
    }

    private fun appendReceipts(newDates: List<Receipt>) {
        try {
            receiptAdapter.addAll(newDates)
            // A false loading flag means this is a first or refreshed batch, and only in that case
            // is the adapter set on the list again.
            if (!loading) {
                requireView().findViewById<RecyclerView>(R.id.lvReceipt).setAdapter(receiptAdapter)
            }
            // Clearing the flag here is what lets the scroll listener ask for the following batch.
            loading = false
            receiptAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // Update failures are ignored
        }
    }

    /**
     * Links adapter data changes to the header decoration; only whole-data-set changes reach it,
     * since onChanged is the only callback overridden.
     */
    class HeaderDecorationObserver(private val headerDecoration: HeaderDecoration) :
        RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            headerDecoration.invalidateHeaders()
        }
    }

}
