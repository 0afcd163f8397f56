/*
 * Shows a paged, pull-to-refresh list of intercity routes and flags the routes the presenter
 * reports as checked. The fragment keeps one `routes` list that the adapter also holds, so
 * in-place changes only need `notifyDataSetChanged`. `onViewCreated` asks for page 1 once,
 * observes the presenter's notifications to flag matching routes, and wires the list. Scrolling to
 * the end appends the next page, and pull-to-refresh resets to page 1 and replaces the list. While
 * the fragment is resumed, a timer asks the presenter to re-check the routes every five minutes,
 * and the timer is stopped on pause.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData

class IntercityScheduleFragment @Inject constructor() : AppFragment<MainViewModel>() {

    /**
     * Set on pull-to-refresh but not read anywhere in this class.
     */
    private var isRefreshing = false
    /**
     * True while a next-page request is pending. It blocks further scroll-triggered loads and
     * sends the result to the append branch of `loadSchedules`.
     */
    private var isLoadingMore = false
    private var refreshTimer: Disposable? = null
    private var page = 1
    /**
     * Lives on the fragment instance, not the view, so a recreated view reuses the existing
     * `routes` instead of reloading.
     */
    private var isFirstLoad = true
    private lateinit var scheduleAdapter: ScheduleAdapter
    private var routes = ArrayList<RouteModel>()

    override val layoutResId: Int get() = R.layout.intercity_schedule_frag

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before `setupRecyclerView`. This works because the view lifecycle is not yet
        // started here and LiveData only delivers once it is, by which time the adapter exists.
        loadInitialData()
        presenter!!.getIntercityNotificationsLive().observe(viewLifecycleOwner, Observer {
            if (it != null && it.notifications != null) {
                val list = it.notifications!!.filter { route: RouteModel ->
                    route.check == true
                }

                // Scheduled state is true when at least one notified route is checked.
                if (list.isNotEmpty())
                    presenter!!.setCheckScheduled(true)
                else
                    presenter!!.setCheckScheduled(false)

                for (route in list) {
                    // Matching relies on `RouteModel` equality. Checked routes that are not in the
                    // loaded pages are skipped.
                    val index: Int = routes.indexOf(route)
                    if (index != -1) {
                        routes.get(index).check = true
                    }
                }
                scheduleAdapter.notifyDataSetChanged()
            }
        })

        setupRecyclerView(routes)
    }

    private fun loadSchedules(offSet: Int) {
        // Each call observes a new LiveData tied to the view lifecycle, and results arrive on the
        // main thread.
        presenter!!.getListRoute(offSet, null).asLiveData().observe(viewLifecycleOwner) {
            requireView().findViewById<View>(R.id.progress).gone()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            // In load-more mode a non-empty page is appended and the flag is cleared. A null or
            // empty page leaves both the list and the flag unchanged.
            if (isLoadingMore) {
                it?.let { it1 ->
                    if (it1.isNotEmpty()) {
                        routes.addAll(it1)
                        scheduleAdapter.notifyDataSetChanged()
                        isLoadingMore = false
                    }
                }
            } else {
                // Initial load or refresh: a non-empty result replaces the whole list, while null
                // or empty hides the list and shows the no-route views.
                if (it != null && it.isNotEmpty()) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .makeVisible()
                    requireView().findViewById<TextView>(R.id.tvNoRoute).gone()
                    requireView().findViewById<ImageView>(R.id.imvNoRoute).gone()
                    routes.clear()
                    routes.addAll(it)
                    scheduleAdapter.notifyDataSetChanged()

                    //chec init data
                    presenter!!.checkIntercityInList()
                } else {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .gone()
                    requireView().findViewById<TextView>(R.id.tvNoRoute).makeVisible()
                    requireView().findViewById<ImageView>(R.id.imvNoRoute).makeVisible()
                }
            }

        }
    }

    private fun setupRecyclerView(items: ArrayList<RouteModel>) {
        // The adapter holds `items` (the `routes` field), not a copy, and a row tap opens the
        // schedule screen for that route.
        scheduleAdapter = ScheduleAdapter(presenter!!, items) {
            startActivity(ScheduleActivity.createIntent(activity!!, it))
        }
        requireView().findViewById<RecyclerView>(R.id.rvRoute).adapter = scheduleAdapter
        requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager = LinearLayoutManager(
            activity!!, LinearLayoutManager.VERTICAL, false
        )

        val divider =
            androidx.recyclerview.widget.DividerItemDecoration(activity, 1)
        val drawable: Drawable = UiUtils.getDrawables(
            activity!!, R.drawable.line_divider_8
        )!!
        divider.setDrawable(drawable)
        requireView().findViewById<RecyclerView>(R.id.rvRoute).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.rvRoute).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // No paging until some routes have loaded.
                if (items.isEmpty()) {
                    return
                }
                val visibleItemCount: Int =
                    requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager!!
                        .childCount
                val totalItemCount: Int =
                    requireView().findViewById<RecyclerView>(R.id.rvRoute).layoutManager!!
                        .itemCount
                // Children on screen plus the first visible position reach the total at the
                // bottom, e.g. 5 visible, first at 15, total 20 gives 20 ≥ 20, so the next page is
                // requested.
                val endHasBeenReached = visibleItemCount + (requireView().findViewById<RecyclerView>(
                    R.id.rvRoute
                ).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() >= totalItemCount
                if (!isLoadingMore && endHasBeenReached) {
                    // The page advances before the request, so offsets run 2, 3, … after the
                    // initial page 1.
                    page += 1
                    isLoadingMore = true
                    loadSchedules(page)
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                // Clearing `isLoadingMore` makes the page-1 result take the replace branch instead
                // of appending.
                override fun onRefresh() {
                    isRefreshing = true
                    isLoadingMore = false
                    page = 1
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
                    loadSchedules(1)
                }

            })
    }

    private fun startAutoRefresh() {
        Log.d("getDataCheckIntercity2", "Resume")
        // Disposing first keeps repeated resumes from leaving several timers running.
        stopAutoRefresh()
        // 300000 ms is five minutes. The first tick comes after one full interval, not
        // immediately, and ticks are handled on the main thread.
        refreshTimer = Observable.interval(
            300000L, TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer<Long> {
                    presenter!!.checkIntercityInList()
                }, IgnoreErrorConsumer
            )
    }

    private fun stopAutoRefresh() {
        if (refreshTimer != null && !refreshTimer!!.isDisposed) {
            refreshTimer!!.dispose()
            Log.d("getDataCheckIntercity2", "Stopped")
        }
    }

    override fun onPause() {
        super.onPause()
        stopAutoRefresh()
    }

    override fun onResume() {
        // Started on every resume and stopped on every pause, so checks only run while the screen
        // is in the foreground.
        startAutoRefresh()
        super.onResume()
    }

    private fun loadInitialData() {
        if (!isFirstLoad) {
            return
        }
        isFirstLoad = false
        loadSchedules(page)

        presenter!!.checkIntercityInList()
    }

    /**
     * Gives the timer an error callback so a failing tick is dropped instead of reaching RxJava's
     * handling for subscriptions with no error callback.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // errors of the refresh timer are ignored
        }
    }
}
