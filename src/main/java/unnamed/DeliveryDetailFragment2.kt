/*
 * Shows one delivery booking to a driver in two panels: an info panel with fare, payment tags,
 * pickup time and one row per stop, and a map panel with stop markers and a route, switched by the
 * navigate menu item and the back key. onViewCreated registers observers on the presenter's
 * results first, then either reloads the booking (push notification case) or binds the injected
 * one straight away. bindBookDetails fills the info panel and wires the accept or start button,
 * while initMapWithLocation sets up the map, whose ready callback draws the markers. Accepting and
 * starting a job both ask for a location, then call the presenter, whose answers come back through
 * acceptResult and startJobResult and are handled by handleBookResponse and handleStatusResponse.
 * Markers, drawn polylines, the last route and the distance to pickup are kept in fields so later
 * redraws and clicks can reuse or replace them.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.PolyUtil
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.tencent.tencentmap.mapsdk.maps.model.Polyline as TencentPolyline
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Uses the inherited presenter for all loading and job actions and the inherited bus for events;
 * the injected book must be present when the view is created, or onViewCreated stops right after
 * enabling the options menu.
 */
class DeliveryDetailFragment2 @Inject constructor() : AppFragment<DeliveryViewModel>() {

    /**
     * Replaced whenever bookInfo emits a non-null booking; many methods force-unwrap it, so they
     * rely on onViewCreated having passed its null check.
     */
    @JvmField
    @Inject
    var book: Book? = null

    /**
     * Assigned in onViewCreated by casting the sheet's behaviour to QUpBottomSheetBehavior, so the
     * layout's sheet must use that behaviour or the cast throws.
     */
    private var bottomSheet: QUpBottomSheetBehavior<*>? = null
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every visibility toggle goes through
     * a safe call.
     */
    private var navigateItem: MenuItem? = null
    /**
     * Set to true once the map reports ready, after which initMapWithLocation returns at once;
     * nothing in this class sets it back to false, so the map is set up once per fragment.
     */
    private var locating = false
    /**
     * Kept so that showDeliveryMarkers can remove the earlier marker before adding a new one.
     */
    private var pickupMarker: MapMarker<Any>? = null
    private var merchantMarker: MapMarker<Any>? = null
    /**
     * Replaced by a fresh list each time recipients are drawn; the old markers are removed from
     * the map first.
     */
    private var recipientMarkers: ArrayList<MapMarker<Any>>? = null
    /**
     * Last route from routeResult; showDeliveryMarkers draws it directly instead of asking the
     * presenter for a new route.
     */
    private var route: DirectionsResponse? = null
    /**
     * Filled from distanceResult after requestRouteFromLocation runs; the accept button compares
     * it with presenter.fare(). It stays 0.0 until a result arrives.
     */
    private var distance = 0.0
    /**
     * Typed as Any because addPolyline may hand back either map SDK's polyline; clearPolylines
     * sorts them by type.
     */
    private var polylines = ArrayList<Any>()

    override val layoutResId get() = R.layout.delivery_frag

    /**
     * Returning true consumes the back press; false lets the host handle it as usual.
     */
    override fun allowsBackNavigation(): Boolean {
        // collapse the expanded package sheet first, then leave the map panel
        if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        // The map is shown only after showMapPanel, so this step swaps back to the info panel
        // instead of leaving the screen.
        if (requireView().findViewById<QUpMap>(R.id.map).isShown) {
            showBookInfo()
            return true
        }
        return false
    }

    /**
     * With a minute count, e.g. 90, the count is formatted into the early-start message; a null
     * count falls back to the generic message. Long values are truncated by toInt.
     */
    private fun showStartTooEarlyError(minutes: Long?) {
        val message = minutes?.toInt()?.let {
            val context = requireContext()
            getString(R.string.error_not_allow_start_trip_early, DateFormatter.formatMinutes(it, context))
        } ?: getString(R.string.error_not_allow_start_trip)

        activity?.let {
            UiUtils.showMessageText(it, message)
        }
    }

