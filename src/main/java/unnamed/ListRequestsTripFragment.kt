/*
 * Shows the trips for the injected route filter one page at a time and titles the activity with
 * the route's two location names. onViewCreated observes the presenter's trips LiveData, asks for
 * page 1 and then builds the list. Scrolling to the end requests the next page, and
 * pull-to-refresh starts again at page 1. The loading flag is shared by the scroll listener and
 * the observer: it is set when a further page is requested, and it makes the observer append that
 * page instead of replacing the list. If filter is null, nothing is observed, requested or set up,
 * and a FinishActivityEvent closes the host activity.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.mivitra.applecabs.driver.R
import com.squareup.otto.Subscribe
import javax.inject.Inject
import kotlinx.android.synthetic.main.list_requests_trip_frag.*

class ListRequestsTripFragment @Inject constructor() : AppFragment<ListRequestsTripViewModel>() {

    @Inject @JvmField
    var filter: RouteModel? = null

    // This is the 1-based page index sent to getListTrips. The scroll listener increments it and a
    // refresh resets it.
    private var page = 1
    private var pageSize = 20
    // While this is true, the scroll listener sends no request. The observer clears it only after
    // a non-empty page arrives.
    private var loading = false
    private var refreshing = false
    private var trips = arrayListOf<Trip>()
    private lateinit var tripsAdapter: RequestsTripAdapter

    override val layoutResId: Int
        get() = R.layout.list_requests_trip_frag

    @Subscribe
    fun onCloseEvent(event: FinishActivityEvent) {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        filter?.let {
            val origin = it.firstLocation?.name.orEmpty()
            val dest = it.secondLocation?.name.orEmpty()

            val titleStr = "%s - %s".format(origin, dest)
            setActivityTitle(titleStr)

            presenter!!.trips.observe(viewLifecycleOwner, Observer { dataList ->
                swipeRefreshLayout.isRefreshing = false
                try {
                    // A page loaded while scrolling is appended; an empty one ends the paging.
                    if (loading) {
                        // Because loading stays true after an empty page, the scroll listener's
                        // !loading check blocks every later request until a refresh sets it back
                        // to false.
                        if (dataList.isEmpty()) return@Observer
                        tripsAdapter.addAll(dataList)
                    } else {
                        tripsAdapter.setItems(dataList)
                    }
                    if (!loading) {
                        // A first or refreshed load re-attaches the adapter, which resets the list
                        // to show the new data from the top.
                        rvTrips.adapter = tripsAdapter
                    }
                    loading = false
                    tripsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            })

            // tripsAdapter is lateinit and is created only by setupTripsList, which runs in this
            // same call before the observer, inactive until the view is started, can deliver a
            // value.
            presenter!!.getListTrips(page, pageSize, it)
            setupTripsList()
        }
    }

    fun setupTripsList() {
        tripsAdapter = RequestsTripAdapter(presenter!!, listener = {
            startActivity(ScheduleDetailActivity.createIntent(activity!!, it.tripId!!, 2))
        })
        tripsAdapter.setHasStableIds(true)
        rvTrips.adapter = tripsAdapter
        rvTrips.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(activity, RecyclerView.VERTICAL)
        val headerDecoration = HeaderDecoration(tripsAdapter)
        // The also block gives the divider its drawable, and the header decoration is added before
        // the divider decoration.
        rvTrips.addItemDecoration(
            headerDecoration.also {
                dividerItemDecoration.setDrawable(UiUtils.getDrawables(activity!!, R.drawable.line_divider_8)!!)
            }
        )
        rvTrips.addItemDecoration(dividerItemDecoration)
        // The observer's notifyDataSetChanged fires onChanged here, so headers are recomputed
        // after every page or refresh.
        tripsAdapter.registerAdapterDataObserver(TripsAdapterDataObserver(headerDecoration))
        rvTrips.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (tripsAdapter.itemCount == 0) return
                val visibleCount = rvTrips.layoutManager!!.childCount
                val totalCount = rvTrips.layoutManager!!.itemCount
                val firstVisible = (rvTrips.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // For example, with 5 rows visible, the first at position 15 and 20 items in
                // total, 5 + 15 >= 20 triggers a request for page 2.
                if (!loading && (visibleCount + firstVisible) >= totalCount) {
                    page++
                    loading = true
                    // filter!! holds because setupTripsList is called only from inside
                    // filter?.let.
                    presenter!!.getListTrips(page, pageSize, filter!!)
                }
            }
        })

        swipeRefreshLayout.setOnRefreshListener {
            // Clearing the list and setting page to 1 and loading to false makes the next result
            // replace the list rather than append to it.
            tripsAdapter.clear()
            page = 1
            refreshing = true
            loading = false
            swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            presenter!!.getListTrips(page, pageSize, filter!!)
        }
    }

    class TripsAdapterDataObserver(private val headerDecoration: HeaderDecoration) :
        RecyclerView.AdapterDataObserver() {
        /**
         * Only whole-data changes are handled here. Item-range notifications do not invalidate the
         * headers.
         */
        override fun onChanged() {
            headerDecoration.invalidateHeaders()
        }
    }
}
