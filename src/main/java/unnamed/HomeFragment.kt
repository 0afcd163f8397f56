/*
 * Drives the driver home screen: a map with the driver's marker and an optional heat-map overlay,
 * the online switch, the queue checkbox with its position panel, vehicle and review notices, and
 * an earnings summary. Data arrives from presenter live data and from event-bus methods marked
 * @Subscribe, and each result is written straight into views looked up from the root view. Two
 * flags, switchUpdating and queueUpdating, are raised around changes made from code so the switch
 * and checkbox listeners skip them. Three Rx timers refresh earnings, queue position and heat-map
 * points: the heat timer stops in onPause, the other two in onDestroyView, and mapReady holds back
 * location-driven camera moves until the map reports ready.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.lifecycle.asLiveData

/**
 * Built by injection, so the lateinit fields below can be assigned before the view exists;
 * onViewCreated checks each with isInitialized and replays only the ones that are set.
 */
class HomeFragment @Inject constructor() : AppFragment<MainViewModel>() {

    override val layoutResId = R.layout.home_frag

    /**
     * Pending queue request read once in onViewCreated: action 1 joins the queue by id at once,
     * action 2 first asks the driver to confirm, and any other action does nothing.
     */
    lateinit var queueAction: EnterQueueIntentModel
    /**
     * Join result held for replay; onViewCreated hands it to handleQueueResult when it is set.
     */
    lateinit var pendingJoinResult: ForceQueueEvent
    /**
     * When set, onViewCreated only clears the queue panel through resetQueue(1); none of the
     * event's fields are read there.
     */
    lateinit var kickOutEvent: KickOutEvent

    /**
     * Created lazily, on the first location after the map is ready or on a camera jump, with its
     * icon chosen from the stored status; applyDriverStatus swaps the icon afterwards.
     */
    private var driverMarker: MapMarker<Any>? = null
    /**
     * Set only by the map's onMapReady callback; until then location events are dropped and
     * onResume does not request a camera move.
     */
    private var mapReady = false
    // set while the switch / queue box is changed from code, so their listeners skip that change
    private var switchUpdating = false
    /**
     * Same guard for the queue checkbox; handleQueueResult, resetQueue and applyDriverStatus raise
     * it around their setChecked calls, and the listener raises it itself so a flip-back made on
     * cancel is skipped.
     */
    private var queueUpdating = false
    /**
     * One-shot timer that reloads earnings a minute after a cash payment; scheduling again
     * replaces it.
     */
    private var minuteTimer: Disposable? = null
    /**
     * Copied from the deposit check's code; while true, fetchDriverInfo sends no further deposit
     * request.
     */
    private var depositBlocked = false
    private var hasInitialLocation = false
    /**
     * Queue picker dialog, kept so a successful join can close it.
     */
    private var queueDialog: Dialog? = null
    /**
     * Repeating queue-position poll owned by startQueuePolling and stopQueuePolling.
     */
    private var statsTimer: Disposable? = null
    /**
     * Repeating heat-map refresh owned by startHeatMapPolling and stopHeatMapTimer.
     */
    private var heatMapTimer: Disposable? = null
    /**
     * Whatever addHeatmap returned; typed Any because it can be either of two overlay kinds, so
     * removal checks both types.
     */
    private var heatOverlay: Any? = null
    /**
     * Becomes true when showHeatZone draws a zone; the heat timer stops itself on its next tick
     * while this is false.
     */
    private var heatMapsOn = false
    /**
     * Two-second timer that re-enables the heat-map button after a tap.
     */
    private var buttonCooldownTimer: CountDownTimer? = null

