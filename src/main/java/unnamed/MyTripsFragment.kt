/*
 * Shows the driver's reservations and trips in a swipe-to-refresh list, loading them through the
 * presenter and rendering whatever its booking LiveData emits. Otto bus events and the swipe
 * gesture call loadTrips. The result arrives in showTrips, which fills the adapter through
 * showItems, and an adapter data observer then drops rows whose time is more than five minutes
 * past. Click callbacks open detail screens or start a cancel flow that records the row in
 * pendingItem, so later results or events can remove it. updateEmptyView toggles the empty-state
 * views after each change and needs adapter, which setupList builds from onViewCreated.
 */
package unnamed

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.mivitra.applecabs.driver.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.my_trips_frag.*
import javax.inject.Inject

class MyTripsFragment @Inject constructor(): AppFragment<MainViewModel>(){

    /**
     * Page size sent with every loadBooking call.
     */
    private val pageSize = 20
    /**
     * Page index sent with every load; the swipe handler sets it back to 0 before reloading.
     */
    private var pageIndex = 0
    private var forceReload = false

    /**
     * Built in setupList; being lateinit, any handler that touches it before onViewCreated throws.
     */
    lateinit var adapter: TripListAdapter
        private set
    /**
     * Computed once in onViewCreated; together with the presenter's pending-approval flag it
     * decides whether an empty list shows imvNoConfirmed or the no-trip text.
     */
    private var hasPendingBook = false
    /**
     * Row last chosen for cancellation, a Trip or a Book; a successful trip cancel and status
     * events 2 and 4 remove it from the adapter.
     */
    private var pendingItem: Any? = null

    /**
     * On trip event
     */
    @Subscribe
    fun onTripEvent(model: Trip){
        // Hides the empty-state views at once, before the reloaded data arrives.
        loadTrips(true)
        tvNoMyTrips.gone()
        imvNoConfirmed.gone()
    }

    private fun showHelpDialog(){
        val queueId = presenter!!.getQueueId()
        // With shuttle enabled the queue id goes to a call-option chooser with payment method and
        // pickup flag; otherwise it is dialed directly.
        if(presenter!!.isShuttleEnabled()){
            showCallOption(presenter!!.getPaymentMethod(),queueId,getString(R.string.help_centre),presenter!!.isPickupEnabled())
        }else{
            dialPhone(queueId)
        }
    }

