/*
 * Shows the trips near the driver's position and keeps that list in step with the date choice, a
 * market filter and trips that arrive as events. A location request starts the flow. The location
 * yields zone data, updateZones marks the current zones and fills the filter, and loadTrips then
 * fetches trips for that location, date range and filter, which showTrips draws. A one-minute Rx
 * timer and swipe-to-refresh call loadTrips again; onStop disposes the timer and onResume restarts
 * it at once. The filter object is shared state that each OK result from the filter screen
 * replaces whole.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.LiveData
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.mivitra.applecabs.driver.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.nearby_frag.*
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class NearbyTripsFragment @Inject constructor() :
    AppFragment<MainViewModel>() {

    /**
     * Guards the date radio listener: a callback that finds it true only clears it and returns.
     * Every named branch sets it back to false before it leaves, and the rdbCustom click clears it
     * too.
     */
    private var suppressChanges: Boolean = false
    /**
     * Cached by requestLocation; loadTrips asks for a fresh position only while this is still
     * null.
     */
    private var lastLocation: Location? = null

    lateinit var adapter: MarketPlaceBookAdapter

    /**
     * Holds the first event trip that passed every filter check; it is set only while still null.
     */
    private var firstNewTrip: Book? = null
    /**
     * Counts event trips that were not already in the adapter and is shown in tvNewTrips;
     * scrolling to the end of the list resets it to 0.
     */
    private var newTripCount: Int = 0
    /**
     * Set when onStop disposed a running timer, so that onResume restarts the timer with no delay.
     */
    private var refreshOnResume = false
    private var refreshTimer: Disposable? = null
    /**
     * Set when checking rdbCustom has already opened the filter screen, so that the click which
     * follows does not open it a second time; it is cleared by that click or by the next posted
     * message.
     */
    private var customOpenedByCheck = false
    /**
     * Holds the LiveData of the latest trip request; its observers are removed before a new
     * request is observed, so only the newest response draws the list.
     */
    private var tripsLiveData: LiveData<*>? = null

    /**
     * Set by updateDateDots when a new trip falls on that day and cleared when that tab is picked;
     * refreshIfNeeded acts only while both flags are false.
     */
    private var hasTodayTrips: Boolean = false
    private var hasTomorrowTrips: Boolean = false

    private var filter = CurrentMarketFilter()

    private var firstLoad = true
    /**
     * Default service choices, all enabled; used and saved only when the presenter has none
     * stored.
     */
    private var serviceOptions = arrayListOf(
        ServiceOption("transport", true),
        ServiceOption("delivery", true),
        ServiceOption("shopForYou", true)
    )
    /**
     * Default payment choices, all disabled; with none enabled, onNewTripEvent accepts a trip
     * whatever its payment.
     */
    private var paymentOptions = arrayListOf(
        ServiceOption("cashOnDelivery", false),
        ServiceOption("cashOnPickUp", false)
    )

    override val layoutResId: Int get() {
        return R.layout.nearby_frag
    }

    /**
     * Marks each zone as current when its _id is among the presenter's service names; with no
     * names, the flags stay as received. Example: zones A, B, C with names [B] leave only B
     * current and save [B]. It runs loadTrips whenever the zone value is non-null, even when the
     * list is empty.
     */
    private fun updateZones(zoneResponse: ZoneResponse?) {

        val serviceNames: ArrayList<String>? = presenter!!.getServiceNames()
        if (zoneResponse?.zones?.value != null) {
            val originalList = zoneResponse.zones?.value!!
            if (!serviceNames.isNullOrEmpty()) {
                originalList.forEach { zone ->
                    zone.isCurrentZone = zone._id in serviceNames
                }
            }
            val filterList = originalList.filter { it.isCurrentZone == true }
            // A zone with a null id is saved as an empty string.
            val zoneIds = ArrayList(filterList.map { it._id ?: "" })
            val saveZones = { presenter!!.setZones(zoneIds) }
            saveZones()
            // With an empty zone list the filter keeps its previous zones and options.
            if (originalList.isNotEmpty()) {
                filter.zones.clear()
                filter.arrayAddl.clear()
                filter.arrayServices.clear()
                filter.zones.addAll(originalList)
                val filterPaymentOptions = presenter!!.getPaymentOptions()
                val filterServiceOptions = presenter!!.getServiceOptions()
                // Stored options win; the defaults are used only when none are stored, and they
                // are saved then so the next call finds them.
                if (filterPaymentOptions != null) {
                    filter.arrayAddl.addAll(filterPaymentOptions)
                } else {
                    filter.arrayAddl.addAll(paymentOptions)
                    presenter!!.savePaymentOptions(paymentOptions)
                }

                if (filterServiceOptions != null) {
                    filter.arrayServices.addAll(filterServiceOptions)
                } else {
                    filter.arrayServices.addAll(serviceOptions)
                    presenter!!.saveServiceOptions(serviceOptions)
                }

            }
            loadTrips()
        }
    }

    /**
     * Item clicks open DeliveryActivity for trips with deliveryInfo and the detail screen
     * otherwise, but only while the presenter reports the driver online; otherwise a toast is
     * shown.
     */
    private fun setupList() {
        adapter = MarketPlaceBookAdapter(presenter = presenter!!, fragment = this, onItemClick = {
            if (presenter!!.getDriverOnline() == true) {
                if (it.deliveryInfo != null) {
                    startActivity(DeliveryActivity.createIntent(context!!, it))
                } else {
                    startActivity(MarketPlaceDetailActivity.newIntent(context!!, it))
                }
            } else {
                this.activity?.showToastRes(R.string.error_account_not_activated, true)
            }
        })
        // Stable ids let RecyclerView keep item views across the full notifyDataSetChanged calls
        // used here.
        adapter.setHasStableIds(true)
        lvMarket.adapter = adapter

        lvMarket.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)

        val headerDecoration = HeaderDecoration(adapter)

        lvMarket.addItemDecoration(headerDecoration)
        lvMarket.addItemDecoration(DividerItemDecoration(activity!!))
        lvMarket.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (adapter.getCount() == 0) {
                    return
                }

                // The end is reached when the attached children plus the first visible position
                // equal the item count, e.g. 5 children from position 15 in a 20-item list give
                // 20.
                val visibleItemCount = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastVisibleItem = visibleItemCount?.plus(firstVisibleItem)

                if (lastVisibleItem == totalItemCount) {
                    // We have reached end of the list
                    newTripCount = 0
                }

            }
        })

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Rebuild the headers whenever the adapter data changes.
                headerDecoration.invalidateHeaders()
            }
        })

        // Pull-to-refresh reloads with the cached location.
        swipe_refresh_list.setOnRefreshListener {
            swipe_refresh_list.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            loadTrips()
        }
        // If the button is already checked, no check change fires, so this click is the only path
        // that reopens the filter screen; after a fresh check it just consumes the flag.
        rdbCustom.addOnClick {
            suppressChanges = false
            if (customOpenedByCheck) {
                customOpenedByCheck = false
            } else {
                startActivityForResult(MarketFilterActivity.createIntent(activity!!, args = MarketFilterArgs(2, filter)), 2)
            }
        }
        rdgDate.setOnCheckedChangeListener { _, checkedId ->
            if (suppressChanges) {
                suppressChanges = false
                return@setOnCheckedChangeListener
            }
            suppressChanges = true
            when (checkedId) {
                -1 -> {
                    suppressChanges = false
                }
                R.id.rdbToday -> {
                    // Picking a day clears that day's red dot and flag, empties the custom dates
                    // so getDateRange uses the preset day, shows the spinner and reloads.
                    rdbToday
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, 0, 0
                        )
                    hasTodayTrips = false
                    swipe_refresh_list.isRefreshing = true
                    suppressChanges = false
                    filter.arrayDate.clear()
                    loadTrips()
                    view1.gone()
                    view2.visible()

                    refreshIfNeeded()
                }
                R.id.rdbTomorrow -> {
                    rdbTomorrow
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, 0, 0
                        )
                    hasTomorrowTrips = false
                    swipe_refresh_list.isRefreshing = true
                    suppressChanges = false
                    filter.arrayDate.clear()
                    loadTrips()
                    view1.gone()
                    view2.gone()

                    refreshIfNeeded()
                }
                R.id.rdbCustom -> {
                    suppressChanges = false
                    view1.visible()
                    view2.gone()
                    // Request code 2 is not told apart in onActivityResult; any OK result replaces
                    // the filter.
                    startActivityForResult(MarketFilterActivity.createIntent(activity!!, args = MarketFilterArgs(2, filter)), 2)
                    customOpenedByCheck = true
                    // The post clears the flag after the click callback of the same touch has run.
                    rdbCustom.post { customOpenedByCheck = false }
                }
                else -> {
                }
            }
        }
        tvNewTrips.addOnClick {
            tvNewTrips.gone()
            // Scrolls to the position equal to the item count, that is, past the last item.
            lvMarket.smoothScrollToPosition(adapter.getCount())
        }
    }

    @Suppress("MoveVariableDeclarationIntoWhen")
    private fun showTrips(list: List<Book>) {
        if (list.isNotEmpty()) {
            lvMarket.visible()
            tvNoItem.gone()
            imvNoItem.gone()
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
        } else {
            lvMarket.gone()
            tvNoItem.visible()
            imvNoItem.visible()
        }
    }

    /**
     * Emits first after initialDelay minutes and then once a minute, calling loadTrips on the main
     * thread; errors are swallowed. The Disposable is kept so onStop can end it.
     */
    private fun startRefreshTimer(initialDelay: Long = 1) {
        refreshTimer = Observable.interval(initialDelay, 1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadTrips()
            }, {

            })
    }

    /**
     * The trips page selected this tab: the first showing asks for the position (zones, then trips), its new-trip
     * dot is cleared and the filter tooltip offered.
     */
    fun onTabShown() {
        requestLocation()
        presenter?.getErrorShownLive()?.value = true
        presenter?.getPendingPickupLive()?.value = true
    }

    /**
     * Reports whether the custom-date radio button is checked.
     */
    fun isCustomDateSelected(): Boolean {
        return rdbCustom.isChecked
    }

    /**
     * Flags the trip, then drops it unless its pickup zone is a current zone, its jobType is among
     * the enabled services and its payment matches.
     */
    @Subscribe
    fun onNewTripEvent(event: NewTripEvent) {
        event.book.isNewTips = true
        event.book.isHighLight = true

        val currentZoneIds = filter.zones.filter { it.isCurrentZone == true }.map { it._id }
        val isMatchZone = currentZoneIds.any { it == event.book.pickup?.zoneId }

        if (!isMatchZone) {
            return
        }

        // Enabled services map "transport" to "rideHailing" before matching jobType, e.g.
        // [transport, delivery] becomes [rideHailing, delivery].
        val serviceOptionsList = ArrayList(filter.arrayServices.filter { it.enable == true }.map { it.text })
        val index = serviceOptionsList.indexOf("transport")
        if (index != -1) {
            serviceOptionsList[index] = "rideHailing"
        }
        val isMatchBusiness = event.book.jobType in serviceOptionsList
        if (!isMatchBusiness) {
            return
        }
        // cashOnDelivery wins when both flags are set; with neither flag set the payment is "", so
        // if any payment option is enabled the trip is dropped.
        val payment = when {
            event.book.deliveryInfo?.cashOnDelivery == true -> {
                "cashOnDelivery"
            }
            event.book.deliveryInfo?.cashOnPickUp == true -> {
                "cashOnPickUp"
            }
            else -> ""
        }
        val enabledAddl = filter.arrayAddl.filter { it.enable == true }
        val isMatchPayment = if (enabledAddl.isNotEmpty()) {
            payment in enabledAddl.map { it.text }
        } else {
            true
        }
        if (!isMatchPayment) {
            return
        }

        if (this.firstNewTrip == null) {
            this.firstNewTrip = event.book
        }

        // Only increase number on new trip
        if (adapter.indexOf(event.book) != -1) {
            adapter.replaceItem(event.book)
        } else {
            newTripCount += 1
        }
        adapter.addItem(event.book)
        adapter.notifyDataSetChanged()

        tvNewTrips.text = getString(R.string.new_trips, newTripCount.toString())
        tvNewTrips.visible()
        lvMarket.visible()
        tvNoItem.gone()
        imvNoItem.gone()

        // The sound plays only for trips that passed every check.
        RideAlertPlayer.playNewTripSound(context!!)

        updateDateDots(event.book)
    }

    /**
     * Compares the day of the month and the month of the pickup time with today and tomorrow, both
     * from Calendar.getInstance; the year is not compared. A missing pickUpTime is replaced with
     * the current time's string. Trips on any other day leave both dots as they are.
     */
    private fun updateDateDots(book: Book) {
        val pickupStr = book.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
        val utc = Calendar.getInstance()
        val tripDate = Calendar.getInstance()
        val tripTimeMs = DateFormatter.parseDate(pickupStr).time
        tripDate.timeInMillis = tripTimeMs

        val today = utc.get(Calendar.DAY_OF_MONTH)
        val todayMonth = utc.get(Calendar.MONTH)
        // Calendar is lenient by default, so on a month's last day this rolls into day 1 of the
        // next month, and the tomorrow test then reads that rolled month.
        utc.set(Calendar.DAY_OF_MONTH, today + 1)
        val tomorrow = utc.get(Calendar.DAY_OF_MONTH)

        if (today == tripDate.get(Calendar.DAY_OF_MONTH) && todayMonth == tripDate.get(Calendar.MONTH)) {
            rdbToday
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0)
            hasTodayTrips = true
        } else if (tomorrow == tripDate.get(Calendar.DAY_OF_MONTH) && utc.get(Calendar.MONTH) == tripDate.get(Calendar.MONTH)) {
            rdbTomorrow
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0)
            hasTomorrowTrips = true
        }
    }

    /**
     * Runs only on the first call for this fragment instance. A non-null location subscribes to
     * zone data, which feeds updateZones; a null one shows a toast. A result that arrives after
     * the fragment is detached is ignored.
     */
    fun requestLocation() {
        if (!firstLoad) {
            return
        }
        firstLoad = false
        requestLocation {
            if (!isAdded) return@requestLocation
            lastLocation = it
            // Always refresh zone in location update.
            if (it != null) {
                presenter?.getIntercityLiveData(it)?.observe(viewLifecycleOwner) { zoneResponse ->
                    updateZones(zoneResponse)
                }
            } else {
                this.activity?.showToastRes(R.string.location_cannot_determined, isError = true)
            }
        }
        // The refresh timer starts right away, without waiting for the location result.
        startRefreshTimer()
    }

    /**
     * Without a cached location it asks for one and fetches only if a non-null location arrives
     * while the fragment is added; otherwise nothing loads.
     */
    private fun loadTrips() {
        if (lastLocation == null) {
            requestLocation {
                if (it != null && isAdded) {
                    lastLocation = it
                    fetchTripsNear(it)
                }
            }
            return
        }
        fetchTripsNear(lastLocation!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)

        setupList()
        // A scheduled value of 1 opens the filter screen in mode 1 with request code 1; any other
        // value is ignored.
        presenter!!.getCheckScheduledLive().observe(viewLifecycleOwner) { item ->
            when (item) {
                1 -> {
                    startActivityForResult(
                        MarketFilterActivity.createIntent(
                            activity!!,
                            args = MarketFilterArgs(1, filter)
                        ), 1)
                }
            }
        }
    }

    /**
     * Calls onDateFilterChanged only when no new trip has marked today or tomorrow.
     */
    private fun refreshIfNeeded() {
        if (!hasTodayTrips && !hasTomorrowTrips) {
            presenter!!.onDateFilterChanged()
        }
    }

    /**
     * Builds start and end strings in the device time zone with a US locale. Tomorrow wins over
     * today when its button is checked; with neither checked, the custom dates are used.
     */
    private fun getDateRange(): Pair<String, String> {

        val tvFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)
        var startDate: String? = null
        var endDate: String? = null
        var dateType = if (rdbToday.isChecked) "0" else "-1"
        dateType = if (rdbTomorrow.isChecked) "1" else dateType
        when {
            dateType == "1" -> {
                // Day plus one rolls into the next month through Calendar's lenient handling.
                now.set(year, month, day + 1, 0, 0, 0)
                startDate = tvFormat.format(now.time)

                now.set(year, month, day + 1, 23, 59, 59)
                endDate = tvFormat.format(now.time)
            }
            dateType == "0" -> {
                now.set(year, month, day, 0, 0, 0)
                startDate = tvFormat.format(now.time)

                now.set(year, month, day, 23, 59, 59)
                endDate = tvFormat.format(now.time)
            }
            else -> {
                val listDate: ArrayList<Date> = filter.arrayDate

                when (listDate.size) {
                    // One custom date starts at that date's own time of day, not at midnight, and
                    // ends at 23:59:59 on the same day.
                    1 -> {
                        startDate = tvFormat.format(listDate[0])
                        now.time = listDate[0]
                        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 23, 59, 59)
                        endDate = tvFormat.format(now.time)
                    }
                    // Two dates span the first date's midnight to the second date's 23:59:59; any
                    // other count leaves both strings empty.
                    2 -> {
                        now.time = listDate[0]
                        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
                        startDate = tvFormat.format(now.time)

                        now.time = listDate[1]
                        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 23, 59, 59)
                        endDate = tvFormat.format(now.time)
                    }
                }
            }
        }
        return Pair(startDate ?: "", endDate ?: "")
    }

    /**
     * Sends only the ids of current zones, with null ids as "", together with the range and the
     * whole filter.
     */
    private fun fetchTripsNear(location: Location) {
        val zones = filter.zones.filter { it.isCurrentZone == true }.map { it._id ?: ""}.toCollection(ArrayList())
        val responseLiveData = presenter!!.getNearbyTrips(
            location,
            getDateRange(),
            zones,
            filter
        )
        tripsLiveData?.removeObservers(viewLifecycleOwner)
        tripsLiveData = responseLiveData
        // Each response hides the new-trip badge and stops the spinner before anything else
        // happens.
        responseLiveData.observe(viewLifecycleOwner) {
            tvNewTrips.gone()
            swipe_refresh_list.isRefreshing = false
            // A null response shows the empty state.
            if (it == null) {
                showTrips(ArrayList())
                return@observe
            }
            // The adapter is reset before the return code is read; 200 shows the list, where a
            // null list gives the empty state, and 429 shows a rate-limit toast.
            adapter.reset()
            when (it.returnCode) {
                HttpURLConnection.HTTP_OK -> {
                    val finalList = it.list ?: arrayListOf()
                    showTrips(finalList)
                }
                429 -> {
                    this.activity?.showToastRes(R.string.too_many_request, isError = true)
                }
            }
        }
    }

    /**
     * Reloads the trips with the filter as it currently stands.
     */
    @Subscribe
    fun onFilterModelEvent(model: FilterChangedEvent) {
        loadTrips()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK)
            return
        // The filter is replaced whole from the extra "newFilterModel", whichever request code
        // produced the result.
        filter = data?.getSerializableExtra("newFilterModel") as CurrentMarketFilter
        swipe_refresh_list.isRefreshing = true
        loadTrips()
    }

    override fun onResume() {
        super.onResume()

        // presenter.refreshData runs 2000 ms after every resume, posted on the view.
        view?.postDelayed({
            presenter?.refreshData()
        },2000)

        // The timer restarts immediately only if onStop disposed one that was still running.
        if (refreshOnResume) {
            startRefreshTimer(0)
        }
        refreshOnResume = false
    }

    override fun onStop() {
        super.onStop()
        // Marks refreshOnResume only when a live timer was actually disposed.
        if (refreshTimer != null) {
            if (!refreshTimer!!.isDisposed) {
                refreshTimer!!.dispose()
                refreshOnResume = true
            }
        }
    }
}