    /**
     * Registered in onStart for the system once-a-minute tick and unregistered in onDestroyView.
     */
    private val timeTickReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context?, intent: Intent?) {
            val action = intent?.getAction()
            val c = Calendar.getInstance(Locale("vi", "VN"))
            // Formatted with a space between date and time so the split below gives the date at
            // index 0 and HH:mm:ss at index 1.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val formattedDate = df.format(c.getTime())
            if (action == Intent.ACTION_TIME_TICK) {
                // A tick formatted as 00:00:12 passes the startsWith check below, while 23:59:58
                // does not, so earnings reload once per minute-zero of the day.
                val dateTime = formattedDate.split(" ")
                // reload earnings when the day rolls over
                if (dateTime[1].startsWith("00:00") && isAdded()) {
                    observeEarnings()
                }
            }
        }
    }

    /**
     * Any finished or changed trip reloads the earnings panel.
     */
    @Subscribe
    fun onTripEvent(event: TripEvent) {
        observeEarnings()
    }

    /**
     * Arms a single earnings reload one minute from now; a timer that is still pending is disposed
     * first, so repeated calls push the reload later rather than stacking several. Errors go to
     * the empty handler and are dropped.
     */
    fun scheduleMinuteTick() {
        if (minuteTimer == null || minuteTimer!!.isDisposed()) {
            minuteTimer = Observable.timer(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    observeEarnings()
                }, { })
        } else {
            minuteTimer!!.dispose()
            minuteTimer = Observable.timer(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    observeEarnings()
                }, { })
        }
    }

    /**
     * Location from the event bus: ignored before the map is ready, creates the marker on the
     * first call, then follows the driver only while the camera is already near them.
     */
    @Subscribe
    fun onLocationChanged(location: Location) {
        if (!mapReady) return
        val newLocation = LatLng(location.latitude, location.longitude)
        if (driverMarker == null) {
            driverMarker = createDriverMarker(newLocation)
        }
        val currentLoc = view?.findViewById<QUpMap>(R.id.map)?.getCameraCenter()
        if (currentLoc != null) {
            // Near means under 0.002 degrees on both axes: then the camera is re-centred with
            // animation and the re-centre button hidden; otherwise the driver has panned away, so
            // the camera stays and the button shows. Example: camera at latitude 10.000 and driver
            // at 10.0015 is followed; driver at 10.003 shows the button.
            if (abs(currentLoc.latitude - newLocation.latitude) < 0.002 &&
                abs(currentLoc.longitude - newLocation.longitude) < 0.002
            ) {
                view?.findViewById<QUpMap>(R.id.map)?.moveCamera(newLocation, true)
                requireView().findViewById<FloatingActionButton>(R.id.btn_location).gone()
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.btn_location).makeVisible()
            }
        }
        // The marker moves even when the camera stays; nothing happens if the marker has no map
        // object yet.
        animateDriverMarker(newLocation)
    }

    /**
     * Replaces any drawn overlay with one built from the zone's points and marks the heat map as
     * on, even when the zone has no points, in which case the old overlay is just removed.
     */
    private fun showHeatZone(heatZone: DriversResponse) {
        val coordinates = ArrayList<LatLng>()
        heatMapsOn = true
        requireView().findViewById<FloatingActionButton>(R.id.btn_heat_maps)
            .setImageResource(R.drawable.ic_heat_maps_on)
        heatOverlay?.let { overlay ->
            when (overlay) {
                is TileOverlay -> overlay.remove()
                is HeatOverlay -> overlay.remove()
            }
        }
        heatZone.coordinates?.let { points ->
            if (points.size > 0) {
                // Each point's geo array holds longitude at index 0 and latitude at index 1, so
                // they are swapped into LatLng order.
                points.forEach { point ->
                    coordinates.add(LatLng(point.geo!![1], point.geo!![0]))
                }
                // Radius falls back to 40 when the zone gives none.
                heatOverlay = requireView().findViewById<QUpMap>(R.id.map).addHeatmap(
                    coordinates, heatZone.radius ?: 40
                )
            }
        }
    }

    /**
     * Jumps the camera without animation and places the marker there, creating the marker if it
     * does not exist yet.
     */
    private fun moveToLocation(loc: LatLng) {
        requireView().findViewById<QUpMap>(R.id.map).moveCamera(loc, false)
        driverMarker?.setPosition(loc.latitude, loc.longitude)
            ?: run { driverMarker = createDriverMarker(loc) }
    }

    /**
     * Animation only; does nothing until createDriverMarker has attached a map marker.
     */
    fun animateDriverMarker(loc: LatLng) {
        driverMarker?.getMarker()?.let { marker ->
            MarkerAnimator(marker).animate(loc)
        }
    }

    /**
     * Requests one location and, if still attached, loads the deposit state for it;
     * showDepositDialog may then set depositBlocked, which makes later calls here return at once.
     */
    fun fetchDriverInfo() {
        if (!depositBlocked) {
            requestLocation { location ->
                if (location != null && isAdded()) {
                    hasInitialLocation = true
                    val loc = LatLng(location.latitude, location.longitude)
                    presenter!!.getDepositLive(loc).observe(viewLifecycleOwner) { showDepositDialog(it) }
                }
            }
        }
    }

    /**
     * Sends the visible region and zoom (15 when the map reports none) to the presenter; points
     * come back through the heat-zone observer set up in onViewCreated. manualRefresh separates a
     * button press from a timer tick.
     */
    private fun fetchHeatMap(manualRefresh: Boolean) {
        val visibleRegion = requireView().findViewById<QUpMap>(R.id.map).getVisibleRegion()
        val zoom = requireView().findViewById<QUpMap>(R.id.map).getZoomLevel()?.toFloat() ?: 15f
        presenter!!.loadPaxLocation(visibleRegion, zoom, manualRefresh)
    }

    /**
     * A String result is toasted; a Book opens that booking and finishes the host activity;
     * anything else, null included, is ignored.
     */
    private fun handleBooking(result: Any?) {
        activity?.let { act ->
            if (result is String) {
                UiUtils.showToastText(act, result, false)
            } else if (result is Book) {
                val currentBook = result
                startActivity(BooksActivity.newIntent(act, currentBook.bookId!!))
                act.finish()
            }
        }
    }

    @Subscribe
    fun onStatusChanged(event: StatusChangedEvent) {
        applyDriverStatus(presenter!!.getRatingCount())
    }

    /**
     * Going online first runs the deposit check, then the presenter is asked to change status.
     * Values 1 and 2 are applied as the new status, 3 to 5 are refusals, and any other value
     * leaves the switch where the driver put it with no message.
     */
    private fun setDriverActive(active: Boolean) {
        if (active) fetchDriverInfo()
        presenter!!.getCountLive(active).observe(viewLifecycleOwner) { value ->
            if (value == 1 || value == 2) {
                setDriverStatus(value)
            } else if (value == 3 || value == 4 || value == 5) {
                // Refused: the switch shows the stored status again, ready for the next try.
                setDriverStatus(presenter!!.getRatingCount())
                activity?.let {
                    val message = when (value) {
                        3 -> R.string.error_over_shift
                        4 -> R.string.error_book_off
                        5 -> R.string.license_plate_required
                        else -> return@let
                    }
                    UiUtils.showToastRes(it, message, false)
                }
            }
        }
    }

    /**
     * Clears switchUpdating after applying, so the driver's next toggle of the switch is handled
     * normally.
     */
    private fun setDriverStatus(value: Int) {
        applyDriverStatus(value)
        switchUpdating = false
    }

    /**
     * The response code decides the outcome: true marks the driver blocked and shows nothing;
     * false shows a non-cancelable dialog stating the deposit in the zone currency and offering
     * the credit wallet.
     */
    private fun showDepositDialog(result: DriverBalanceResponse?) {
        if (result == null) return
        depositBlocked = result.getCode()!!
        if (!depositBlocked) {
            var percentStr: String? = null
            // Takes the first deposit value whose currency matches the zone currency; with no
            // match percentStr stays null.
            for (validCurrency in result.getDriverDeposit()!!.valueByCurrencies!!) {
                if (result.zoneCurrencyISO!! == validCurrency.currencyISO) {
                    percentStr = CurrencyHelper.formatCurrency(result.zoneCurrencyISO!!, validCurrency.value)
                    break
                }
            }
            val view = layoutInflater.inflate(R.layout.dialog_confirm, null)
            val title = view.findViewById<TextView>(R.id.tv_content_mess)
            val btnYes = view.findViewById<Button>(R.id.btnYes)
            val btnNo = view.findViewById<Button>(R.id.btnNo)
            val builder = activity!!.getBuilder()
            builder.setView(view)
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false)
            btnYes.setText(R.string.check_balance)
            btnNo.setText(R.string.close)
            title.setText(getString(R.string.cash_run_out, percentStr))
            val dialog = builder.show()
            btnYes.onClick {
                dialog.cancel()
                // The wallet opens with a new CreditWalletBalance, not with data from this
                // response.
                val data = CreditWalletBalance()
                startActivity(CreditWalletActivity.createIntent(activity!!, data))
            }
            btnNo.onClick { dialog.cancel() }
        }
    }

    /**
     * Refreshes vehicle views, then shows the notice only while getDriverOnline is not true: with
     * car hailing enabled it shows the in-review HTML text, otherwise it invites the driver to
     * open the profile screen.
     */
    fun updateReviewState() {
        updateVehicleInfo()
        if (presenter!!.getDriverOnline() != true) {
            if (presenter!!.getCarHailingEnabled() == true) {
                requireView().findViewById<TextView>(R.id.tvUnderReview).setText(
                    HtmlCompat.fromHtml(getString(R.string.account_in_review), HtmlCompat.FROM_HTML_MODE_LEGACY)
                )
                // An empty click handler replaces the profile link an earlier call may have set.
                requireView().findViewById<TextView>(R.id.tvUnderReview).onClick { }
            } else {
                requireView().findViewById<TextView>(R.id.tvUnderReview).setText(R.string.tap_to_completed_profile)
                requireView().findViewById<TextView>(R.id.tvUnderReview).onClick {
                    startActivity(Intent(requireContext(), com.ralvalix.driver.ui.main.more.profile.ProfileActivity::class.java))
                }
            }
            requireView().findViewById<TextView>(R.id.tvUnderReview).makeVisible()
        } else {
            requireView().findViewById<TextView>(R.id.tvUnderReview).gone()
        }
    }

    override fun onDestroyView() {
        try {
            // Unregistering a receiver that is not registered throws, and that throwable is
            // swallowed here.
            activity?.unregisterReceiver(timeTickReceiver)
        } catch (e: Throwable) {
        }
        // Cooldown, earnings timer and queue poll are stopped so none of them reach views after
        // the view is gone; the heat timer is stopped in onPause instead.
        buttonCooldownTimer?.cancel()
        minuteTimer?.dispose()
        stopQueuePolling()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Heat polling pauses with the fragment and is restarted in onResume.
        stopHeatMapTimer()
    }

    override fun onResume() {
        super.onResume()
        // Before the map is ready, onMapReady starts the first location update itself.
        if (mapReady) {
            startActiveLocationUpdates()
        }
        // Runs on every resume; with heatMapsOn false the first tick stops the timer again.
        startHeatMapPolling()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onDestroyView.
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        activity?.registerReceiver(timeTickReceiver, filter)
    }

    /**
     * Wires the screen in order: heat-zone observer, bottom sheet, status, map start-up, buttons,
     * switch and queue listeners, then earnings, pending queue actions and the review notice.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emitted zone is drawn and the heat timer restarted, so every manual or timed fetch
        // resets the interval.
        presenter!!.getHeatZoneLive().observe(viewLifecycleOwner) { zone ->
            zone?.let {
                showHeatZone(it)
                startHeatMapPolling()
            }
        }

        val sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.rlBottomSheet))

        // A host intent carrying the isPaidCash extra arms the one-minute earnings refresh
        // straight away.
        if (activity?.getIntent()?.hasExtra("isPaidCash") == true) {
            scheduleMinuteTick()
        }

        // The sheet can only collapse or expand; the arrow rotates to 180 degrees while it is
        // expanded and back to 0 otherwise.
        sheetBehavior.isHideable = false
        sheetBehavior.addCallBack { state ->
            val expanded = state == BottomSheetBehavior.STATE_EXPANDED
            this.view?.findViewById<ImageView>(R.id.imgArrow)?.rotation(if (expanded) 180f else 0f)
        }

        // Status is applied before the listeners below are attached, so this first round of
        // setChecked calls reaches neither listener.
        applyDriverStatus(presenter!!.getRatingCount())

        // Map start-up is deferred through schedule; startLocationTracking creates the map after a
        // location request answers.
        schedule { startLocationTracking() }

        // Re-centre button: requests a fresh location and jumps camera and marker there.
        requireView().findViewById<FloatingActionButton>(R.id.btn_location).onClick {
            hasInitialLocation = true
            startActiveLocationUpdates()
        }

        // Car hailing starts only after the driver confirms; the location lookup and booking
        // follow in requestCarHailingLocation.
        requireView().findViewById<FloatingActionButton>(R.id.btn_car_hailing).onClick {
            activity?.let { act ->
                UiUtils.showConfirmYesOnly(act, R.string.confirm_cab_hailing) {
                    requestCarHailingLocation()
                }
            }
        }

        // The heat button exists only when the presenter enables heat maps; otherwise it is hidden
        // and gets no click handler.
        if (presenter!!.isHeatMapEnabled()) {
            requireView().findViewById<FloatingActionButton>(R.id.btn_heat_maps).makeVisible()
            requireView().findViewById<FloatingActionButton>(R.id.btn_heat_maps).onClick {
                // Taps are ignored until the map is ready; the button is disabled for the
                // two-second cooldown, so taps during that time are dropped.
                if (mapReady && isAdded()) {
                    requireView().findViewById<ImageButton>(R.id.btn_heat_maps).setEnabled(false)
                    startButtonCooldown()
                    // Turning off removes the overlay, swaps the icon and stops polling; turning
                    // on only requests points, and heatMapsOn becomes true when showHeatZone draws
                    // the result.
                    if (heatMapsOn) {
                        heatMapsOn = false
                        heatOverlay?.let { overlay ->
                            when (overlay) {
                                is TileOverlay -> overlay.remove()
                                is HeatOverlay -> overlay.remove()
                            }
                        }
                        requireView().findViewById<FloatingActionButton>(R.id.btn_heat_maps)
                            .setImageResource(R.drawable.ic_heat_maps_off)
                        stopHeatMapTimer()
                    } else {
                        // During an active trip an instruction sheet is shown alongside the fetch.
                        if (presenter!!.isTripActive()) {
                            showHeatMapsInstructionSheet()
                        }
                        fetchHeatMap(true)
                    }
                }
            }
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btn_heat_maps).gone()
        }

        // A change made while switchUpdating is set came from code, so the flag is cleared and the
        // change skipped. A driver change raises the flag; going offline under auto accept first
        // asks for confirmation, quoting the unavailable minutes from app settings or 5 when
        // settings give none.
        requireView().findViewById<SwitchCompat>(R.id.switchActive)
            .setOnCheckedChangeListener { _, isChecked ->
                if (switchUpdating) {
                    switchUpdating = false
                    return@setOnCheckedChangeListener
                }
                switchUpdating = true
                if (presenter!!.isAutoAccept() && !isChecked) {
                    val unavailable = presenter!!.getAppSettings()
                        ?.getTimeRules()?.getUnavailable() ?: 5
                    activity?.let { act ->
                        UiUtils.showConfirmTopBottomMessage(
                            act,
                            getString(R.string.inform_leave_queue_x, unavailable.toString()),
                            {
                                setDriverActive(isChecked)
                            },
                            {
                                // Cancel flips the switch back; the raised flag makes the listener
                                // skip that flip.
                                requireView().findViewById<SwitchCompat>(R.id.switchActive).setChecked(!isChecked)
                            }
                        )
                    }
                } else {
                    setDriverActive(isChecked)
                }
            }

        // Unchecking asks to confirm leaving and passes the leave result to resetQueue; checking
        // loads nearby queues to pick from. Cancelling the leave re-checks the box, which the
        // raised flag makes the listener skip.
        requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue)
            .setOnCheckedChangeListener { _, isChecked ->
                if (queueUpdating) {
                    queueUpdating = false
                    return@setOnCheckedChangeListener
                }
                queueUpdating = true
                if (!isChecked) {
                    activity?.let { act ->
                        UiUtils.showConfirmTopBottom(
                            act,
                            R.string.confirm_leave_queue,
                            {
                                presenter!!.leaveQueue().asLiveData().observe(viewLifecycleOwner) { value ->
                                    resetQueue(value)
                                }
                            },
                            {
                                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(!isChecked)
                            }
                        )
                    }
                } else {
                    loadNearbyQueues()
                }
            }

        // Vehicle click actions and earnings load only after both listeners are attached.
        updateVehicleViews()
        observeEarnings()

        // Replays queue work that arrived before the view existed.
        if (::queueAction.isInitialized) {
            if (queueAction.action == 1) {
                joinQueue(queueAction.model!!.queueId)
            }
            if (queueAction.action == 2) {
                confirmJoinQueue(queueAction.model!!)
            }
        }
        if (::pendingJoinResult.isInitialized) {
            handleQueueResult(pendingJoinResult)
        }
        if (::kickOutEvent.isInitialized) {
            resetQueue(1)
        }

        updateReviewState()
    }

    /**
     * Only value 1 resets: the panel hides, polling stops and the box is unticked under the guard,
     * and the box itself hides when the switch is off. queueUpdating is cleared first for any
     * value; null or other values change nothing else.
     */
    private fun resetQueue(value: Int?) {
        queueUpdating = false
        value?.let {
            if (it == 1) {
                requireView().findViewById<ConstraintLayout>(R.id.cst_queue).gone()
                stopQueuePolling()
                queueUpdating = true
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(false)
                queueUpdating = false
                if (!requireView().findViewById<SwitchCompat>(R.id.switchActive).isChecked()) {
                    requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).gone()
                }
            }
        }
    }

    /**
     * Turns the current location into a car-hailing booking handled by handleBooking; with no
     * location an error message shows instead.
     */
    private fun requestCarHailingLocation() {
        requestLocation { location ->
            if (!isAdded()) return@requestLocation
            location?.let {
                presenter?.getAddressToCarHailing(context!!, it)?.observe(viewLifecycleOwner) { result ->
                    handleBooking(result)
                }
            } ?: run {
                activity?.let { act ->
                    UiUtils.showMessageRes(act, R.string.error_car_hailing_no_gps)
                }
            }
        }
    }

    /**
     * Also an event-bus subscriber: asks the driver to confirm the named queue, then joins it by
     * id.
     */
    @Subscribe
    fun confirmJoinQueue(queue: EnterQueue) {
        activity?.let { act ->
            UiUtils.showConfirmMessage(
                act,
                getString(R.string.confirm_join_queue, queue.name)
            ) {
                joinQueue(queue.queueId)
            }
        }
    }

    /**
     * Needs a location and an attached fragment; otherwise nothing happens and the checkbox keeps
     * its state.
     */
    fun joinQueue(id: String) {
        requestLocation { location ->
            if (location != null && isAdded()) {
                presenter?.getQueueStatusLive(id, location)?.observe(viewLifecycleOwner) { data ->
                    handleQueueResult(data)
                }
            }
        }
    }

    /**
     * A forced join is handled as a success by setting return code 1 first, with a pinned toast
     * naming the queue when the event asks for one.
     */
    @Subscribe
    fun onJoinQueueResult(queue: ForceQueueEvent) {
        queue.setReturnCode(1)
        if (queue.isShowToast()) {
            activity?.let { act ->
                UiUtils.showPinnedToastText(
                    act,
                    getString(R.string.force_join_queue, queue.getQueueInfo()?.getName()),
                    true
                )
            }
        }
        handleQueueResult(queue)
    }

    /**
     * Clears the queue panel and stores queue status 0 in the presenter; the message shows only
     * when the event asks for it.
     */
    @Subscribe
    fun onKickedOut(event: KickOutEvent) {
        if (event.isShowToast()) {
            activity?.let { act ->
                UiUtils.showMessageRes(act, R.string.kick_out_queue)
            }
        }
        resetQueue(1)
        presenter!!.setQueueStatus(0)
    }

    /**
     * Status pushed from elsewhere is applied directly, with both guards held by
     * applyDriverStatus.
     */
    @Subscribe
    fun onDriverStatusEvent(operation: Operation) {
        applyDriverStatus(operation.status)
    }

    // turns a queue position into the block of positions of size [range] that contains it
    private fun formatQueuePosition(range: Int, position: String): String {
        // Only the number before the slash counts, e.g. 7 in "7/20"; range must be positive, since
        // 0 makes the division below throw.
        val first = position.split("/")[0].toInt()
        // Position 0 gives an empty string, so the message shows no block.
        if (first == 0) return ""
        val remainder = first / range
        val currentRow = if (range == 1) {
            first.toString()
        } else {
            val start: Int
            val count: Int
            // Range 5, position 7: remainder 1 and 7 % 5 = 2, so start 6 and end 2 * 5 = 10,
            // giving "6-10". Position 10 divides evenly, so remainder 2 steps back to start 6 and
            // end 10, the same block.
            if (first % range > 0) {
                start = remainder * range + 1
                count = remainder + 1
            } else {
                start = (remainder - 1) * range + 1
                count = remainder
            }
            String.format("%d-%d", start, count * range)
        }
        return currentRow
    }

    /**
     * Ignores a null event or one without queue info. Return code 1 ticks the box, shows the queue
     * name and position block, closes the picker and starts polling; any other code toasts a
     * failure and hides the panel. All box changes happen under queueUpdating, which is cleared at
     * the end.
     */
    fun handleQueueResult(tc: ForceQueueEvent?) {
        tc ?: return
        tc.getQueueInfo() ?: return
        if (tc.getReturnCode() == 1) {
            val queueInfo = tc.getQueueInfo()!!
            queueUpdating = true
            requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(true)
            requireView().findViewById<TextView>(R.id.tvPosition).setText(queueInfo.getName())
            requireView().findViewById<TextView>(R.id.tv_duration).setText(
                getString(
                    R.string.queue_position_detail,
                    formatQueuePosition(queueInfo.getRange()!!, tc.getPosition()!!)
                )
            )
            requireView().findViewById<ConstraintLayout>(R.id.cst_queue).makeVisible()
            queueDialog?.cancel()
            startQueuePolling()
        } else {
            activity?.let { act ->
                UiUtils.showToastRes(act, R.string.join_queue_fail, false)
            }
            queueUpdating = true
            requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(false)
            requireView().findViewById<ConstraintLayout>(R.id.cst_queue).gone()
        }
        queueUpdating = false
    }

    /**
     * Status 1 means online and any other value offline. Both guards are held for the whole method
     * so none of its setChecked calls reach the listeners.
     */
    fun applyDriverStatus(status: Int) {
        switchUpdating = true
        queueUpdating = true
        if (status == 1) {
            requireView().findViewById<SwitchCompat>(R.id.switchActive).setChecked(true)
            driverMarker?.setIcon(R.drawable.ic_driver)
            // Online, the queue box is offered only while location sharing is on.
            if (presenter!!.isLocationShared()) {
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).makeVisible()
            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).gone()
            }
        } else {
            requireView().findViewById<SwitchCompat>(R.id.switchActive).setChecked(false)
            // Offline, the box stays visible only under auto accept; otherwise it is unticked and
            // hidden.
            if (presenter!!.isAutoAccept()) {
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).makeVisible()
            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(false)
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).gone()
            }
            driverMarker?.setIcon(R.drawable.ic_driver_un)
        }
        // Auto accept overrides the branch above whatever the status: the panel shows, the box is
        // ticked and position polling runs.
        if (presenter!!.isAutoAccept()) {
            startQueuePolling()
            requireView().findViewById<ConstraintLayout>(R.id.cst_queue).makeVisible()
            requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(true)
        } else {
            stopQueuePolling()
        }
        // Car-hailing button visibility follows isOnlineOther on every status change.
        if (presenter!!.isOnlineOther()) {
            requireView().findViewById<FloatingActionButton>(R.id.btn_car_hailing).makeVisible()
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btn_car_hailing).gone()
        }
        switchUpdating = false
        queueUpdating = false
    }

    /**
     * Inflated with a null parent because the bottom sheet dialog supplies its own container.
     */
    @SuppressLint("InflateParams")
    private fun showHeatMapsInstructionSheet() {
        val view = layoutInflater.inflate(R.layout.heat_maps_instruction_view, null)
        val dialog: BottomSheetDialog = context!!.createDialog()
        dialog.setContentView(view)
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showQueueChoices(queues: ArrayList<Queue2>?) {
        activity?.let { act ->
            if (queues == null || queues.isEmpty()) {
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(false)
                UiUtils.showToastRes(act, R.string.no_queue, false)
                return
            }
            val builder = act.getBuilder()
            val view = layoutInflater.inflate(R.layout.queue_dialog, null)
            val btnCancel = view.findViewById<Button>(R.id.btnCancel)
            view.findViewById<RecyclerView>(R.id.rv_queue)?.apply {
                setLayoutManager(LinearLayoutManager(context))
                adapter = QueueAdapter(queues) { queue ->
                    joinQueue(queue._id)
                }
            }
            builder.setView(view)
            builder.setCancelable(false)
            queueDialog = builder.create()
            btnCancel.onClick {
                queueDialog?.cancel()
                requireView().findViewById<AppCompatCheckBox>(R.id.btn_queue).setChecked(false)
            }
            queueDialog?.show()
        }
    }

    /**
     * Refreshes vehicle info and the car-hailing button when car-hailing state changes.
     */
    @Subscribe
    fun onCarHailingEvent(event: CarHailingEvent) {
        updateVehicleInfo()
        if (presenter!!.isOnlineOther()) {
            requireView().findViewById<FloatingActionButton>(R.id.btn_car_hailing).makeVisible()
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btn_car_hailing).gone()
        }
    }

    /**
     * A cash payment arms the one-minute earnings refresh.
     */
    @Subscribe
    fun onPaidCash(event: PaidCashEvent) {
        scheduleMinuteTick()
    }

    /**
     * With no fleet settings, or settings whose hashCode is 0, and getDriverOnline not false, the
     * select-car prompt and no-car view show and the method stops. Otherwise type and plate are
     * shown, as empty text when vehicle is null.
     */
    fun updateVehicleInfo() {
        val vehicle = presenter!!.getFleetSettings()
        if (vehicle == null || vehicle.hashCode() == 0) {
            if (presenter!!.getDriverOnline() != false) {
                requireView().findViewById<TextView>(R.id.tvSelectCar).makeVisible()
                requireView().findViewById<TextView>(R.id.tvCardType).gone()
                requireView().findViewById<ConstraintLayout>(R.id.viewNoCar).makeVisible()
                requireView().findViewById<TextView>(R.id.tvLicenseNumber).gone()
                return
            }
        }
        requireView().findViewById<TextView>(R.id.tvCardType).makeVisible()
        requireView().findViewById<TextView>(R.id.tvLicenseNumber).makeVisible()
        requireView().findViewById<TextView>(R.id.tvCardType).setText(vehicle?.vehicleType)
        requireView().findViewById<TextView>(R.id.tvLicenseNumber).setText(vehicle?.plateNumber)
        requireView().findViewById<TextView>(R.id.tvSelectCar).gone()
        requireView().findViewById<View>(R.id.v5).gone()
        requireView().findViewById<ConstraintLayout>(R.id.viewNoCar).gone()
    }

    /**
     * Observes the earnings live data for the view's lifecycle; called at start, after trips, on
     * the midnight tick and a minute after cash payment.
     */
    private fun observeEarnings() {
        presenter?.getEarningsLive()?.observe(viewLifecycleOwner) { ec ->
            showEarnings(ec)
        }
    }

    /**
     * Null means no report: N/A shows with a detail icon whose tap explains that the report is
     * unavailable. Otherwise the icon is cleared and the figures filled in.
     */
    @SuppressLint("SetTextI18n")
    private fun showEarnings(ec: EarningResponse?) {
        if (ec == null) {
            requireView().findViewById<TextView>(R.id.tvTripsMoney).setText("N/A")
            requireView().findViewById<View>(R.id.pbTripMoney).gone()
            requireView().findViewById<TextView>(R.id.tvTripsMoney).makeVisible()
            requireView().findViewById<TextView>(R.id.tvTripsMoney)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_detail, 0)
            requireView().findViewById<TextView>(R.id.tvTripsMoney).onClick {
                activity?.let { act ->
                    UiUtils.showPinnedToastRes(act, R.string.report_not_available, false)
                }
            }
            return
        }
        requireView().findViewById<TextView>(R.id.tvTripsMoney)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tvTripsMoney).addOnClick()
        requireView().findViewById<View>(R.id.pbTripMoney).gone()
        requireView().findViewById<TextView>(R.id.tvTripsMoney).makeVisible()
        view?.findViewById<TextView>(R.id.tvTripsMoney)
            ?.setText(CurrencyHelper.formatCurrency(ec.currencyISO, ec.totalEarning))
        // Acceptance and cancellation values other than exactly 0 or 100 are rounded half up to
        // one decimal, e.g. 87.46 becomes 87.5%; 0 and 100 print as whole numbers, 0% and 100%.
        requireView().findViewById<TextView>(R.id.tvAcceptance).setText(
            (if (ec.acceptance != 100f && ec.acceptance != 0f) {
                CurrencyHelper.roundHalfUp(ec.acceptance.toDouble(), 1)
            } else {
                ec.acceptance.toInt().toString()
            }).toString() + '%'
        )
        // A rating of 0 or below shows as 5.0.
        requireView().findViewById<TextView>(R.id.tvRating).setText(
            CurrencyHelper.roundHalfUp(if (ec.rating > 0) ec.rating.toDouble() else 5.0, 1).toString()
        )
        requireView().findViewById<TextView>(R.id.tvCancellation).setText(
            (if (ec.cancellation != 100f && ec.cancellation != 0f) {
                CurrencyHelper.roundHalfUp(ec.cancellation.toDouble(), 1)
            } else {
                ec.cancellation.toInt().toString()
            }).toString() + '%'
        )
    }

    /**
     * When isBusy is true the vehicle fields open the licence plate screen and the description
     * shows; otherwise those fields are disabled and the select prompt is hidden.
     */
    fun updateVehicleViews() {
        if (presenter!!.isBusy()) {
            requireView().findViewById<TextView>(R.id.tvCardType).onClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }
            requireView().findViewById<TextView>(R.id.tvLicenseNumber).onClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }
            requireView().findViewById<TextView>(R.id.tvSelectCar).onClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }
            requireView().findViewById<TextView>(R.id.tvDescription).makeVisible()
        } else {
            requireView().findViewById<TextView>(R.id.tvDescription).gone()
            requireView().findViewById<TextView>(R.id.tvSelectCar).gone()
            requireView().findViewById<View>(R.id.v5).gone()
            requireView().findViewById<TextView>(R.id.tvCardType).setEnabled(false)
            requireView().findViewById<TextView>(R.id.tvLicenseNumber).setEnabled(false)
        }
    }

    /**
     * Lists queues near the current location as choices; with no location nothing shows and the
     * box stays ticked.
     */
    private fun loadNearbyQueues() {
        requestLocation { location ->
            if (location != null && isAdded()) {
                presenter!!.getRideLocationLive(location).observe(viewLifecycleOwner) { result ->
                    showQueueChoices(result)
                }
            }
        }
    }

    /**
     * Stops any running timer first so only one runs. The presenter interval is in seconds, 0
     * meaning 60; e.g. 30 gives a tick every 30,000 ms, the first after one full interval. Each
     * tick refetches while the heat map is on and otherwise stops the timer.
     */
    private fun startHeatMapPolling() {
        Log.d("HeatMapsinterval", "Resume")
        stopHeatMapTimer()
        val interval = presenter!!.getHeatMapInterval().let { if (it == 0) 60 else it }
        heatMapTimer = Observable.interval(
            (interval * 1000).toLong(), TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (heatMapsOn) {
                    fetchHeatMap(false)
                } else {
                    stopHeatMapTimer()
                }
            }, { })
    }

    private fun stopHeatMapTimer() {
        if (heatMapTimer != null && !heatMapTimer!!.isDisposed()) {
            heatMapTimer!!.dispose()
            Log.d("HeatMapsinterval", "Stopped")
        }
    }

    /**
     * Polling ends itself once auto accept is off, clearing the panel. Otherwise an Int result
     * goes to resetQueue, where only 1 clears the queue, and a String result is a position
     * formatted with the range from app settings.
     */
    private fun updateQueuePosition() {
        if (!presenter!!.isAutoAccept()) {
            resetQueue(1)
            stopQueuePolling()
            return
        }
        requestLocation { location: Location? ->
            if (location != null && isAdded()) {
                presenter?.getDestinationLive(location)?.observe(viewLifecycleOwner) { result: Any? ->
                    when (result) {
                        is Int -> {
                            resetQueue(result)
                        }
                        is String -> {
                            val settings = presenter?.getAppSettings()
                            settings?.let {
                                requireView().findViewById<TextView>(R.id.tv_duration).setText(
                                    getString(
                                        R.string.queue_position_detail,
                                        formatQueuePosition(it.getRange()!!, result)
                                    )
                                )
                                view?.findViewById<TextView>(R.id.tvPosition)?.setText(it.getName())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * First tick after 100 ms, then every 60 seconds; stopping first keeps a single poll running.
     */
    fun startQueuePolling() {
        stopQueuePolling()
        statsTimer = Observable.interval(100, 60000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateQueuePosition()
            }, { })
    }

    fun stopQueuePolling() {
        if (statsTimer != null && !statsTimer!!.isDisposed()) {
            statsTimer!!.dispose()
        }
    }

    /**
     * One location request per call: hides the re-centre button and, once the map is ready, jumps
     * camera and marker there.
     */
    fun startActiveLocationUpdates() {
        requestLocation { location ->
            if (location != null && isAdded()) {
                requireView().findViewById<FloatingActionButton>(R.id.btn_location).gone()
                val loc = LatLng(location.latitude, location.longitude)
                if (mapReady) {
                    moveToLocation(loc)
                }
            }
        }
    }

    /**
     * Re-enables the heat button after 2 seconds; ticks do nothing. The view is looked up at
     * finish time because it may be gone by then, and onDestroyView cancels the timer.
     */
    private fun startButtonCooldown() {
        buttonCooldownTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                this@HomeFragment.view?.findViewById<FloatingActionButton>(R.id.btn_heat_maps)?.setEnabled(true)
            }
        }.start()
    }

    /**
     * Creates the map once a location request answers, centred on that location or on none when it
     * is missing. onMapReady sets mapReady and starts following; each camera stop shows or hides
     * the re-centre button by the same 0.002 degree rule as onLocationChanged.
     */
    private fun startLocationTracking() {
        requestLocation { location ->
            val currentLatLng = if (location != null) {
                LatLng(location.latitude, location.longitude)
            } else {
                null
            }

            // Checked after the callback because the fragment may have detached while waiting for
            // the location.
            if (!isAdded) return@requestLocation

            requireView().findViewById<QUpMap>(R.id.map)
                .initMap(
                    childFragmentManager, presenter!!.isSurgeActive(), currentLatLng,
                    object : QUpMap.MapListener() {
                        override fun onMapReady() {
                            mapReady = true
                            startActiveLocationUpdates()
                        }

                        override fun onCameraStop() {
                            val currentMapLocation =
                                this@HomeFragment.view?.findViewById<QUpMap>(R.id.map)?.getCameraCenter()
                            if (currentMapLocation != null) {
                                // getPosition holds latitude at index 0 and longitude at index 1.
                                val driverPos = driverMarker?.getPosition()
                                if (driverPos != null) {
                                    if (abs(currentMapLocation.latitude - driverPos[0]) < 0.002 &&
                                        abs(currentMapLocation.longitude - driverPos[1]) < 0.002
                                    ) {
                                        requireView().findViewById<FloatingActionButton>(R.id.btn_location).gone()
                                    } else {
                                        requireView().findViewById<FloatingActionButton>(R.id.btn_location).makeVisible()
                                    }
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * Picks the icon from the stored status, 1 meaning online, and sets the switch to match.
     */
    fun createDriverMarker(loc: LatLng): MapMarker<Any> {
        val drawableRes = if (presenter!!.getRatingCount() == 1) {
            requireView().findViewById<SwitchCompat>(R.id.switchActive).setChecked(true)
            R.drawable.ic_driver
        } else {
            requireView().findViewById<SwitchCompat>(R.id.switchActive).setChecked(false)
            R.drawable.ic_driver_un
        }

        // Anchor 0.5 on both axes centres the icon on the coordinate.
        val focusFactor = 0.5f
        val marker = MapMarker.Builder<Any>().apply {
            setIcon(drawableRes)
            setAnchorU(focusFactor)
            setAnchorV(focusFactor)
            setLatitude(loc.latitude)
            setLongitude(loc.longitude)
        }.build()

        // The map object from addMarker is stored back on the marker; animateDriverMarker reads it
        // through getMarker.
        marker.setMarker(requireView().findViewById<QUpMap>(R.id.map).addMarker(marker))
        return marker
    }
}