    /**
     * Shows a short toast and then closes the host activity.
     */
    private fun finishWithError() {
        activity?.let {
            UiUtils.showToastRes(it, R.string.error_cancel_job, false)
        }
        activity?.finish()
    }

    /**
     * A null currency falls back to "USD"; a null menu id is passed through to the presenter
     * unchanged.
     */
    private fun loadMenuData(id: String?, currency: String?) {
        presenter!!.loadMenuItems(id, currency ?: "USD")
    }

    /**
     * Merchant rows pass index 0 here, the same as the first recipient.
     */
    private fun openPackageInfo(book: Book, recipientIndex: Int?) {
        val context = requireContext()
        startActivity(PackageInfoActivity.createIntent(context, book, recipientIndex))
    }

    /**
     * Maps the return code of an accept request; codes not listed do nothing. The "#id" text is
     * used in the messages for codes that name the booking.
     */
    private fun handleBookResponse(result: JobResponse) {
        val bookId = String.format("#%s", book?.bookId)
        when (result.returnCode) {
            // Reservation accepted: the booking is marked with update status 2, other listeners
            // are told through a BookUpdateEvent (onBookUpdate ignores status 2), a reminder is
            // scheduled, and the screen closes only after the message is dismissed.
            200 -> if (book!!.isReservation) {
                book!!.updateStatus = 2
                bus.post(BookUpdateEvent(book!!))
                NotificationHandler.scheduleReminder(requireActivity(), presenter!!.queueSize, book!!)
                activity?.let {
                    UiUtils.showMessageResWithListener(it, R.string.accept_order_ok) {
                        bus.post(FilterChangedEvent())
                        activity?.finish()
                    }
                }
            } else activity?.let {
                bus.post(BookListRefreshEvent())
                val id = book!!.bookId!!
                it.startActivity(BooksActivity.newIntent(it, id))
                it.finish()
            }

            // Codes 301 to 311 are refusals, each shown as a long toast; 302 and 303 include
            // result.limit, and 304 to 307, 309 and 310 include the "#id" text.
            301 -> activity?.let {
                UiUtils.showToastRes(it, R.string.error_order_overlap, true)
            }
            302 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_limit_job, result.limit), true)
            }
            303 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_limit_job_per_day, result.limit), true)
            }
            304 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_another_driver_accepted, bookId), true)
            }
            305 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_pax_canceled, bookId), true)
            }
            306 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_cc_canceled, bookId), true)
            }
            307 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_job_timeout, bookId), true)
            }
            308 -> activity?.let {
                UiUtils.showToastRes(it, R.string.market_error_balance, true)
            }
            309 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_wb_canceled, bookId), true)
            }
            310 -> activity?.let {
                UiUtils.showToastText(it, getString(R.string.error_timeout_canceled, bookId), true)
            }
            311 -> activity?.let {
                UiUtils.showToastRes(it, R.string.error_driver_is_book_off_2, true)
            }
        }
    }

    /**
     * Maps the return code of a start request: 1 opens the bookings screen, 2 and 3 show toasts, 6
     * shows the wait with the server's minute count, and 5 shows the generic too-early message.
     * Any other code, and a null result, closes the screen with the cancel error.
     */
    private fun handleStatusResponse(result: JobStartResponse?) {
        when (result?.returnCode) {
            1 -> activity?.let {
                bus.post(BookListRefreshEvent())
                val id = book!!.bookId!!
                it.startActivity(BooksActivity.newIntent(it, id))
                it.finish()
            }
            2 -> activity?.let {
                UiUtils.showToastRes(it, R.string.error_has_other_job, false)
            }
            3 -> activity?.let {
                UiUtils.showToastRes(it, R.string.error_driver_is_book_off_2, false)
            }
            6 -> {
                showStartTooEarlyError(result.minStartReservation)
            }
            5 -> {
                showStartTooEarlyError(null)
            }
            else -> finishWithError()
        }
    }

    /**
     * A null response leaves the current rows; otherwise the container is cleared and one row is
     * added for each item whose validData is true.
     */
    private fun showPackageItems(data: ItemListResponse?) {
        data?.let {
            requireView().findViewById<LinearLayout>(R.id.viewPackageInfo).removeAllViews()
            it.data?.let { items ->
                items.forEach { item ->
                    if (item.validData) {
                        val x = ModifierRowFactory.create(item, requireActivity())
                        requireView().findViewById<LinearLayout>(R.id.viewPackageInfo).addView(x.view)
                    }
                }
            }
        }
    }

    /**
     * The location may arrive as null, in which case the map is set up without a start position.
     */
    private fun initMapWithLocation() {
        if (locating) return

        requestLocation { location ->
            val position = location?.let {
                LatLng(it.latitude, it.longitude)
            }

            // The location callback can arrive after the fragment has been detached, when
            // requireView would throw, so it stops here.
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(R.id.map).initMap(
                    childFragmentManager,
                    presenter!!.isNavigating(),
                    position,
                    object : QUpMap.MapListener() {
                        override fun onMapReady() {
                            if (!isAdded) return
                            try {
                                // Marking the map as ready here turns later calls, such as the one
                                // after bookInfo emits, into no-ops.
                                setLocating(true)
                                requireView().findViewById<QUpMap>(R.id.map).setRotateGesturesEnabled(false)
                                requireView().findViewById<QUpMap>(R.id.map).enableMarkerInfoWindows()
                                showDeliveryMarkers(book!!)
                            } catch (e: Throwable) {
                                // failures while setting up the map are ignored
                            }
                        }
                    })
        }
    }

    /**
     * Appends one DeliveryStopView per stop to viewPersonalInfo: the pickup with 0 as the third
     * argument, each merchant with 1, and recipients with index + 2 (first recipient 2, second 3).
     * Every row gets the recipient count, and call controls only when the booking status is 2.
     */
    private fun addDeliveryViews(book: Book?) {
        if (book == null) return
        book.deliveryInfo?.let { delivery ->
            delivery.recipients?.let { recipients ->
                val size = recipients.size
                // The presenter's etaMinutes value is handed to every stop row as it stands.
                val formatAddress = presenter!!.etaMinutes
                val showCall = book.status == 2

                // pickup
                if (delivery.pickup?.address != null) {
                    val pickupView = DeliveryStopView(requireContext(), delivery.pickup, 0, formatAddress, size, showCall) {
                        // do nothing
                    }
                    requireView().findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(pickupView)
                }
                // merchants
                delivery.merchants?.forEach {
                    val merchantView = DeliveryStopView(requireContext(), it, 1, formatAddress, size, showCall) {
                        // Every merchant row opens package info at index 0; each recipient row
                        // opens its own index.
                        openPackageInfo(book, 0)
                    }
                    requireView().findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(merchantView)
                }
                // recipients
                delivery.recipients?.forEachIndexed { index, stop ->
                    val recipientView = DeliveryStopView(requireContext(), stop, index + 2, formatAddress, size, showCall) {
                        openPackageInfo(book, index)
                    }
                    requireView().findViewById<LinearLayout>(R.id.viewPersonalInfo).addView(recipientView)
                }
                // single recipients book then show items
                if (size > 1) {
                    // With several recipients the package list is hidden; with one, the menu
                    // detail is requested and comes back through menuDetail into showPackageItems.
                    requireView().findViewById<LinearLayout>(R.id.viewPackageInfo).gone()
                } else {
                    // Shop-for-you bookings take their items from the first merchant instead of
                    // the first recipient.
                    val recipient = if (delivery.isShopForYou) delivery.merchants?.get(0) else delivery.recipients?.get(0)
                    // load menu data
                    recipient?.menuData?.let {
                        presenter!!.loadMenuDetail(it, book.currencyISO.orEmpty(), 0)
                    }
                }
            }
        }
    }

    /**
     * Fills the info panel from the current book, then adds the stop rows and sets the main button
     * according to the booking status.
     */
    private fun bindBookDetails() {
        book?.let {
            updateTitle(it.deliveryInfo)
            // payment text
            it.paymentText.let { res ->
                if (res == 0) {
                    requireView().findViewById<TextView>(R.id.tvMethod).gone()
                } else {
                    requireView().findViewById<TextView>(R.id.tvMethod).setText(res)

                    if (it.isOfflinePayment()) {
                        requireView().findViewById<TextView>(R.id.tvMethod).background = UiUtils.getDrawables(requireActivity(), R.drawable.bg_tag_offline)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvMethod).background = UiUtils.getDrawables(requireActivity(), R.drawable.bg_tag_online)
                    }
                }
            }

            // amount
            if (it.isFounderFund()) {
                // Founder-fund bookings always show the fare; other bookings show the total
                // without promo while online and the fare otherwise. A missing amount shows as
                // 0.0.
                requireView().findViewById<TextView>(R.id.tvAmount).text = CurrencyHelper.formatCurrency(it.currencyISO, it.fare ?: 0.0)
            } else {
                val amount = if (presenter!!.isOnline()) it.totalWithoutPromo else it.fare
                requireView().findViewById<TextView>(R.id.tvAmount).text = CurrencyHelper.formatCurrency(it.currencyISO, amount
                        ?: 0.0)
            }

            // delivery mode
            if (it.deliveryInfo?.cashOnDelivery == true) {
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).makeVisible()
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).text = getString(R.string.cod)
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).background = UiUtils.getDrawables(requireActivity(), R.drawable.bg_tag_cod)
                requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).makeVisible()
                val totalAmount = it.deliveryInfo?.totalAmountCOD
                requireView().findViewById<TextView>(R.id.tvItemValue).text = totalAmount
                requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#CAEDC9"))

                val menuId = it.deliveryInfo?.recipients?.firstOrNull()?.menuData?.menuId
                // Cash on delivery reads its menu id from the first recipient, while cash on
                // pickup reads it from the first merchant.
                loadMenuData(menuId, it.currencyISO)
            }
            if (it.deliveryInfo?.cashOnPickUp == true) {
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).makeVisible()
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).text = getString(R.string.cop)
                requireView().findViewById<TextView>(R.id.tvDeliveryMode).background = UiUtils.getDrawables(requireActivity(), R.drawable.bg_tag_cop)

                requireView().findViewById<ConstraintLayout>(R.id.viewItemValue).makeVisible()
                val totalAmount = it.deliveryInfo?.totalAmountCOP
                requireView().findViewById<TextView>(R.id.tvItemValue).text = totalAmount
                requireView().findViewById<TextView>(R.id.tvItemValue).setTextColor(Color.parseColor("#5AC8FA"))

                val menuId = it.deliveryInfo?.merchants?.firstOrNull()?.menuData?.menuId
                loadMenuData(menuId, it.currencyISO)
            }

            // promo
            val hasPromo = !it.promoValue.isNullOrEmpty()
            if (hasPromo) {
                requireView().findViewById<TextView>(R.id.tvPromo).makeVisible()
                if (it.isFounderFund()) {
                    requireView().findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).makeVisible()
                    requireView().findViewById<TextView>(R.id.tvPromo).text = getString(R.string.founder_fund)
                    requireView().findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).addOnClick {
                        // The founder-fund link opens only when the driver status is non-empty.
                        if (!presenter!!.getDriverStatus().isNullOrEmpty()) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.mivitra.applecabs.driver.founder:"))
                            startActivity(intent)
                        }
                    }
                }
            } else {
                // invisible rather than gone, so the promo slot keeps its space in the layout.
                requireView().findViewById<TextView>(R.id.tvPromo).invisible()
            }

            // date time
            val nowCalendar = Calendar.getInstance()
            // Without a pickup time, delivery bookings read as today ASAP and others as now.
            if (it.pickUpTime.isNullOrEmpty()) {
                if (it.deliveryInfo != null) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.today_asap)
                } else {
                    requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.now)
                }
            } else {
                val bookCalendar = Calendar.getInstance()
                bookCalendar.timeInMillis = DateFormatter.parseDate(it.pickUpTime!!).time
                // The shown time is formatted in the pickup's timezone, while the day comparison
                // below uses the device calendar.
                val time = DateFormatter.formatTime(it.pickUpTime!!, it.pickup?.timezone, presenter!!.isOnTrip())
                val nowDate = nowCalendar.get(Calendar.DATE)
                val nowMonth = nowCalendar.get(Calendar.MONTH)
                val nowYear = nowCalendar.get(Calendar.YEAR)
                // Calendar is lenient, so adding a day rolls the month: on 31 January nowCalendar
                // becomes 1 February, and the tomorrow check below compares against February.
                nowCalendar.set(Calendar.DATE, nowDate + 1)
                val nextDate = nowCalendar.get(Calendar.DATE)
                // Today is matched by full date and tomorrow by day and month: if today is the 14th, a
                // pickup on the 15th of the same month reads as tomorrow. Any other date shows only the
                // formatted time.
                if (nowDate == bookCalendar.get(Calendar.DATE) && nowMonth == bookCalendar.get(Calendar.MONTH) && nowYear == bookCalendar.get(Calendar.YEAR)) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.pick_up_today, time)
                } else if ((nextDate == bookCalendar.get(Calendar.DATE)) && (nowCalendar.get(Calendar.MONTH) == bookCalendar.get(Calendar.MONTH))) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.pick_up_tomorrow, time)
                } else {
                    requireView().findViewById<TextView>(R.id.tvTime).text = time
                }
            }

            // delivery views
            addDeliveryViews(it)

            // Any status other than 2 makes the button accept the job, status 2 makes it start the
            // job, and a null status leaves the button as it is.
            it.status?.let { status ->
                if (status != 2) {
                    requireView().findViewById<AppCompatButton>(R.id.btn_accept).text = getString(R.string.accept)
                    requireView().findViewById<AppCompatButton>(R.id.btn_accept).addOnClick { _ ->
                        requestLocation { location ->
                            if (location != null && isAdded) {
                                // If the distance from the driver to pickup exceeds
                                // presenter.fare() (null counts as 0.0), a confirmation must be
                                // accepted before the order is sent. The outcome arrives through
                                // acceptResult.
                                if (distance > (presenter!!.fare() ?: 0.0)) {
                                    activity?.let { activity ->
                                        UiUtils.showConfirmYesOnly(activity, R.string.warning_accept_job_far) {
                                            presenter!!.acceptOrder(it, location)
                                        }
                                    }
                                } else {
                                    presenter!!.acceptOrder(it, location)
                                }
                            }
                        }
                    }
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.btn_accept).text = getString(R.string.start_job)
                    requireView().findViewById<AppCompatButton>(R.id.btn_accept).addOnClick {
                        confirmStartJob()
                    }
                }
            }
        }
    }

    /**
     * Receives BookUpdateEvent from the event bus and acts only on this booking: update status -2
     * or -1 shows the event's message and closes the screen when it is dismissed, and other
     * statuses are ignored.
     */
    @Subscribe
    fun onBookUpdate(event: BookUpdateEvent) {
        val info = event.book ?: return
        if (book?.bookId == info.bookId) {
            when (info.updateStatus) {
                -2, -1 -> activity?.let {
                    UiUtils.showMessageWithListener(it, info.msg) {
                        activity?.finish()
                    }
                }
            }
        }
    }

    /**
     * When the presenter reports the driver as not available, the selfie screen opens first, and a
     * successful result re-enters this method through onActivityResult.
     */
    private fun confirmStartJob() {
        book?.let {
            if (presenter!!.isNotAvailable()) {
                startActivityForResult(Intent(context, FaceMaskActivity::class.java), REQUEST_TAKE_SELFIE)
                return
            }

            // A missing or empty pickup time counts as now, so the difference is 0 and the plain
            // confirmation is shown.
            val rTime = it.pickUpTime?.takeIf { t -> t.isNotEmpty() }?.let { t -> DateFormatter.parseDate(t).time } ?: Date().time
            val bTime = Date().time
            var diff = rTime - bTime
            val message = if (diff > 0) {
                // Milliseconds become seconds before formatting, e.g. 90000 ms remaining becomes
                // 90.
                diff /= 1000
                getString(R.string.confirm_till_start_job, DateFormatter.formatRemaining(diff, 0, requireContext()))
            } else {
                getString(R.string.confirm_start_job)
            }
            activity?.let { activity ->
                UiUtils.showConfirmMessage(activity, message) {
                    // After confirmation a fresh location is requested; a null location or a
                    // detached fragment sends nothing, and the answer comes back through
                    // startJobResult.
                    requestLocation { location ->
                        location?.let {
                            if (isAdded) {
                                presenter!!.startJob(book, it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes each stored line from the map through its own SDK type; entries of any other type
     * are skipped.
     */
    private fun clearPolylines() {
        polylines.forEach {
            when (it) {
                is Polyline -> {
                    it.remove()
                }
                is TencentPolyline -> {
                    it.remove()
                }
            }
        }
    }

    fun setLocating(locating: Boolean) {
        this.locating = locating
    }

    /**
     * A null delivery info counts as a plain delivery booking.
     */
    private fun updateTitle(info: DeliveryTask?) {
        if (info != null && info.isShopForYou) {
            val title = getString(R.string.shop_for_you)
            setActivityTitle(title)
        } else {
            val title = getString(R.string.book_delivery)
            setActivityTitle(title)
        }
    }

    /**
     * Shows the info panel, hides the map, and restores the booking titles and the navigate item.
     */
    private fun showBookInfo() {
        requireView().findViewById<ConstraintLayout>(R.id.viewBookInfo).makeVisible()
        requireView().findViewById<QUpMap>(R.id.map).gone()
        updateTitle(book?.deliveryInfo)
        val bookId = String.format("#%s", book!!.bookId)
        setToolbarTitle(bookId)
        navigateItem?.setVisible(true)
    }

    private fun showMapPanel() {
        requireView().findViewById<ConstraintLayout>(R.id.viewBookInfo).gone()
        requireView().findViewById<QUpMap>(R.id.map).makeVisible()
        // The activity title on the map panel is copied from tvTime, so it shows whatever
        // bindBookDetails last wrote there.
        setActivityTitle(requireView().findViewById<TextView>(R.id.tvTime).text.toString())
        setToolbarTitle("")
        navigateItem?.setVisible(false)
    }

    /**
     * Only a successful selfie result retries the job start; a cancelled one does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_TAKE_SELFIE ->
                if (resultCode == Activity.RESULT_OK) {
                    confirmStartJob()
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_navigate, menu)
        navigateItem = menu.findItem(R.id.actionNavigate)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionNavigate -> {
                showMapPanel()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * setHasOptionsMenu runs before the null check, so the navigate item exists even when no
     * booking is bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        if (book == null) return

        // Bookings with status 3 or 15 are not shown here: the list is refreshed and the bookings
        // screen opens in place of this one.
        if (arrayOf(3, 15).contains(book?.status)) {
            activity!!.let {
                bus.post(BookListRefreshEvent())
                val id = book!!.bookId!!
                it.startActivity(BooksActivity.newIntent(it, id))
                it.finish()
            }
            return
        }

        // Observers are registered before any loading starts, so results from the calls below are
        // not missed.
        presenter!!.acceptResult.observe(this, Observer {
            handleBookResponse(it)
        })

        presenter!!.startJobResult.observe(this, Observer {
            handleStatusResponse(it)
        })

        // Caching the route lets showDeliveryMarkers redraw it without a new request.
        presenter!!.routeResult.observe(this, Observer {
            this.route = it
            drawRoute(it)
        })

        presenter!!.menuDetail.observe(this, Observer {
            it?.let {
                showPackageItems(it)
            }
        })

        presenter!!.distanceResult.observe(this, Observer {
            it?.let {
                distance = it.distance
            }
        })

        // Only a non-empty URL adds the click, which opens the link in a Custom Tab without a
        // title; a launch failure is swallowed.
        presenter!!.menuUrl.observe(this, Observer { url ->
            if (!url.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.imvDetailItemValue).addOnClick {
                    try {
                        val openUrl = CustomTabsIntent.Builder()
                        openUrl.setShowTitle(false)
                        openUrl.build().launchUrl(requireActivity(), Uri.parse(url))
                    } catch (e: Throwable) {
                        // the link is simply not opened when no browser can handle it
                    }
                }
            }
        })

        // A null booking closes the screen. Otherwise the booking is replaced and bound again; the
        // map setup is skipped once the map is ready.
        presenter!!.bookInfo.observe(this, Observer {
            if (it == null) {
                activity?.finish()
                return@Observer
            }
            book = it
            initMapWithLocation()
            bindBookDetails()
        })

        val bookId = String.format("#%s", book!!.bookId)
        setToolbarTitle(bookId)

        bottomSheet = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.frPackageInfoDetail)) as QUpBottomSheetBehavior<*>
        // The user cannot drag the sheet, so it changes state only through code.
        bottomSheet?.setDraggable(false)
        bottomSheet?.let {
            // The callback reads the behaviour's current state rather than its argument: expanded
            // shows the package-details title and hides navigate, while collapsed restores the
            // booking titles.
            UiUtils.addBottomSheetCallback(it) { state ->
                when (bottomSheet?.state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        navigateItem?.setVisible(false)
                        setActivityTitle(getString(R.string.package_details))
                        setToolbarTitle("")
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        navigateItem?.setVisible(true)
                        updateTitle(book?.deliveryInfo)
                        val bookId = String.format("#%s", book!!.bookId)
                        setToolbarTitle(bookId)
                    }
                }
            }
        }
        // reload the book when the screen was opened from a push notification
        if (activity?.intent?.getBooleanExtra("isFCM", false) == true || book?.isFCM == true) {
            // In this path the map and details wait for bookInfo, and the distance to pickup is
            // not requested here.
            presenter!!.loadBookInfo(book?.bookId)
        } else {
            initMapWithLocation()
            bindBookDetails()
            // Asks for the driver's distance to pickup, which the accept button needs.
            requestRouteFromLocation(book!!)
        }
    }

    /**
     * Adds markers for the pickup, every recipient and the first merchant, each replacing its
     * earlier marker, then draws the cached route or asks for one.
     */
    private fun showDeliveryMarkers(booking: Book) {
        booking.deliveryInfo?.let {
            val destinations = ArrayList<String>()
            val builder = LatLngBounds.Builder()
            requireView().findViewById<QUpMap>(R.id.map).setGestureEnable(true)
            // pick up
            var pickUpLatLng: LatLng?
            var pickUpString = ""
            if (it.pickup != null && !TextUtils.isEmpty(it.pickup?.address?.address)) {
                val geo = it.pickup?.address?.geo!!
                // geo is stored as [longitude, latitude], so index 1 becomes the latitude.
                pickUpLatLng = LatLng(geo[1], geo[0])
                pickUpString = it.pickup?.address?.latLngString ?: ""

                // remove marker if previous showed
                pickupMarker?.remove()
                // create new pick up marker
                pickupMarker = addMarker(createMarkerBitmap(R.drawable.ic_marker_primary), pickUpLatLng)

                pickUpLatLng.let { position ->
                    builder.include(position)
                }
            }

            // show recipients markers
            val recipients = it.recipients
            // Earlier recipient markers are removed even when the new list is empty.
            recipientMarkers?.forEach { marker ->
                marker.remove()
            }
            if (recipients != null && recipients.isNotEmpty()) {
                recipientMarkers = ArrayList()
                val totalRecipients = recipients.size
                recipients.forEachIndexed { index, stop ->
                    stop.address?.let { address ->
                        val position = address.latLng
                        destinations.add(address.latLngString)
                        // Numbered markers are used only with more than one recipient, starting at
                        // 1 for index 0.
                        val recipientMarker = if (totalRecipients > 1)
                            addMarker(createMarkerBitmap(R.drawable.ic_marker_red_number, index + 1), position)
                        else addMarker(createMarkerBitmap(R.drawable.ic_marker_red), position)
                        recipientMarkers?.add(recipientMarker)
                        builder.include(position)
                    }

                }
            }
            val merchant = if (it.merchants != null && it.merchants!!.isNotEmpty()) it.merchants!![0] else null
            // merchant
            merchant?.let { stop ->
                if (!TextUtils.isEmpty(stop.address?.address)) {
                    val geo = stop.address?.geo!!
                    val position = LatLng(geo[1], geo[0])
                    // The merchant is added to the destinations after all recipients.
                    destinations.add(stop.address?.latLngString ?: "")

                    // remove marker if previous showed
                    merchantMarker?.remove()
                    merchantMarker = addMarker(createMarkerBitmap(R.drawable.ic_marker_merchant), position)

                    position.let { marker ->
                        builder.include(position)
                    }
                }
            }
            // show route on map
            this.route?.let { result ->
                drawRoute(result)
            } ?: presenter!!.displayRoute(requireContext(), pickUpString, destinations.toTypedArray())
        }
    }

    /**
     * Sends the driver's current position and the pickup position to the presenter for a distance
     * check; the answer lands in distance through distanceResult. Without a pickup address an
     * empty destination array is sent.
     */
    private fun requestRouteFromLocation(booking: Book) {
        booking.deliveryInfo?.let { info ->
            requestLocation { location ->
                if (location != null && isAdded) {
                    // check the distance from the driver's current location to the pick up location
                    val myLatLng = location.latitude.toString() + ',' + location.longitude
                    val destinations = ArrayList<String>()
                    val pickup = info.pickup
                    if (pickup != null && !TextUtils.isEmpty(pickup.address?.address)) {
                        val pickUpString = pickup.address?.latLngString ?: ""
                        destinations.add(pickUpString)
                    }
                    presenter?.checkDistanceToPickUp(requireContext(), myLatLng, destinations.toTypedArray())
                }
            }
        }
    }

    /**
     * Builds the marker from the icon and position, adds it to the map, and stores the map's
     * handle on it so later calls can reach it.
     */
    private fun addMarker(bitmap: Bitmap, position: LatLng): MapMarker<Any> {
        val marker = MapMarker.Builder<Any>().apply {
            setIcon(bitmap)
            setLatitude(position.latitude)
            setLongitude(position.longitude)
        }.build()
        marker.setMarker(requireView().findViewById<QUpMap>(R.id.map).addMarker(marker))
        return marker
    }

    private fun createMarkerBitmap(resId: Int, number: Int? = null): Bitmap {
        // The optional number is handed to the helper to draw on the icon; a null bitmap from the
        // helper throws here.
        return UiUtils.getBitmapFromVectorDrawable(requireContext(), resId, number)!!
    }

    /**
     * Null directions leave the map untouched; otherwise earlier lines are removed before the
     * encoded overview polyline is decoded into points and added.
     */
    private fun drawRoute(directions: DirectionsResponse?) {
        directions ?: return
        clearPolylines()

        val decoded = PolyUtil.decode(directions.overview_polyline!!)
        val poly = ArrayList<LatLng>(decoded)
        val poptions = PolylineOptions().addAll(poly)
        requireView().findViewById<QUpMap>(R.id.map).addPolyline(poptions)?.let {
            polylines.add(it)
        }

        // fit the camera to the route only when its bounds span more than 200 meters
        directions.bounds?.let { bounds ->
            val northEast = bounds.northeast
            val southWest = bounds.southwest
            val result = FloatArray(1)

            // distanceBetween writes the diagonal of the bounds in metres into result[0]; a 150 m
            // diagonal leaves the camera unchanged.
            Location.distanceBetween(northEast.latitude, northEast.longitude, southWest.latitude, southWest.longitude, result)
            if (result[0] > 200) {
                requireView().findViewById<QUpMap>(R.id.map).fitBounds(bounds)
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Identifies the selfie screen result in onActivityResult.
         */
        private const val REQUEST_TAKE_SELFIE = 105
    }
}
