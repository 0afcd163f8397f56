/*
 * Runs the screen that creates a preferred trip on the selected route. Once the route detail
 * arrives it fills in the seat counter, zone names, distance and price, then builds a one-row
 * calendar of dates starting today. Picking a date resets the time choice. Tapping the time label
 * builds fixed-length slots between the route's start and end times and offers them in a number
 * picker. The create button turns on only when there are seats, a date and a time; clicking it
 * sends the chosen slot, seats, route id, route number and date to the presenter. The calendar
 * callbacks, the picker dialog and onActivityResult all read and change the shared selection
 * fields.
 */
package unnamed

import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarAdapter
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarChangesObserver
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarSelectionManager
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarViewManager
import com.mivitra.lib.ui.single_row_calendar.calendar.SingleRowCalendar
import com.mivitra.lib.ui.single_row_calendar.utils.CalendarDateUtils
import kotlinx.android.synthetic.main.preferred_create_route_frag.*
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * The presenter is dereferenced with !! in every callback, so it must be set before the view is
 * created.
 */
class CreateRouteFragment @Inject constructor() : AppFragment<PreferredViewModel>() {

    /**
     * This one Calendar is shared: setupCalendar resets it to now, and collectDates then moves it
     * forward a day per extra date. After setup it therefore holds the last date of the strip, not
     * today.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Null while no calendar item is selected; the time label ignores taps until it is set.
     */
    private var selectedDate: Date? = null
    /**
     * Index in the date strip, which equals days from today; 0 is today.
     */
    private var selectedDatePosition = 0
    /**
     * Index into both timeRanges and the picker's labels; it is reset to 0 whenever a new date is
     * selected.
     */
    private var selectedTimeIndex = 0
    private var selectedTime: String? = null
    /**
     * Set when today's route end time has already passed and the selection was moved to tomorrow.
     */
    private var defaultToTomorrow = false
    /**
     * Start and end pairs kept in the same order as the picker labels, so one index serves both.
     */
    private val timeRanges = ArrayList<Pair<Date, Date>>()

    override val layoutResId: Int
        get() = R.layout.preferred_create_route_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // This progress indicator is dismissed at the end of setupCalendar, or right away when no
        // route is selected.
        activity?.let { UiUtils.showProgress(it) }
        setActivityTitle(getString(R.string.create_route))

        val route = presenter!!.getSelectedRoute()
        // With no selected route, the progress indicator is closed and no observers are
        // registered.
        if (route == null) {
            dismissDialog()
            return
        }

        presenter!!.getRouteDetail(route)
        // A null route detail is ignored, so the calendar and seat controls are never built for
        // it.
        presenter!!.routeDetail.observe(viewLifecycleOwner, Observer { routeInfo ->
            if (routeInfo != null) applyRouteInfo(routeInfo)
        })
        presenter!!.createTripResult.observe(viewLifecycleOwner, Observer<AdResponse> {
            processResponse(it)
        })
        presenter!!.errorResult.observe(viewLifecycleOwner, Observer<String> {
            showErrorByCode(it)
        })

