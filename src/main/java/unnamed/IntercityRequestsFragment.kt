/*
 * Shows a paged list of routes with status "requested", fetched through the presenter and shown in
 * a RecyclerView with pull-to-refresh and scroll-triggered loading of further pages. Every load
 * goes through loadRequests. It either replaces the shared requests list (first page, resume or
 * refresh) or appends to it (next page), depending on isLoadingMore. The adapter and the scroll
 * listener hold that same list instance, so changes made in loadRequests reach both before
 * notifyDataSetChanged redraws.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import kotlinx.android.synthetic.main.intercity_request_frag.*
import javax.inject.Inject

class IntercityRequestsFragment @Inject constructor() : AppFragment<MainViewModel>() {
    private lateinit var requestAdapter: ScheduleAdapter
    private var isRefreshing = false
    /**
     * Last page asked for; set back to 1 on resume and on refresh, and raised only by the scroll
     * listener.
     */
    private var page: Int = 1
    /**
     * True while a next-page request is pending; it decides whether results are appended or
     * replace the list, and it blocks further page requests until cleared.
     */
    private var isLoadingMore = false
    private var requests = ArrayList<RouteModel>()

    override val layoutResId: Int get() {
        return com.mivitra.applecabs.driver.R.layout.intercity_request_frag
    }

    override fun onResume() {
        isLoadingMore = false
        page = 1
        // Always restarts from page 1 when the fragment resumes, so the list is rebuilt rather
        // than extended.
        loadRequests(1)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter(requests)
        swipeRefreshLayout.setOnRefreshListener {
            isRefreshing = true
            isLoadingMore = false
            page = 1
            swipeRefreshLayout.setColorSchemeResources(com.mivitra.applecabs.driver.R.color.colorPrimary, com.mivitra.applecabs.driver.R.color.colorPrimary, com.mivitra.applecabs.driver.R.color.colorPrimary)
            loadRequests(1)
        }
    }

    private fun loadRequests(pageNumber: Int){
        // Observed with the view lifecycle owner, so results stop arriving once the view is
        // destroyed.
        presenter!!.getListRoute(pageNumber, "requested").asLiveData().observe(viewLifecycleOwner) { list ->
            progress.gone()
            swipeRefreshLayout.isRefreshing = false
            // An empty next page leaves isLoadingMore true, so no further pages are requested
            // until a resume or refresh resets it.
            if (isLoadingMore) {
                if (!list.isNullOrEmpty()) {
                    requests.addAll(list)
                    requestAdapter.notifyDataSetChanged()
                    isLoadingMore = false
                }
            } else {
                if (!list.isNullOrEmpty()) {
                    rvRoute.makeVisible()
                    // Tells the presenter whether any requested route exists, matching the
                    // empty-state views toggled below.
                    presenter!!.setCheckRequested(true)
                    tvNoRoute.gone()
                    imvNoRoute.gone()

                    // Cleared in place rather than reassigned, because the adapter holds this same
                    // list instance.
                    requests.clear()
                    requests.addAll(list)
                    requestAdapter.notifyDataSetChanged()
                } else {
                    rvRoute.gone()
                    presenter!!.setCheckRequested(false)
                    tvNoRoute.makeVisible()
                    imvNoRoute.makeVisible()
                }
            }
        }
    }

    private fun setupAdapter(routes: ArrayList<RouteModel>) {
        requestAdapter = ScheduleAdapter(
            presenter!!,
            routes,
            {
                startActivity(ListRequestsTripActivity.createIntent(context!!, it))
            })
        rvRoute.adapter = requestAdapter
        rvRoute.layoutManager =
            LinearLayoutManager(this.activity!!, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = androidx.recyclerview.widget.DividerItemDecoration(activity, RecyclerView.VERTICAL)
        dividerItemDecoration.setDrawable(
            UiUtils.getDrawables(activity!!, com.mivitra.applecabs.driver.R.drawable.line_divider_8)!!
        )
        rvRoute.addItemDecoration(dividerItemDecoration)
        rvRoute.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // No paging while nothing is loaded, so an empty list never asks for page 2.
                if (routes.isEmpty()) {
                    return
                }
                val visibleItemCount = rvRoute.layoutManager!!.childCount
                val total = rvRoute.layoutManager!!.itemCount
                var firstVisibleItemPositions =
                    (rvRoute.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // request the next page once the end of the list is reached
                if (!isLoadingMore) {
                    // Fires once the last item is on screen: with first visible position 5, 6
                    // children and 11 items, 5 + 6 >= 11 requests the next page.
                    if (firstVisibleItemPositions + visibleItemCount >= total) {
                        page++
                        isLoadingMore = true
                        loadRequests(page)
                    }
                }
            }
        })
    }
}
