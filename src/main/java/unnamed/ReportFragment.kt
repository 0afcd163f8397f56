/*
 * Shows a driver's earnings for one date range at a time, as a bar chart plus a formatted total,
 * with one tab per range. The ranges come from a weekly, monthly or custom builder, which fills
 * dateRanges and rangeLabels in matching order and then rebuilds the tabs. The tab position
 * becomes selectedIndex, and fetchStatistics passes that range to the presenter and hands the
 * answer to showStatistics, which redraws the chart. During setup, loadCurrencies must succeed
 * before the listeners are wired and the first fetch runs. After each successful load the reload
 * button stays disabled for one minute.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import androidx.core.content.ContextCompat.getColor
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.history.HistoryActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import com.mivitra.applecabs.driver.R
import kotlinx.android.synthetic.main.report_frag.*
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

/**
 * Also acts as the chart's selection listener, so a tapped bar stays highlighted and the other
 * bars are dimmed.
 */
class ReportFragment @Inject constructor() :
    AppFragment<MainViewModel>(), OnChartValueSelectedListener {

    // Chart
    private val barEntries = ArrayList<BarEntry>()
    /**
     * Kept so a later redraw can put new entries into the existing data set when the chart still
     * holds data.
     */
    private var barDataSet: BarDataSet? = null
    /**
     * Color list taken from the chart's data set on selection; onNothingSelected reuses it to
     * restore the colors.
     */
    private var barColors: MutableList<Int>? = null
    /**
     * Position of the tapped bar within barEntries; -1 until a bar is selected, and also when
     * indexOf finds no match.
     */
    private var selectedTab = -1

    // Report
    private var weekly: Boolean = true
    /**
     * Index-aligned with rangeLabels and with the tab positions, oldest range first, so the newest
     * range is always the last index.
     */
    private var dateRanges: MutableList<DateRange> = mutableListOf()
    private var rangeLabels: MutableList<String> = mutableListOf()
    /**
     * Decides in showStatistics whether the chart shows one total bar or seven daily bars.
     */
    private var rangeType = RangeType.WEEKLY
    /**
     * Index into dateRanges for the next fetch; it must be below dateRanges.size, or
     * fetchStatistics throws.
     */
    private var selectedIndex = 0
    /**
     * Last successful response; the charts, the total and the earnings-detail click all read it,
     * and the click does nothing while it is null.
     */
    private var summary: EarningsResponse? = null
    enum class RangeType { CUSTOM, WEEKLY, MONTHLY }

    // Currency
    private var currencyCode: String = ""
    private var currencies: List<Currency>? = null
    private var selectedCurrency: Currency? = null

    // Flags and Timer
    private var skipReload: Boolean = true
    /**
     * Reset in onDestroyView, so each new view gets exactly one initial fetch from handleDeepLink.
     */
    private var firstLoad: Boolean = true
    /**
     * Set while tabs are added or selected in code, so the tab listener ignores those events and
     * no second fetch starts.
     */
    private var updatingTabs = false
    private var reloadTimer: CountDownTimer? = null
    /**
     * Filled from presenter.userId and sent as the third fetch argument.
     */
    private var reportType: String = ""

    override val layoutResId: Int get() {
        return R.layout.report_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A true result means the user id or currency is missing; in that case none of the setup
        // below runs and the view gets no listeners.
        if (!loadCurrencies()) {
            updateSectionVisibility()
            setupChart()
            buildWeeklyRanges()
            val screenWidth = resources.displayMetrics.widthPixels
            // Half the screen width is handed to the helper so the tabs can be centred.
            UiUtils.setCenterContent(tabLayout, screenWidth / 2)
            // Leaves this listener as the only one reacting to tab changes.
            tabLayout.clearOnTabSelectedListeners()
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Selections made by populateTabs or the currency dialog are ignored here;
                    // their callers fetch on their own.
                    if (updatingTabs) return
                    // Only the first selection that gets this far leaves the reload button alone;
                    // every later one locks it and restarts the 60-second countdown.
                    if (skipReload) {
                        skipReload = false
                    } else {
                        imgReload.isClickable = false
                        imgReload.isEnabled = false
                        imgReload.setImageResource(R.drawable.ic_reload_disable)
                        startReloadCountdown()
                    }

                    // Tabs are added in rangeLabels order, so the tab position indexes dateRanges
                    // directly.
                    selectedIndex = tab.position
                    fetchStatistics()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

            // Reload fetches the range that is currently selected again.
            imgReload.setOnClick { fetchStatistics() }
            run {
                // With a null link only the initial fetch of the newest range runs.
                handleDeepLink(null)
            }
        }
    }

    /**
     * Rebuilds the tabs with updatingTabs set, so the listener stays quiet while tabs are added;
     * TabLayout may select the first tab it adds.
     */
    private fun populateTabs(labels: List<String>) {
        updatingTabs = true
        tabLayout.removeAllTabs()
        for (label in labels) {
            tabLayout.addTab(tabLayout.newTab().setText(label))
        }
        // Scrolls to the right end, where the newest range sits.
        tabLayout.scrollX = tabLayout.width
        // The last tab is selected after 100 ms, and only then is the guard cleared, so user taps
        // during that window are ignored too. The ?. call skips the selection if the view is
        // already gone.
        tabLayout.postDelayed({
            tabLayout?.getTabAt(labels.size - 1)?.select()
            updatingTabs = false
        }, 100)
    }

    /**
     * Requests the range at selectedIndex and observes the result tied to the view's lifecycle; a
     * null result shows the retry dialog, and any other result is drawn.
     */
    private fun fetchStatistics() {
        presenter!!.getEarningsLive(
            dateRanges[selectedIndex].start,
            dateRanges[selectedIndex].end,
            reportType,
            currencyCode,
            weekly
        ).observe(viewLifecycleOwner, Observer { ud ->
            if (ud == null) showReloadErrorView()
            else showStatistics(ud.response)
        })
    }

    /**
     * After a failure the reload button works again at once, without waiting for the countdown.
     */
    private fun showReloadErrorView() {
        imgReload.isClickable = true
        imgReload.isEnabled = true
        imgReload.setImageResource(R.drawable.ic_reload)
        activity?.let {
            // Cancel switches the host to its job tab and assumes the host is MainActivity; try
            // again repeats the same fetch.
            UiUtils.showConfirmResTwoListeners(it, R.string.error_server_unavailable, R.string.cancel,
                R.string.try_again, {
                    (it as MainActivity).selectJobTab()
                }, {
                    fetchStatistics()
                })
        }
    }

    /**
     * A successful load locks reload for 60 seconds, stores the response and rebuilds the chart
     * from scratch.
     */
    private fun showStatistics(stats: EarningsResponse) {
        imgReload.isClickable = false
        imgReload.isEnabled = false
        imgReload.setImageResource(R.drawable.ic_reload_disable)
        startReloadCountdown()
        summary = stats
        // clear() drops the chart data, so the chart methods below take their new-data branch and
        // setupChart has to reapply the styling.
        chart.clear()
        setupChart()
        when(rangeType) {
            RangeType.CUSTOM -> {
                // A custom period has exactly one range, so its label sits at index 0 whatever
                // selectedIndex is.
                showMonthlyChart(rangeLabels[0])
            }
            RangeType.MONTHLY -> {
                showMonthlyChart(rangeLabels[selectedIndex])
            }
            else -> {
                showWeeklyChart()
            }
        }

        // Throws if the response has no total.
        tvTotal.text = CurrencyHelper.formatCurrency(currencyCode, summary?.totalEarning!!.toDouble())
    }

    /**
     * Builds twelve monthly ranges: the current month from day 1 up to today, then the eleven
     * months before it, each running from day 1 to its last day.
     */
    private fun buildMonthlyRanges() {
        dateRanges.clear()
        rangeLabels.clear()
        // Only the "yyyy-MM-dd" part of each date is used, with times fixed to 00:00:00 or
        // 23:59:59.
        val calendar = Calendar.getInstance(Locale("vi", "VN"))
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val monthFormat = SimpleDateFormat("MMMM", Locale.getDefault())

        val endDate = df.format(calendar.time)
        val endExact = "$endDate 23:59:59"

        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val startDate = String.format("%s 00:00:00", df.format(calendar.time))
        dateRanges.add(DateRange(startDate, endExact))
        rangeLabels.add(getString(R.string.this_month))

        // For i = 3 the calendar steps back three months, is read, and then steps forward three
        // months again, so every pass starts from the current month. The day is reset to 1 each
        // time, so a day clamped by the step forward does no harm.
        for (i in 1..11) {
            calendar.add(Calendar.MONTH, -i)
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            val label = monthFormat.format(calendar.time)
            val start = String.format("%s 00:00:00", df.format(calendar.time))
            // getActualMaximum returns that month's own length, from 28 to 31, so each range ends
            // on its real last day.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            val end = String.format("%s 23:59:59", df.format(calendar.time))
            dateRanges.add(DateRange(start, end))
            rangeLabels.add(label)
            calendar.add(Calendar.MONTH, i)
        }

        // Oldest first, so the current month is the last tab
        rangeLabels = rangeLabels.reversed().toMutableList()
        dateRanges = dateRanges.reversed().toMutableList()
        // After reversing, index 11 is the current month, and that is the range selected.
        selectedIndex = rangeLabels.size - 1
        populateTabs(rangeLabels)
    }

    /**
     * Builds twelve weekly ranges: the current week from its Monday up to today, then eleven full
     * Monday-to-Sunday weeks before it. Unlike the monthly builder it leaves selectedIndex to its
     * callers.
     */
    private fun buildWeeklyRanges() {
        dateRanges.clear()
        rangeLabels.clear()
        val calendar = Calendar.getInstance(Locale("vi", "VN"))
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val labelDf = SimpleDateFormat("MMM dd", Locale.getDefault())
        val dayDf = SimpleDateFormat("dd", Locale.getDefault())

        val today = df.format(calendar.time)
        val todayExact = "$today 23:59:59"

        // Moves to the Monday of the calendar's current week; which week that is depends on the
        // first day of the week set for the calendar's locale.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val currentWeekStart = String.format("%s 00:00:00", df.format(calendar.time))
        dateRanges.add(DateRange(currentWeekStart, todayExact))
        rangeLabels.add(getString(R.string.this_week))

        // Each pass runs back 7 days to the previous Monday, forward 6 days to its Sunday, and
        // back 6 days again, so the next pass starts from that Monday. The label combines the
        // Monday's "MMM dd" with only the Sunday's day number.
        for (i in 0..10) {
            calendar.add(Calendar.DAY_OF_MONTH, -7)
            val label = labelDf.format(calendar.time)
            val start = String.format("%s 00:00:00", df.format(calendar.time))

            calendar.add(Calendar.DAY_OF_MONTH, 6)
            val endDisplay = dayDf.format(calendar.time)
            val end = String.format("%s 23:59:59", df.format(calendar.time))
            dateRanges.add(DateRange(start, end))
            rangeLabels.add("$label - $endDisplay")
            calendar.add(Calendar.DAY_OF_YEAR, -6)
        }
        // Oldest first, so the current week is the last tab
        rangeLabels = rangeLabels.reversed().toMutableList()
        dateRanges = dateRanges.reversed().toMutableList()
        populateTabs(rangeLabels)
    }

    /**
     * Sets a fixed bar-chart style: no zoom or scaling, no grid, no right axis, no description or
     * legend, and a hidden left axis starting at 0 so bars grow from zero. It finishes by
     * attaching a marker for the current currency.
     */
    private fun setupChart() {
        chart.setNoDataText("")
        chart.setOnChartValueSelectedListener(this)
        chart.setPinchZoom(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.setDrawGridBackground(false)
        chart.setScaleEnabled(false)
        chart.isAutoScaleMinMaxEnabled = false
        chart.description.isEnabled = false
        chart.setMaxVisibleValueCount(60)
        chart.axisRight.isEnabled = false
        chart.setMinimumWidth(25)
        chart.setFitBars(true)
        chart.setExtraTopOffset(40f)

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.granularity = 1f
        xAxis.textSize = 12f
        // Needs the fragment to be attached, since context!! throws otherwise.
        xAxis.textColor = getColor(context!!, R.color.text_sank)

        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = false
        leftAxis.axisMinimum = 0f

        val legend = chart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.isEnabled = false
        legend.yOffset = 0f

        chart.setOnChartValueSelectedListener(this)
        setChartMarker()
    }

    /**
     * Returns true when setup has to stop: no user id, no currency at all, or a currencyOther with
     * no currency list. A currencyOther value is preferred over the first listed currency.
     */
    private fun loadCurrencies(): Boolean {
        reportType = presenter?.userId ?: return true
        currencies = presenter?.currencies
        selectedCurrency = presenter?.currencyOther ?: currencies?.getOrNull(0) ?: return true
        selectedCurrency?.let {
            currencyCode = it.iso ?: "USD"
            LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            tvCurrency.text = currencyCode
            val currencyList = currencies ?: return true
            // The currency picker stays visible only when there is more than one currency to
            // choose from.
            if (currencyList.size > 1) {
                tvCurrency.text = currencyCode
            } else tvCurrency.gone()
        }
        return false
    }

    /**
     * Shows referral only for an active driver profile, hides booking detail and receipt during
     * working hours, and shows settlement only on a break. It then wires the navigation clicks,
     * which pass the currency text shown on screen.
     */
    private fun updateSectionVisibility() {
        val driver = presenter!!.driverProfileLive
        if (driver != null && driver.isActive == true) {
            tvReferral.makeVisible()
            viewReferral.makeVisible()
        } else {
            tvReferral.gone()
            viewReferral.gone()
        }
        if (presenter!!.isWorkingHours) {
            tvReceipt.gone()
            tvBookingDetail.gone()
            viewBookingDetail.gone()
            viewReceipt.gone()
        } else {
            tvBookingDetail.makeVisible()
            tvReceipt.makeVisible()
            viewBookingDetail.makeVisible()
            viewReceipt.makeVisible()
        }
        if (presenter!!.isOnBreak) {
            tvSettlement.makeVisible()
            viewSettlement.makeVisible()
        } else {
            tvSettlement.gone()
            viewSettlement.gone()
        }

        tvSettlement.setOnClick {
            activity?.let {
                it.startActivity(ReportSettlementActivity.newIntent(it, tvCurrency.text.toString()))
            }
        }
        tvReceipt.setOnClick {
            activity?.let {
                it.startActivity(HistoryActivity.newIntent(it))
            }
        }
        tvReferral.setOnClick {
            activity?.let {
                it.startActivity(
                    ReferralReportActivity.createIntent(
                        it,
                        tvCurrency.text.toString()
                    )
                )
            }
        }
        imgCalendar.setOnClick {
            openCalendarDialog()
        }
        tvCurrency.setOnClick {
            openCurrencyDialog()
        }
        tvBookingDetail.setOnClick {
            activity?.let {
                it.startActivity(ReportBookingDetailActivity.newIntent(it, tvCurrency.text.toString()))
            }
        }
        // The total, the earnings label and the arrow all open the earnings detail for the current
        // response, range label and currency, and only once a response exists.
        val viewClick: (View) -> Unit = {
            summary?.let {
                activity?.let { it2 ->
                    it2.startActivity(
                        EarningActivity.createIntent(
                            it2,
                            it,
                            rangeLabels[selectedIndex],
                            currencyCode
                        )
                    )
                }
            }
        }
        tvTotal.setOnClick(viewClick)
        tvEarnings.setOnClick(viewClick)
        imgNext.setOnClick(viewClick)
    }


    /**
     * Any running countdown is cancelled first, so only one timer can re-enable the button; after
     * 60 000 ms it becomes usable again.
     */
    private fun startReloadCountdown() {
        reloadTimer?.cancel()
        reloadTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // The view may be gone when the timer ends, and then nothing is touched.
                val reload = imgReload ?: return
                reload.isClickable = true
                reload.isEnabled = true
                reload.setImageResource(R.drawable.ic_reload)
            }
        }.start()
    }

    /**
     * Draws one bar at x = 1 for the whole period's total. Index 0 of the label list is blank, so
     * nowMonth is the label under that bar.
     */
    private fun showMonthlyChart(nowMonth: String) {
        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = false
        barEntries.clear()
        val months = listOf("", nowMonth)

        val xAxis = chart.xAxis
        xAxis.labelCount = 2
        val xAxisFormatter = IndexAxisValueFormatter(months)
        xAxis.valueFormatter = xAxisFormatter

        // Throws if the response has no total.
        val earning = summary?.totalEarning?.toFloat()!!
        barEntries.add(BarEntry(1f, earning))

        // A width of 0.15 keeps the single bar narrow.
        val barWidth = 0.15f
        // This branch is reached only when the chart still holds data; after showStatistics has
        // cleared it, a new data set is built in the else branch.
        if (chart.data != null && chart.data.entryCount > 0) {
            val data = chart.barData
            data.barWidth = barWidth
            barDataSet = chart.data.getDataSetByIndex(0) as BarDataSet
            chart.data = data
            barDataSet!!.setValues(barEntries)
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            barDataSet = BarDataSet(barEntries, "")
            barDataSet!!.setDrawValues(false)
            barDataSet!!.color = getColor(context!!, R.color.chart_highlight)
            val dataSets = mutableListOf<IBarDataSet>(barDataSet!!)
            val data = BarData(dataSets)
            data.setValueTextSize(12f)
            data.setDrawValues(false)
            data.barWidth = barWidth
            chart.data = data
        }
        setChartMarker()
        // The single bar is highlighted from the start, and a highlight alpha of 1 makes the
        // highlight overlay nearly invisible.
        chart.highlightValue(1f, 0)
        for (dataSet in chart.data.dataSets) {
            (dataSet as BarDataSet).highLightAlpha = 1
        }
        chart.invalidate()
    }

    /**
     * Draws seven daily bars from statistics[0..6]; the response must have at least seven entries,
     * or the index throws.
     */
    private fun showWeeklyChart() {
        barEntries.clear()

        val colors = mutableListOf<Int>()
        val dfs = DateFormatSymbols.getInstance()
        // shortWeekdays holds Sunday to Saturday at indices 1 to 7, with index 0 empty.
        val dayOfWeek = dfs.shortWeekdays
        val dayList: MutableList<String> = mutableListOf()
        dayList.add("")
        // The labels become ["", Mon…Sat, Sun], so x = 1 is Monday and x = 7 is Sunday, matching
        // the Monday-first weekly ranges.
        dayList.addAll(dayOfWeek.copyOfRange(2, 8))
        dayList.add(dayOfWeek[1])

        val xAxis = chart.xAxis
        xAxis.labelCount = 8
        val xAxisFormatter = IndexAxisValueFormatter(dayList)
        xAxis.valueFormatter = xAxisFormatter

        for (i in 1..7) {
            val label = i.toFloat()
            val earning = summary?.statistics!![i - 1].totalEarning
            barEntries.add(BarEntry(label, earning))
            // One color per bar, all highlighted, so onValueSelected can recolor each bar by its
            // index.
            colors.add(getColor(context!!, R.color.chart_highlight))
        }

        if (chart.data == null || chart.data.entryCount <= 0) {
            barDataSet = BarDataSet(barEntries, "")
            barDataSet!!.setDrawValues(false)
            barDataSet!!.colors = colors
            val dataSets = mutableListOf<IBarDataSet>(barDataSet!!)
            val data = BarData(dataSets)
            data.setValueTextSize(12f)
            data.setDrawValues(false)
            data.barWidth = 0.9f
            chart.data = data
        } else {
            val data = chart.barData
            barDataSet = chart.data.getDataSetByIndex(0) as BarDataSet
            data.barWidth = 0.9f
            chart.data = data
            barDataSet!!.setValues(barEntries)
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        }

        setChartMarker()
        chart.invalidate()
    }

    /**
     * A new marker is made on every call, so it always shows the current currencyCode.
     */
    private fun setChartMarker() {
        val markerView = ReportMarkerView(context!!, currencyCode)
        markerView.setChartView(chart)
        chart.marker = markerView
    }

    /**
     * Choosing a currency jumps to the newest range and fetches once directly; the tab is selected
     * with the guard set, so the listener adds no second fetch. The choice is also stored in the
     * presenter and announced on the bus.
     */
    @SuppressLint("InflateParams")
    private fun openCurrencyDialog() {
        val builder = activity?.let { UiUtils.getBuilder(it) }
        val view = layoutInflater.inflate(R.layout.report_currencies_dialog, null, false)
        val rvCurrency: RecyclerView = view.findViewById(R.id.rvCurrency)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        builder?.setView(view)
        val dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)

        currencies?.let {
            val adapter = CurrencyAdapter(it) {
                tvCurrency.text = it.iso
                currencyCode = it.iso ?: currencyCode
                selectedIndex = dateRanges.size - 1
                updatingTabs = true
                tabLayout.getTabAt(selectedIndex)?.select()
                updatingTabs = false
                fetchStatistics()
                selectedCurrency = it
                selectedCurrency?.let { it1 -> presenter?.currency = it1 }
                bus.post(BottomTabSelectEvent())
                dialog?.dismiss()
            }
            rvCurrency.adapter = adapter

            rvCurrency.layoutManager = LinearLayoutManager(rvCurrency.context)
        }
        btnCancel.setOnClick {
            dialog?.dismiss()
        }

        dialog?.show()
    }


    /**
     * Weekly and Monthly rebuild their ranges and fetch the newest one at once; the delayed tab
     * selection runs while updatingTabs is set, so it starts no second fetch. Custom hands over to
     * the date picker.
     */
    @SuppressLint("InflateParams")
    private fun openCalendarDialog() {
        val builder = activity?.let { UiUtils.getBuilder(it) }
        val view = layoutInflater.inflate(R.layout.report_calendar_dialog, null, false)

        val btnWeekly: Button = view.findViewById(R.id.btnWeekly)
        val btnMonthly: Button = view.findViewById(R.id.btnMonthly)
        val btnCustom: Button = view.findViewById(R.id.btnCustom)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        builder?.setView(view)
        val dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)

        btnCustom.setOnClick {
            dialog?.dismiss()
            openDatePickerDialog()
        }

        btnMonthly.setOnClick {
            rangeType = RangeType.MONTHLY
            weekly = false
            dialog?.dismiss()
            buildMonthlyRanges()
            selectedIndex = dateRanges.size - 1
            fetchStatistics()
        }

        btnWeekly.setOnClick {
            rangeType = RangeType.WEEKLY
            weekly = true
            dialog?.dismiss()
            buildWeeklyRanges()
            selectedIndex = dateRanges.size - 1
            fetchStatistics()
        }

        btnCancel.setOnClick {
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * The buttons start with null listeners and get their real handlers in onShowListener, so an
     * invalid choice shows a message and the dialog stays open.
     */
    @SuppressLint("InflateParams")
    private fun openDatePickerDialog() {
        val builder = activity?.let { UiUtils.getBuilder(it) }
        val view = layoutInflater.inflate(R.layout.report_date_picker_dialog, null, false)
        val fromDatePicker = view.findViewById<DatePicker>(R.id.fromDatePicker)
        val toDatePicker = view.findViewById<DatePicker>(R.id.toDatePicker)

        builder?.let {
            it.setView(view)
            it.setPositiveButton(getString(R.string.set), null)
            it.setNegativeButton(getString(R.string.cancel), null)
        }

        val dialog = builder?.create()
        dialog?.setOnShowListener {
            val buttonSet = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonSet.setOnClick {
                val c = Calendar.getInstance()
                val labelDf = SimpleDateFormat("MMM dd", Locale.getDefault())
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                // Calendar.set(year, month, day); DatePicker months are zero-based like
                // Calendar's, so no shift is needed.
                c[fromDatePicker.year, fromDatePicker.month] = fromDatePicker.dayOfMonth
                val start = String.format("%s 00:00:00", dateFormat.format(c.time))
                val fromLabel = labelDf.format(c.time)

                c[toDatePicker.year, toDatePicker.month] = toDatePicker.dayOfMonth
                val toLabel = labelDf.format(c.time)

                val end = String.format("%s 23:59:59", dateFormat.format(c.time))

                // Parsing with "yyyy-MM-dd" reads only the date and ignores the time text after
                // it, so a same-day range passes and only an end before the start is rejected.
                if (dateFormat.parse(start).after(dateFormat.parse(end))) {
                    UiUtils.showMessageRes(activity!!, R.string.error_choose_end_date)
                } else {
                    // A valid choice replaces all ranges with this single one, which is why
                    // selectedIndex ends up 0.
                    rangeType = RangeType.CUSTOM
                    weekly = false
                    dateRanges.clear()
                    rangeLabels.clear()
                    dialog.cancel()
                    dateRanges.add(DateRange(start, end))
                    rangeLabels.add("$fromLabel - $toLabel")
                    populateTabs(rangeLabels)
                    val screenWidth = resources.displayMetrics.widthPixels
                    UiUtils.setCenterContent(tabLayout, screenWidth / 2)
                    selectedIndex = rangeLabels.size - 1
                    fetchStatistics()
                }
            }
            buttonCancel.setOnClick {
                dialog.cancel()
            }
        }

        dialog?.show()
    }

    /**
     * Acts only when the chart has one data set: the tapped bar keeps the highlight color and
     * every other bar is dimmed. If indexOf finds nothing, all bars are dimmed.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        if (chart.data.dataSetCount == 1) {
            selectedTab = barEntries.indexOf(e)
            val dataSet = chart.data.getDataSetForEntry(e) as IBarDataSet
            barColors = dataSet.colors
            barColors?.let {
                for (index in it.indices) {
                    if (index != selectedTab) {
                        it[index] = getColor(context!!, R.color.chart_dart)
                    } else it[index] = getColor(context!!, R.color.chart_highlight)
                }

                chart.invalidate()
                for (dataSet in chart.data.dataSets) {
                    (dataSet as BarDataSet).highLightAlpha = 1
                }
            }
        }
    }

    /**
     * Gives every bar the highlight color again, using the list captured on the last selection; if
     * no bar has been selected yet, nothing changes.
     */
    override fun onNothingSelected() {
        if (chart.data.dataSetCount == 1) {
            barColors?.let {
                for (index in it.indices) {
                    it[index] = getColor(context!!, R.color.chart_highlight)
                }

                chart.invalidate()
            }
        }
    }

    /**
     * Runs the one initial fetch of the newest range, then opens the screen named by deepLink.
     * Settlement and referral follow the same conditions that control their visibility; unknown or
     * null links open nothing.
     */
    private fun handleDeepLink(deepLink: String?) {
        // The initial fetch for the newest range happens once per created view.
        if (firstLoad) {
            firstLoad = false
            selectedIndex = rangeLabels.size - 1
            fetchStatistics()
        }
        when (deepLink) {
            "receipt" -> {
                activity?.let { it.startActivity(HistoryActivity.newIntent(it)) }
            }
            "bookingDetail" -> {
                activity?.let {
                    it.startActivity(ReportBookingDetailActivity.newIntent(it, tvCurrency.text.toString()))
                }
            }
            "settlement" -> {
                if (presenter!!.isOnBreak) {
                    activity?.let {
                        it.startActivity(ReportSettlementActivity.newIntent(it, tvCurrency.text.toString()))
                    }
                }
            }
            "referral" -> {
                val driver = presenter!!.driverProfileLive
                if (driver != null && driver.isActive == true) {
                    activity?.let {
                        it.startActivity(ReferralReportActivity.createIntent(it, tvCurrency.text.toString()))
                    }
                }
            }
        }
    }

    /**
     * Stops the timer so it cannot touch the old view, and resets the first-load flag and weekly
     * mode, so a recreated view starts weekly with a fresh fetch.
     */
    override fun onDestroyView() {
        reloadTimer?.cancel()
        firstLoad = true
        rangeType = RangeType.WEEKLY
        weekly = true
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("firstLoad", firstLoad)
        super.onSaveInstanceState(outState)
    }
}
