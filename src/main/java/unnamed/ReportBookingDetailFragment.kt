/*
 * Lets the user choose a report period and a payment type, then opens the fare detail screen with
 * them. fromDate and toDate hold the range. Each date picker dialog reads its starting value back
 * from the matching TextView's text, so the pattern used to write that text must match the one
 * used to parse it. The dialog's Set and Now buttons change one end of the range and then call
 * updateSearchButton, which enables the View button only when from is not after to. The chosen
 * payment type is kept as its index in type, and openFareDetail packs currency, both dates and
 * that index into a ReportFilter.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportBookingDetailFragment @Inject constructor() : AppFragment<AccountPresenter>() {

    /**
     * Filled by injection; onViewCreated replaces a null or empty value with the first currency's
     * ISO code from the presenter.
     */
    @JvmField
    @Inject
    var currency: String? = null

    /**
     * Start and end of the report range; both are set by applyDatePreset(0) when the view is
     * created.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null
    /**
     * Labels shown in the payment type dialog; a label's index here is the value stored in type.
     */
    private var paymentTypes: Array<String>? = null
    /**
     * Index into paymentTypes sent as ReportFilter.type; 0 matches the first label, R.string.all,
     * which is shown at start.
     */
    private var type = 0

    override val layoutResId: Int = R.layout.report_booking_detail_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Set default currency if not injected
        val currencies = presenter!!.getCurrencies()
        // Falls back to an empty ISO code when the presenter returns null or an empty list.
        val defaultIso = if (currencies != null && currencies.isNotEmpty()) {
            presenter!!.getCurrencies()!![0].iso
        } else {
            ""
        }

        // An injected non-empty currency is kept; only a missing one is replaced.
        if (currency.isNullOrEmpty()) {
            currency = defaultIso
        }

        // Initialize payment types
        paymentTypes = arrayOf(
                getString(R.string.all),
                getString(R.string.personal_card),
                getString(R.string.cash),
                getString(R.string.canceled),
                getString(R.string.noshow),
                getString(R.string.incident),
                getString(R.string.fleet_card),
                getString(R.string.mDispatcher_card),
                getString(R.string.corporate_card),
                getString(R.string.direct_billing),
                getString(R.string.corporate_prepaid),
                getString(R.string.qr_payment),
                getString(R.string.apple_pay),
                getString(R.string.credit_external),
                getString(R.string.wallet),
                getString(R.string.tng_ewallet)
        )

        // Initialize date range
        applyDatePreset(0)

        // Set initial payment type
        view.findViewById<TextView>(R.id.tvPaymentType).text = paymentTypes!![0]

        // View button
        UiUtils.addOnClick(view.findViewById<Button>(R.id.btnView)) { openFareDetail() }

        // Payment type picker
        UiUtils.addOnClick(view.findViewById<TextView>(R.id.tvPaymentType)) { showCurrencyPicker() }

        // From date picker
        UiUtils.addOnClick(view.findViewById<TextView>(R.id.tvFromDate)) {
            // Disabling the tap stops a second dialog from opening; every dialog button and the
            // cancel listener make both dates clickable again.
            view.findViewById<TextView>(R.id.tvFromDate).isClickable = false
            showDateTimePicker(true)
        }

        // To date picker
        UiUtils.addOnClick(view.findViewById<TextView>(R.id.tvToDate)) {
            view.findViewById<TextView>(R.id.tvToDate).isClickable = false
            showDateTimePicker(false)
        }

        // Observers are tied to the fragment's lifecycle and only show a toast; they do not change
        // the form.
        presenter?.noDataLiveData?.observe(this, Observer<Any> { showNoData() })
        presenter?.connectionErrorLiveData?.observe(this, Observer<Any> { showConnectionError() })
    }

    fun updateSearchButton() {

        val btnView = view!!.findViewById<Button>(R.id.btnView)
        // Equal dates count as a valid range. For example, preset 0 gives 00:00:00 to 23:59:59 on
        // the same day, so the button is enabled, while a from date one minute after the to date
        // disables it.
        var isEnable = fromDate != null && toDate != null && (fromDate!!.before(toDate) || fromDate == toDate)
        btnView.isEnabled = isEnable
    }

    /**
     * Mode 0 sets today's whole day, from 00:00:00 to 23:59:59. Modes 1 and 2 set only one end to
     * the current hour and minute, with seconds 0. The Calendar still holds the current
     * milliseconds, because set() does not change that field.
     */
    private fun applyDatePreset(mode: Int) {
        // 0: both, 1: from, 2: to
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DATE]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        // showDateTimePicker parses the TextViews with these same two patterns, so any change here
        // must be made there too.
        val sdf = if (presenter!!.is24HourFormat)
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        else
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())

        when (mode) {
            0 -> {
                calendar.set(year, month, day, 0, 0, 0)
                fromDate = calendar.time
                calendar.set(year, month, day, 23, 59, 59)
                toDate = calendar.time
                try {
                    view!!.findViewById<TextView>(R.id.tvFromDate).text = sdf.format(fromDate!!)
                    view!!.findViewById<TextView>(R.id.tvToDate).text = sdf.format(toDate!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                calendar.set(year, month, day, hour, minute, 0)
                fromDate = calendar.time
                try {
                    view!!.findViewById<TextView>(R.id.tvFromDate).text = sdf.format(fromDate!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            2 -> {
                calendar.set(year, month, day, hour, minute, 0)
                toDate = calendar.time
                try {
                    view!!.findViewById<TextView>(R.id.tvToDate).text = sdf.format(toDate!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Dates are sent as 24-hour text in Locale.US, whatever the display setting; a from date shown
     * as 09:05 PM becomes 21:05:00 on that day.
     */
    private fun openFareDetail() {
        if (fromDate == null || toDate == null) return
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val startDate = sdf.format(fromDate!!)
        val endDate = sdf.format(toDate!!)
        val filter = ReportFilter()
        filter.currency = currency
        filter.startDate = startDate
        filter.endDate = endDate
        filter.type = type
        // The filter goes to the next screen through the intent; this fragment does not load
        // report data itself.
        activity?.startActivity(ReportFareDetailActivity.newIntent(activity!!, filter))
    }

    private fun showNoData() {
        activity?.let { UiUtils.showPinnedToastRes(it, R.string.no_found, false) }
    }

    private fun showConnectionError() {
        activity?.let { UiUtils.showToastRes(it, R.string.error_connection, false) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Neither setter updates the TextViews or the View button; the dialog callers handle both.
     */
    fun setFromDate(fromDate: Date?) {
        this.fromDate = fromDate
    }

    fun setToDate(toDate: Date?) {
        this.toDate = toDate
    }

    @SuppressLint("InflateParams")
    fun showDateTimePicker(isFrom: Boolean) {
        // Throws on builder!! if the fragment has no activity.
        val builder = activity?.let { UiUtils.getBuilder(it) }
        val dateTimeView = layoutInflater.inflate(R.layout.dialog_date_picker, null, false)
        builder!!.setView(dateTimeView)
        val myDatePicker = dateTimeView.findViewById<View>(R.id.dialog_datepicker) as DatePicker
        val myTimePicker = dateTimeView.findViewById<View>(R.id.dialog_timepicker) as TimePicker
        myTimePicker.setIs24HourView(presenter!!.is24HourFormat)
        val calendar = Calendar.getInstance()
        var currentYear = calendar[Calendar.YEAR]
        var currentMonth = calendar[Calendar.MONTH]
        var currentDay = calendar[Calendar.DATE]
        var currentHour = calendar[Calendar.HOUR_OF_DAY]
        var currentMinute = calendar[Calendar.MINUTE]

        // set current date into date picker
        try {
            val sdf = if (presenter!!.is24HourFormat)
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            else
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            val sDate = if (isFrom)
                sdf.parse(view!!.findViewById<TextView>(R.id.tvFromDate).text.toString())

            else
                sdf.parse(view!!.findViewById<TextView>(R.id.tvToDate).text.toString())
            // A parse failure, or a null result that fails here, is caught below, and the pickers
            // keep the current time.
            calendar.time = sDate!!
            currentYear = calendar[Calendar.YEAR]
            currentMonth = calendar[Calendar.MONTH]
            currentDay = calendar[Calendar.DATE]
            currentHour = calendar[Calendar.HOUR_OF_DAY]
            currentMinute = calendar[Calendar.MINUTE]
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        builder.setNegativeButton(getString(R.string.cancel)
        ) { dialog, _ ->
            dialog.dismiss()
            // Both dates are re-enabled, although only the tapped one was disabled.
            view!!.findViewById<TextView>(R.id.tvToDate).isClickable = true
            view!!.findViewById<TextView>(R.id.tvFromDate).isClickable = true
        }
        builder.setPositiveButton(getString(R.string.set)
        ) { dialog, _ ->
            calendar[myDatePicker.year, myDatePicker.month, myDatePicker.dayOfMonth, myTimePicker.currentHour] = myTimePicker.currentMinute
            val sdf = if (presenter!!.is24HourFormat)
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            else
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            if (isFrom) {
                setFromDate(calendar.time)
                // This text is what the next dialog for the same end will parse.
                view!!.findViewById<TextView>(R.id.tvFromDate).text = sdf.format(calendar.time)
            } else {
                setToDate(calendar.time)
                view!!.findViewById<TextView>(R.id.tvToDate).text = sdf.format(calendar.time)
            }
            dialog.dismiss()
            view!!.findViewById<TextView>(R.id.tvToDate).isClickable = true
            view!!.findViewById<TextView>(R.id.tvFromDate).isClickable = true
            // This button re-checks the range, after one end has changed.
            updateSearchButton()
        }
        builder.setNeutralButton(getString(R.string.now)
        ) { dialog, _ ->
            if (isFrom)
                // Uses the current clock rather than the picker's values, and replaces only the
                // chosen end.
                applyDatePreset(1)
            else
                applyDatePreset(2)
            dialog.dismiss()
            view!!.findViewById<TextView>(R.id.tvToDate).isClickable = true
            view!!.findViewById<TextView>(R.id.tvFromDate).isClickable = true
            updateSearchButton()
        }
        // The dialog is created before init so the change listener can hold it and enable its Set
        // button.
        val dialog = builder.create()
        myTimePicker.currentHour = currentHour
        myTimePicker.currentMinute = currentMinute
        // initiate the date picker and a button
        myDatePicker.init(
                currentYear,
                currentMonth,
                currentDay,
                DatePickerChangeListener(dialog))
        // Outside touches must not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false)
        // Covers closing with Back; safe calls are used because the fragment's view may already be
        // gone.
        dialog.setOnCancelListener {
            view?.findViewById<TextView>(R.id.tvToDate)?.isClickable = true
            view?.findViewById<TextView>(R.id.tvFromDate)?.isClickable = true
        }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showCurrencyPicker() {
        val builder = activity?.let { UiUtils.getBuilder(it) }
        val currencyView = layoutInflater.inflate(R.layout.report_currencies_dialog, null, false)
        val recyclerView = currencyView.findViewById<RecyclerView>(R.id.rvCurrency)
        val btnCancel = currencyView.findViewById<Button>(R.id.btnCancel)
        builder?.setView(currencyView)
        var dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)
        val adapter = PaymentTypeAdapter(paymentTypes!!) { pos: Int ->
            view!!.findViewById<TextView>(R.id.tvPaymentType).text = paymentTypes!![pos]
            // The row position is the type index; tapping pos 2 shows the R.string.cash label and
            // later sends type 2.
            type = pos
            dialog?.dismiss()
        }

        recyclerView.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = linearLayoutManager
        // Closing with Cancel leaves the label and type unchanged.
        UiUtils.addOnClick(btnCancel) { dialog?.dismiss() }

        dialog?.show()
    }
}