    /**
     * On trip ride status event
     */
    @Subscribe
    fun onRideStatusEvent(event: RideStatusEvent) {
        // Status 3 restarts the presenter and offers a help call, 2 removes pendingItem inside the
        // message's listener, 4 restarts the presenter and removes it at once; other statuses only
        // refresh the empty state.
        when(event.status()){
            3 ->{
                startPresenter()
                activity?.let {ctx->
                    UiUtils.showConfirmResTwoListeners(ctx,R.string.book_canceled_overtime,R.string.call,R.string.continue_ride,{
                        showHelpDialog()
                    }){
                    }
                }
            }
            2 ->{
                activity?.let {ctx->
                    UiUtils.showMessageResWithListener(ctx,R.string.book_canceled_by_customer){
                        pendingItem?.let {
                            adapter.remove(it)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            4 ->{
                startPresenter()
                pendingItem?.let {
                    adapter.remove(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Runs right after the switch, so for status 2 it sees the list before the listener
        // removes the row.
        updateEmptyView()
    }

    /**
     * On loading started
     */
    @Subscribe
    fun onLoadingStarted(model: PaymentEvent) {
        // With the spinner on, showTrips clears the adapter before adding the new result.
        swipeRefreshLayout.isRefreshing = true
        loadTrips(false)
    }

    /**
     * On book updated
     */
    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent) {
        val book = event.book ?: return
        // Statuses 1 and 3 patch the row in place; -2, -1, 2 and 4 reload with the spinner on, so
        // old rows are cleared when the result comes in.
        when (book.updateStatus) {
            1, 3 -> {
                startPresenter()
                adapter.update(book)
                adapter.notifyDataSetChanged()
                updateEmptyView()

            }
            -2, -1, 2, 4 -> {
                swipeRefreshLayout.isRefreshing = true
                loadTrips(true)
                // Checks the current adapter contents, not the reloaded ones.
                updateEmptyView()
            }
            else ->{
                updateEmptyView()
            }
        }
    }


    private fun updateEmptyView(){
        if(!adapter.isEmpty()) {
            tvNoMyTrips.gone()
            imvNoConfirmed.gone()
            return
        }
        tvNoMyTrips.makeVisible()
        // imvNoConfirmed is not hidden in the else branch, so it keeps whatever visibility it had
        // before.
        if (presenter!!.isPendingApproval() && hasPendingBook) {
            imvNoConfirmed.makeVisible()
        } else {
            tvNoMyTrips.setText(getString(R.string.no_trip_was_found))
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * On reload requested
     */
    @Subscribe
    fun onReloadRequested(event: ReloadEvent) {
        swipeRefreshLayout.isRefreshing = true
        loadTrips(false)
    }

    /**
     * Starts a load with isReport false; onViewCreated uses it for the initial fetch.
     */
    fun hideLoading2() {
        loadTrips(false)
    }

    override fun onPause() {
        super.onPause()
        // Auto refresh runs only while the fragment is resumed; onResume redraws all rows before
        // restarting it.
        adapter.stopAutoRefresh()
    }

    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
        adapter.startAutoRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // True only when fleet settings are non-null and their hashCode is non-zero.
        hasPendingBook = presenter!!.getFleetSettings() != null && (presenter!!.getFleetSettings()?.hashCode() ?: 0) != 0
        // Bound to the view lifecycle; every emission goes to showTrips.
        presenter!!.getBookingResultLive().observe(viewLifecycleOwner, Observer {
            showTrips(it)
        })
        // Initialises adapter; LiveData delivers only once the view lifecycle is started, after
        // this method returns, so showTrips finds it ready.
        setupList()
        hideLoading2()
    }

    /**
     * An unknown id does nothing. Delivery bookings cancel with type 1; others cancel with the
     * book's own pricingType.
     */
    private fun showCancelBookDialog(bookingId: String) {
        val book = presenter?.getBookById(bookingId)
        if (book != null) {
            if(book.deliveryInfo!=null){
                activity?.let {context->
                    val message = getString(R.string.confirm_cancel_job)
                    UiUtils.showConfirmMessage(context, message) {
                        presenter!!.cancelBooking(bookingId, 1)
                    }
                }
            }else {
                // Example: pickUpTime null, pricingType 2 and the presenter available for booking
                // gives the _wod prompt; pricingType 1 gives the plain prompt.
                val message = when {
                    book.pickUpTime != null -> {
                        getString(R.string.confirm_cancel_booking)
                    }
                    book.pricingType != 1 -> {
                        if (presenter!!.isAvailableForBooking()) {
                            getString(R.string.confirm_cancel_booking_wod)
                        } else {
                            getString(R.string.confirm_cancel_booking)
                        }
                    }
                    else -> {
                        getString(R.string.confirm_cancel_booking)
                    }
                }
                activity?.let {context->
                    UiUtils.showConfirmMessage(context, message) {
                        presenter!!.cancelBooking(bookingId, book.pricingType)
                    }
                }
            }

        }
    }

    /**
     * Cancel trip
     */
    private fun cancelTrip(tripId: String) {
        // Each call adds a new observer on the view lifecycle. Code 1 removes pendingItem and
        // posts CancelTripEvent, code 0 shows an error, and other codes are ignored.
        val liveData = presenter!!.getTripLive(tripId)
        liveData.observe(viewLifecycleOwner, Observer { pb ->
            when(pb.code){
                1 -> {
                    // Without a pending item a success result is ignored entirely, including the
                    // bus post.
                    if (pendingItem != null) {
                        adapter.remove(pendingItem!!)
                        adapter.notifyDataSetChanged()
                        bus.post(CancelTripEvent())
                        updateEmptyView()
                    }
                }
                0 ->  activity?.let { ctx->
                    UiUtils.showMessageRes(ctx,R.string.error_cancel_trip_overtime)
                }
            }
        })
    }

    /**
     * Show trips
     */
    private fun showTrips(data: TripBookingData?) {
        if (swipeRefreshLayout.isRefreshing) {
            // Matters for empty results: showItems also clears, but the empty branch never reaches
            // it, so old rows would otherwise stay.
            adapter.clear()
        }
        swipeRefreshLayout.isRefreshing = false
        // Both lists null or empty count as no data. ListLoadedEvent(0) is posted, and the text is
        // set unless pending approval and hasPendingBook both hold.
        if (data == null || (data.bookReservation.isNullOrEmpty() && data.intercityTrip.isNullOrEmpty())) {
            tvNoMyTrips.makeVisible()
            imvNoConfirmed.makeVisible()
            if(!presenter!!.isPendingApproval() || !hasPendingBook) {
                tvNoMyTrips.setText(getString(R.string.no_trip_was_found))
            }
            bus.post(ListLoadedEvent(0))
            return
        } else {
            tvNoMyTrips.gone()
            imvNoConfirmed.gone()
            // Reservations come first, then intercity trips; 2 reservations and 3 trips give 5
            // rows in that order.
            val items: MutableList<Any> = mutableListOf()
            val reservations = data.bookReservation
            if (!reservations.isNullOrEmpty()) {
                items.addAll(reservations)
            }
            val trips = data.intercityTrip
            if (!trips.isNullOrEmpty()) {
                items.addAll(trips)
            }
            showItems(items)
        }
    }

    /**
     * Load my trips
     */
    private fun loadTrips(isReport: Boolean) {
        // Nothing is returned; the list fills only when the booking LiveData observed in
        // onViewCreated emits.
        presenter!!.loadBooking(pageSize, pageIndex, isReport)
    }


    private fun setupList() {
        // When the pair's flag is true, a Trip with bookings opens schedule detail and anything
        // else shows a toast. When it is false, a Book opens the delivery screen if it has
        // deliveryInfo, or TripDetailActivity with its bookId otherwise.
        adapter = TripListAdapter(presenter!!,{
            if (it.second) {
                val item = it.first
                if (item is Trip && !item.bookings.isNullOrEmpty()) {
                    startActivity(ScheduleDetailActivity.createIntent(activity!!, item.tripId!!, 1))
                } else {
                    activity?.let { context->
                        UiUtils.showToastRes(context, R.string.no_booking_assigned_trip, true)
                    }
                }
            } else {
                when (val item = it.first) {
                    is Book -> {
                        if (item.deliveryInfo != null) {
                            startActivity(DeliveryActivity.createIntent(activity !!, item))
                        } else {
                            val intent = Intent(activity, TripDetailActivity::class.java)
                            intent.putExtra("eventAssignReservation", item.bookId)
                            startActivity(intent)
                        }
                    }
                }
            }
        } , {
            // The cancel callback redraws first. Flag true confirms a Trip cancel; flag false
            // stores the Book and opens showCancelBookDialog.
            adapter.notifyDataSetChanged()
            if (it.second) {
                activity?.let {ctx->
                    UiUtils.showConfirmResTwoListeners(ctx,R.string.confirm_cancel_trip,R.string.cancel_this_trip,R.string.keep_trip,{
                        val item = it.first
                        if (item is Trip) {
                            val tripId = item.tripId!!
                            cancelTrip(tripId)
                            // Remembered so the code-1 result in cancelTrip and later status
                            // events can remove this row.
                            pendingItem = item
                        }
                    }){}
                }
            } else {
                when (val item = it.first) {
                    is Book -> {
                        pendingItem = item
                        val bookingId = item.bookId!!
                        showCancelBookDialog(bookingId)
                    }
                }
            }
        })
        // With stable ids requested, the adapter's getItemId must return a fixed value per row.
        adapter.setHasStableIds(true)
        rvMyTrips.adapter = adapter
        rvMyTrips.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        // Invalidated in the data observer below whenever the data set changes.
        val headerDecoration = HeaderDecoration(adapter)
        rvMyTrips.addItemDecoration(headerDecoration)
        val dividerDecoration = androidx.recyclerview.widget.DividerItemDecoration(activity,LinearLayoutManager.VERTICAL)
        val drawable: Drawable = UiUtils.getDrawables(activity!!, R.drawable.line_divider_8)!!
        dividerDecoration.setDrawable(drawable)
        rvMyTrips.addItemDecoration(dividerDecoration)
        // Each notifyDataSetChanged reaches this pass, so past rows are pruned on every refresh.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
            override fun onChanged() {
                headerDecoration.invalidateHeaders()
                var index = 0
                // the last known time carries over to items that are neither trips nor bookings
                var time:String? = null
                // Iterates over a copy so removeAt does not disturb the loop. index-- then index++
                // keeps index on the next surviving row: after removing at 2, the next item is
                // again at 2.
                for(item in adapter.getItems().toList()){
                    when(item){
                        is Trip->time = item.startTime
                        is Book->time = item.pickUpTime
                    }
                    if(!time.isNullOrEmpty()){
                        val diff = DateFormatter.parse(time!!).time - System.currentTimeMillis()
                        // With a start time of 10:00 and a current time of 10:06, diff is -6
                        // minutes, which is below -5 minutes, so the row is removed.
                        if(diff < -5*60*1000){
                            adapter.removeAt(index--)
                        }
                    }
                    index++
                }
            }
        })

        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is already on during a swipe, so showTrips clears the list before
            // refilling.
            pageIndex = 0
            forceReload = true
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            loadTrips(true)
        }
    }

    /**
     * Show list of items
     */
    fun showItems(list: List<Any>) {
        // An empty list returns without clearing, so the existing rows stay; showTrips calls this
        // only with at least one item.
        if(list.isEmpty()) return
        rvMyTrips.makeVisible()
        adapter.clear()
        adapter.addAll(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * On bookings requested
     */
    @Subscribe
    fun onBookingsRequested(model: BookingsRequestEvent) {
        // Turning the spinner on makes the next result replace the old rows rather than keep them.
        swipeRefreshLayout.isRefreshing = true
        loadTrips(true)
    }

    /**
     * On trips requested
     */
    @Subscribe
    fun onTripsRequested(model: TripsRequestEvent) {
        // Same as onBookingsRequested: the spinner is on, so the next result replaces the old
        // rows.
        swipeRefreshLayout.isRefreshing = true
        loadTrips(true)
    }

    override val layoutResId get() = R.layout.my_trips_frag
}