        // The time picker opens only after a date is selected, because the slots for today differ
        // from the slots for later days.
        tvSelectTime.addOnClick {
            if (selectedDate != null) {
                showTimePicker()
            }
        }
        btnCreate.addOnClick {
            // When the result is null the click does nothing. The method reads timeRanges at
            // selectedTimeIndex.
            val selectedTimeRange = formatSelectedTimeRange() ?: return@addOnClick
            // The seat count is read back from the displayed text, which displaySeatNumber keeps
            // as a whole number.
            val seatNumber = readSeatNumber()
            // Falls back to the current date when no date is selected.
            val formattedDate = DateFormatter.formatApiDate(selectedDate ?: Date())
            presenter!!.callApiCreatePreferredTrip(
                    selectedTimeRange,
                    seatNumber,
                    route._id.orEmpty(),
                    route.routeNumber ?: 0,
                    formattedDate
            )
        }
    }

    // ── Route detail: seats, zones and route data, then calendar ──
    private fun applyRouteInfo(routeInfo: RouteDetail) {
        setupSeatControls()

        val pickupZone = if (routeInfo.routeNumber == 1) {
            routeInfo.firstLocation
        } else {
            routeInfo.secondLocation
        }
        val dropoffZone = if (routeInfo.routeNumber == 1) {
            routeInfo.secondLocation
        } else {
            routeInfo.firstLocation
        }

        // The month and year labels open CalendarActivity with request code 1, which
        // onActivityResult handles.
        tvMonth.addOnClick { selectedDate?.let { startActivityForResult(CalendarActivity.createIntent(requireActivity(), null, it), 1) } }
        tvYear.addOnClick { selectedDate?.let { startActivityForResult(CalendarActivity.createIntent(requireActivity(), null, it), 1) } }
        tvZoneName1.text = pickupZone?.name
        tvZoneName2.text = dropoffZone?.name
        showRouteDetails(if (routeInfo.routeNumber == 1) routeInfo.routeOneSetting else routeInfo.routeTwoSetting)
        // Order matters: the calendar must exist with today selected before checkDefaultToTomorrow
        // can move the selection to position 1.
        setupCalendar()
        checkDefaultToTomorrow()
    }

    // ── Calendar ──
    private fun setupCalendar() {
        // Resets the shared calendar to now so that the date list starts today.
        calendar.time = Date()

        val currentMonth = calendar[Calendar.MONTH]
        val currentDate = calendar[Calendar.DATE]

        val calendarViewManager = CalendarItemBinder()
        val calendarChangesObserver: CalendarChangesObserver = object : CalendarChangesObserver {
            override fun onSelectionChanged(isSelect: Boolean, position: Int, date: Date) {
                // Deselecting clears the date, the slots and the chosen time, turns the create
                // button off, and restores the time label's unselected look.
                if (!isSelect) {
                    selectedDate = null
                    timeRanges.clear()
                    selectedTime = null
                    updateCreateButton()
                    tvSelectTime.apply {
                        isEnabled = true
                        text = getString(R.string.select_time)
                        setTextColor(UiUtils.getColors(requireActivity(), R.color.text_blue))
                        setTypeface(null, Typeface.NORMAL)
                        background = UiUtils.getDrawables(context, R.drawable.border_grey)
                    }
                } else {
                    selectedDate = date
                    // A new date turns the create button off until a time is picked again.
                    btnCreate.isEnabled = false
                    tvMonth.text = CalendarDateUtils.getMonthName(date)
                    tvYear.text = CalendarDateUtils.getYear(date)
                    selectedDatePosition = position
                    selectedTimeIndex = 0
                    // When today was skipped because its route end time has passed and the user
                    // selects today again, the time label is hidden and a prompt to choose another
                    // date is shown.
                    if (defaultToTomorrow && selectedDatePosition == 0) {
                        tvSelectTime.invisible()
                        tvSelectAnotherDate.makeVisible()
                    } else {
                        tvSelectAnotherDate.gone()
                        tvSelectTime.makeVisible()
                        tvSelectTime.apply {
                            isEnabled = true
                            text = getString(R.string.select_time)
                            setTextColor(UiUtils.getColors(requireActivity(), R.color.text_blue))
                            setTypeface(null, Typeface.NORMAL)
                            background = UiUtils.getDrawables(context, R.drawable.border_grey)
                        }
                    }
                    super.onSelectionChanged(isSelect, position, date)
                }
            }

            override fun onWeekMonthYearChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {
                super.onWeekMonthYearChanged(weekNumber, monthNumber, monthName, year, date)
                tvMonth.text = CalendarDateUtils.getMonthName(date)
                tvYear.text = CalendarDateUtils.getYear(date)
            }

            override fun onCalendarScrolled(dx: Int, dy: Int) {
                super.onCalendarScrolled(dx, dy)
            }

            override fun onCalendarRefreshed() {
                super.onCalendarRefreshed()
            }
        }

        val calendarSelectionManager: CalendarSelectionManager = CalendarDateSelector()

        val singleRowCalendar = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2)
        singleRowCalendar.setViewSize(calendar_date_2.width)
        singleRowCalendar.setCalendarViewManager(calendarViewManager)
        singleRowCalendar.setCalendarChangesObserver(calendarChangesObserver)
        singleRowCalendar.setCalendarSelectionManager(calendarSelectionManager)
        singleRowCalendar.setDates(getCalendarDates())
        singleRowCalendar.initialize()
        // Selects position 0, which is today.
        singleRowCalendar.setItemsSelected(listOf(0), true)
        selectedDatePosition = 0
        // Closes the progress indicator opened in onViewCreated.
        dismissDialog()
    }

    private fun getCalendarDates(): List<Date> {
        val today = calendar[Calendar.MONTH]
        val currentDate = calendar[Calendar.DATE]
        val dates = ArrayList<Date>()
        collectDates(dates)
        return dates
    }

    /**
     * Adds the calendar's current date, then one more date per day for getLastUpdated().toInt()
     * days. For example, 30 gives 31 dates, from today through today plus 30. Because each step is
     * one day, a list position equals its day offset, which onActivityResult relies on.
     */
    private fun collectDates(dates: MutableList<Date>): List<Date> {
        dates.add(calendar.time)
        for (i in 0 until presenter!!.getLastUpdated().toInt()) {
            calendar.add(Calendar.DATE, 1)
            dates.add(calendar.time)
        }
        return dates
    }

    // ── Seat picker ──
    private fun setupSeatControls() {
        // The starting count from getLdmVersionCode is also the upper bound in displaySeatNumber.
        // Both lambdas capture the same local variable, so the minus and plus buttons change one
        // counter.
        var seats = presenter!!.getLdmVersionCode()
        val decrement = { seats -= 1.0; displaySeatNumber(seats) }
        val increment = { seats += 1.0; displaySeatNumber(seats) }
        tvMinus.setOnClickListener { decrement() }
        tvAdd.setOnClickListener { increment() }
        tvSeatNumber.text = seats.toInt().toString()
        displaySeatNumber(seats)
    }

    private fun readSeatNumber(): Int = tvSeatNumber.text.toString().toInt()

    /**
     * Shows the value cut to a whole number and sets which buttons are enabled. The maximum is
     * checked first. With a maximum of 4, a value of 4 enables only minus, 0 enables only plus,
     * and 2 enables both. The create button is refreshed because it needs more than 0 seats.
     */
    private fun displaySeatNumber(value: Double) {
        tvSeatNumber.text = value.toInt().toString()
        when {
            value >= presenter!!.getLdmVersionCode() -> {
                tvMinus.isEnabled = true
                tvAdd.isEnabled = false
            }
            value <= 0 -> {
                tvMinus.isEnabled = false
                tvAdd.isEnabled = true
            }
            else -> {
                tvAdd.isEnabled = true
                tvMinus.isEnabled = true
            }
        }
        updateCreateButton()
    }

    private fun showRouteDetails(routeSetting: TravelRoute?) {
        if (routeSetting != null) {
            // Distance is labelled in miles only on an exact, case-sensitive match of "mi"; any
            // other value is labelled in km. Price comes from the first pricePerSeat entry.
            if ("mi".equals(presenter!!.getCurrency(), ignoreCase = false)) {
                tvDistance.text = String.format("%s %s", CurrencyHelper.formatDecimal(routeSetting.distance!!), getString(R.string.mi))
            } else {
                tvDistance.text = String.format("%s %s", CurrencyHelper.formatDecimal(routeSetting.distance!!), getString(R.string.km))
            }
            tvPrice.text = CurrencyHelper.formatCurrency(routeSetting.pricePerSeat!![0].currencyISO, routeSetting.pricePerSeat!![0].value)
        }
    }

    private fun checkDefaultToTomorrow() {
        // Runs only while today is selected. If the current time is past the route end time from
        // getPair().second, taken as today's time, the selection moves from today to tomorrow and
        // the flag is set.
        if (selectedDatePosition == 0) {
            val cutoffTime = DateFormatter.startOfDay(DateFormatter.clearTime(Date()))
            val routeTime = parseTime(presenter!!.getPair().second ?: "00:00")
            if (cutoffTime > routeTime) {
                calendar_date_2.deselect(0)
                calendar_date_2.setItemsSelected(listOf(1), true)
                defaultToTomorrow = true
            }
        }
    }

    // ── Time picker ──
    private fun updateCreateButton() {
        // The button is enabled and tinted colorPrimary only when there are more than 0 seats, a
        // date and a time; otherwise it is disabled and tinted bgButtonMore.
        if (readSeatNumber() > 0 && selectedDate != null && selectedTime != null) {
            btnCreate.isEnabled = true
            val checkedColorList = ContextCompat.getColorStateList(requireContext(), R.color.colorPrimary)
            ViewCompat.setBackgroundTintList(
                    requireView().findViewById<Button>(R.id.btnCreate),
                    checkedColorList
            )
        } else {
            btnCreate.isEnabled = false
            val uncheckedColorList = ContextCompat.getColorStateList(requireContext(), R.color.bgButtonMore)
            ViewCompat.setBackgroundTintList(
                    requireView().findViewById<Button>(R.id.btnCreate),
                    uncheckedColorList
            )
        }
    }

    private fun buildTimeRangeLabels(): ArrayList<String>? {
        // This flag is passed to formatTime as the clock-format choice for the labels.
        val hours24 = presenter!!.isLoggedIn()
        val labels = ArrayList<String>()
        // The slot length in minutes comes from getFare. When it is null, the method returns null
        // and no picker is shown.
        val duration = presenter!!.getFare() ?: return null
        // Cleared here so that it is refilled in step with labels and the indexes still match.
        timeRanges.clear()
        val now = DateFormatter.startOfDay(DateFormatter.clearTime(Date()))

        var slotStart = parseTime(presenter!!.getPair().first ?: "00:00")
        val routeEnd = parseTime(presenter!!.getPair().second ?: "00:00")
        var slotEnd = addMinutes(slotStart, duration.toInt())

        // Slots are laid end to end from the route start time. Example: start 08:00, end 10:00,
        // length 30 gives 08:00-08:30, 08:30-09:00, 09:00-09:30 and 09:30-10:00. The next end,
        // 10:30, is past 10:00, so the loop returns. The first slot is always built, even if it
        // ends after the route end.
        while (true) {
            val startText = DateFormatter.formatTime(slotStart, hours24, null)
            val endText = DateFormatter.formatTime(slotEnd, hours24, null)
            val rangeLabel = String.format("%s - %s", startText, endText)

            // Today only offers slots that have not ended yet
            if (selectedDatePosition == 0) {
                // The test is strict, so a slot ending exactly now is dropped.
                if (slotEnd > now) {
                    labels.add(rangeLabel)
                    timeRanges.add(Pair(slotStart, slotEnd))
                }
            } else {
                labels.add(rangeLabel)
                timeRanges.add(Pair(slotStart, slotEnd))
            }

            val nextEnd = addMinutes(slotEnd, duration.toInt())
            if (nextEnd > routeEnd) {
                return labels
            }
            slotStart = slotEnd
            slotEnd = nextEnd
        }
    }

    /**
     * Only the end Date of the selected slot is used; it goes through clearTime and then
     * formatDateLabel.
     */
    private fun formatSelectedTimeRange(): String? {
        val range = timeRanges[selectedTimeIndex]
        return DateFormatter.formatDateLabel(DateFormatter.clearTime(range.second), true)
    }

    @SuppressLint("InflateParams")
    private fun showTimePicker() {
        // Returns without a dialog when no slot length is set or no slots remain, for example when
        // all of today's slots have ended.
        val timeRangeStrings = buildTimeRangeLabels()?.takeIf { it.isNotEmpty() } ?: return
        // This local array of label strings shadows the timeRanges field of Date pairs.
        val timeRanges = timeRangeStrings.toTypedArray()

        val dialogView = layoutInflater.inflate(R.layout.picker_time_range_dialog, null)
        val dialog = UiUtils.createDialog(requireContext())
        // The dialog can't be cancelled from outside; the close icon, Done and Cancel are the only
        // ways to close it.
        dialog.setCancelable(false)

        val btnDone = dialogView.findViewById<Button>(R.id.btnSetTime)
        val btnClose = dialogView.findViewById<Button>(R.id.btnCancel)
        val picker = dialogView.findViewById<NumberPicker>(R.id.pkTimeRange)
        val close = dialogView.findViewById<View>(R.id.imv_close)

        close.addOnClick { dialog.cancel() }

        // The picker covers indexes 0 to size minus 1, matching the labels. Wrapping is off, and
        // the previous index is restored.
        picker.maxValue = timeRanges.size - 1
        picker.minValue = 0
        picker.displayedValues = timeRanges
        picker.wrapSelectorWheel = false
        picker.value = selectedTimeIndex

        btnDone.addOnClick {
            // The label and its index are saved together, so the create click can find the
            // matching Date pair in the field timeRanges.
            selectedTime = timeRanges[picker.value]
            tvSelectTime.apply {
                text = selectedTime
                setTextColor(UiUtils.getColors(requireActivity(), R.color.white))
                setTypeface(null, Typeface.BOLD)
                background = UiUtils.getDrawables(context, R.drawable.bg_blue_5)
            }
            selectedTimeIndex = picker.value
            updateCreateButton()
            dialog.cancel()
        }
        btnClose.addOnClick { dialog.cancel() }
        dialog.setContentView(dialogView)
        dialog.show()
    }

    // ── Results & error codes ──
    private fun processResponse(response: AdResponse) {
        // NotEnoughBalanceForAll shows a message; once it is acknowledged, it shows the success
        // toast and closes the activity. Success does the same without the message. Other codes
        // cause no change on screen here.
        when (response.code) {
            "NotEnoughBalanceForAll" -> UiUtils.showMessageWithListener(requireActivity(), getString(R.string.not_enough_balance_for_all)) {
                UiUtils.showPinnedToastText(requireActivity(), getString(R.string.offer_success), false)
                requireActivity().finish()
            }
            "Success" -> {
                UiUtils.showPinnedToastText(requireActivity(), getString(R.string.offer_success), false)
                requireActivity().finish()
            }
        }
        // Whatever the code, a returned trip is posted on the bus, followed by a TripSavedEvent.
        if (response.trip != null) {
            bus.post(response.trip!!)
            bus.post(TripSavedEvent())
        }
    }

    private fun showErrorByCode(code: String?) {
        // Null, empty and unlisted codes show nothing. The invalid-time and invalid-date codes
        // share one message.
        if (code.isNullOrEmpty()) return
        when (code) {
            "OverLapTrip" -> UiUtils.showToastText(requireActivity(), getString(R.string.over_lap_trip), false)
            "RouteNotFound" -> UiUtils.showToastText(requireActivity(), getString(R.string.route_not_found), false)
            "DepartureTimeInvalid" -> UiUtils.showToastText(requireActivity(), getString(R.string.departure_date_time_invalid), false)
            "DepartureDateInvalid" -> UiUtils.showToastText(requireActivity(), getString(R.string.departure_date_time_invalid), false)
            "NotEnoughBalanceForRequiredSeats" -> UiUtils.showToastText(requireActivity(), getString(R.string.not_enough_balance_for_required_seats), false)
            "LimitWholeTime" -> UiUtils.showToastText(requireActivity(), getString(R.string.limit_whole_time), false)
            "LimitPerDay" -> UiUtils.showToastText(requireActivity(), getString(R.string.limit_per_day), false)
            "CarTypeInvalid" -> UiUtils.showToastText(requireActivity(), getString(R.string.car_type_invalid), false)
        }
    }

    // ── Helpers ──
    private fun parseTime(time: String): Date {
        // Expects "hours:minutes" text and sets those fields on today's date before the
        // DateFormatter calls. For example, "07:45" gives today at 07:45.
        val parts = time.split(":")
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = parts[0].toInt()
        cal[Calendar.MINUTE] = parts[1].toInt()
        return DateFormatter.startOfDay(DateFormatter.clearTime(cal.time))
    }

    /**
     * Calendar.add carries into the next day, so 23:30 plus 45 minutes gives 00:15 tomorrow.
     */
    private fun addMinutes(time: Date, minutes: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = time
        cal.add(Calendar.MINUTE, minutes)
        return cal.time
    }

    // ── Calendar date picker result ──
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 1 with RESULT_OK and non-null data; the "selectedDate" extra
        // is cast to Date.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                val date = data.getSerializableExtra("selectedDate") as Date
                val c = Calendar.getInstance()
                c.time = date
                val dayOfYear = c[Calendar.DAY_OF_YEAR]
                val today = Calendar.getInstance()
                val compareDayOfYear = today[Calendar.DAY_OF_YEAR]
                // Strip positions count days from today, so the day-of-year difference is the
                // position. For example, day 103 picked on day 100 gives position 3. A day in the
                // next year adds the length of the current year.
                val daysDiff = dayOfYear - compareDayOfYear +
                        (c[Calendar.YEAR] - today[Calendar.YEAR]) * today.getActualMaximum(Calendar.DAY_OF_YEAR)
                // Moves the selection from the old position to the computed one and scrolls to it.
                // selectedDatePosition is updated so that the next pick deselects the right item.
                calendar_date_2.deselect(selectedDatePosition)
                calendar_date_2.setItemsSelected(listOf(daysDiff), true)
                calendar_date_2.scrollToPosition(daysDiff)
                selectedDatePosition = daysDiff
            }
        }
    }

    // ── Nested classes ──
    class CalendarItemBinder : CalendarViewManager {
        /**
         * Selected items use their own layout; all others use calendar_item.
         */
        override fun getItemLayoutId(position: Int, date: Date, isSelected: Boolean): Int {
            return if (isSelected) R.layout.selected_calendar_item else R.layout.calendar_item
        }

        /**
         * Each item shows the day number and the day name of its date.
         */
        override fun bindItemView(viewHolder: CalendarAdapter.ViewHolder, date: Date, position: Int, isSelected: Boolean) {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_date_calendar_item).text = CalendarDateUtils.getDayNumber(date)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_day_calendar_item).text = CalendarDateUtils.getDayName(date)
        }
    }

    class CalendarDateSelector : CalendarSelectionManager {
        /**
         * Every date in the strip can be selected.
         */
        override fun isSelectable(position: Int, date: Date): Boolean = true
    }
}
