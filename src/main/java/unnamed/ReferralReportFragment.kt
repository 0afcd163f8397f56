/*
 * Lets a driver pick a from/to date-time range for a referral report and opens a detail screen
 * with that range. The range lives in the fromDate and toDate fields. applyDatePreset fills them,
 * and their labels, with either today's full day or the current minute. The picker dialog from
 * showDateTimePicker sets one end at a time, and updateViewButtonState enables the view button
 * only when from is not after to. The labels use a pattern chosen by the presenter's 24-hour
 * setting, and the picker parses the labels back with that same pattern so it opens on the shown
 * value.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import com.mivitra.applecabs.driver.R
import kotlinx.android.synthetic.main.referral_report_frag.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReferralReportFragment @Inject constructor() : AppFragment<ReferralReportViewModel>() {

    /**
     * Both ends stay null until a preset or the picker sets them, and the view button does nothing
     * while either end is null.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null

    /**
     * Injected and passed unchanged as the last argument of ReferralReportModel.
     */
    @JvmField
    @Inject
    var referralKey: String = ""

    fun updateViewButtonState() {
        val btn = btnView
        val from = fromDate
        val to = toDate
        // Equal dates count as valid, so a zero-length range such as 10:00 to 10:00 still enables
        // the button.
        btn.isEnabled = from != null && to != null && (from.before(to) || from == to)
    }

    /**
     * Tab 0 sets the whole current day, from 00:00:00 to 23:59:59. Tab 1 sets only the start to
     * the current minute with seconds zeroed, and tab 2 does the same for only the end. Any other
     * value changes nothing.
     */
    fun applyDatePreset(selectedTab: Int) {
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)

        val presenter = this.presenter
        // This pattern must match the one in showDateTimePicker, because the picker parses these
        // labels back into dates.
        val sd: SimpleDateFormat = if (presenter!!.is24HourFormat()) {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
        }

        if (selectedTab == 0) {
            // Calendar.set does not clear milliseconds, so both ends keep the millisecond value of
            // the current instant.
            calendar.set(currentYear, currentMonth, currentDay, 0, 0, 0)
            fromDate = calendar.time
            calendar.set(currentYear, currentMonth, currentDay, 23, 59, 59)
            toDate = calendar.time

            try {
                tvFromDate.text = sd.format(fromDate)
                tvToDate.text = sd.format(toDate)
            } catch (e: java.text.ParseException) {
                e.printStackTrace()
            }
        } else if (selectedTab == 1) {
            calendar.set(currentYear, currentMonth, currentDay, currentHour, currentMinute, 0)
            fromDate = calendar.time
            try {
                tvFromDate.text = sd.format(fromDate)
            } catch (e: java.text.ParseException) {
                e.printStackTrace()
            }
        } else if (selectedTab == 2) {
            calendar.set(currentYear, currentMonth, currentDay, currentHour, currentMinute, 0)
            toDate = calendar.time
            try {
                tvToDate.text = sd.format(toDate)
            } catch (e: java.text.ParseException) {
                e.printStackTrace()
            }
        }
    }

    fun getToDate(): Date? = toDate

    fun getFromDate(): Date? = fromDate

    fun setToDate(date: Date?) {
        this.toDate = date
    }

    fun setFromDate(date: Date?) {
        this.fromDate = date
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Starts with today's full range. The button state is not recomputed here, so the button
        // keeps its layout default until a dialog path calls updateViewButtonState.
        applyDatePreset(0)

        tvFromDate.onClick {
            // Disabling the label stops a second tap from stacking another dialog. Every exit from
            // the dialog turns both labels back on.
            tvFromDate.isClickable = false
            showDateTimePicker(true)
        }

        tvToDate.onClick {
            tvToDate.isClickable = false
            showDateTimePicker(false)
        }

        btnView.onClick {
            val fromDate = getFromDate()
            if (fromDate == null) return@onClick
            val toDate = getToDate()
            if (toDate == null) return@onClick

            // The request uses a fixed US 24-hour pattern that does not depend on the display
            // format, so 3:05 PM is sent as 15:05:00 whatever the label shows.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val fDate = sdf.format(fromDate)
            val tDate = sdf.format(toDate)
            val id = presenter!!.getDriverId()
            val companyId = presenter!!.getCompanyId()
            val model = ReferralReportModel(id, companyId, fDate, tDate, 0, 20, referralKey)
            this@ReferralReportFragment.activity?.startActivity(
                ReferralReportDetailActivity.createIntent(this@ReferralReportFragment.activity!!, model)
            )
        }

        val innerPresenter = presenter
        val commissionSummary = innerPresenter!!.getCommissionSummary()
        // The distribution line is shown only when the summary exists and reports incentive
        // distribution. A null summary hides it.
        if (commissionSummary?.isDistributeIncentiveToDriver() == true) {
            tvDistributionDate.visible()
            // A missing end date falls back to an empty string before it is formatted and parsed.
            val endDate = commissionSummary.getDistributeIncentiveToDriver()?.getEndDate() ?: ""
            val frStartDate = DateFormatter.formatDisplayDate(endDate)
            val startDateFromServer = DateFormatter.parseDate(endDate)
            val cal = Calendar.getInstance()
            cal.time = startDateFromServer
            // The window runs from the server's end date to seven days later. For example, a start
            // on the 3rd gives an end on the 10th, and the end rolls into the next month when
            // needed.
            cal.add(Calendar.DAY_OF_MONTH, 7)
            val endDateFromServer = cal.time
            var endDateStr = DateFormatter.formatIsoDate(endDateFromServer)
            val frEndDate = DateFormatter.formatDisplayDate(endDateStr)
            endDateStr = String.format("%s - %s", frStartDate, frEndDate)
            tvDistributionDate.text = getString(R.string.next_distribution, endDateStr)
        } else {
            tvDistributionDate.gone()
        }
    }

    @SuppressLint("InflateParams")
    fun showDateTimePicker(isFrom: Boolean) {
        // Uses the activity's builder. When the fragment has no activity, builder is null and the
        // !! below throws.
        val builder = activity?.getBuilder()
        val dialogView = layoutInflater.inflate(R.layout.dialog_date_picker, null, false)
        builder!!.setView(dialogView)

        val datePicker = dialogView.findViewById<View>(R.id.dialog_datepicker) as DatePicker
        val timePicker = dialogView.findViewById<View>(R.id.dialog_timepicker) as TimePicker
        val presenter = this.presenter
        timePicker.setIs24HourView(presenter!!.is24HourFormat())

        // Defaults to now, then is overwritten by parsing the current label so the pickers open on
        // the shown value. If parsing fails, the exception is printed and now is kept.
        val c = Calendar.getInstance()
        var currentYear = c.get(Calendar.YEAR)
        var currentMonth = c.get(Calendar.MONTH)
        var currentDay = c.get(Calendar.DAY_OF_MONTH)
        var currentHour = c.get(Calendar.HOUR_OF_DAY)
        var currentMinute = c.get(Calendar.MINUTE)

        try {
            val sdf: SimpleDateFormat = if (presenter!!.is24HourFormat()) {
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }

            val date: Date = if (isFrom) {
                sdf.parse(tvFromDate.text.toString())
            } else {
                sdf.parse(tvToDate.text.toString())
            }

            c.time = date
            currentYear = c.get(Calendar.YEAR)
            currentMonth = c.get(Calendar.MONTH)
            currentDay = c.get(Calendar.DAY_OF_MONTH)
            currentHour = c.get(Calendar.HOUR_OF_DAY)
            currentMinute = c.get(Calendar.MINUTE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Cancel leaves both dates unchanged and only restores clickability.
        builder.setNegativeButton(getString(R.string.cancel)) { di: DialogInterface, _: Int ->
            di.dismiss()
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
        }
        builder.setPositiveButton(getString(R.string.set)) { di: DialogInterface, _: Int ->
            val hour = timePicker.getCurrentHour()
            val minute = timePicker.getCurrentMinute()
            // Seconds are not set here, so they keep the value left by the label parse, or by now
            // if that parse failed.
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute)

            val presenter2 = this.presenter
            val sdf: SimpleDateFormat = if (presenter2!!.is24HourFormat()) {
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }

            if (isFrom) {
                setFromDate(c.time)
                tvFromDate.text = sdf.format(c.time)
            } else {
                setToDate(c.time)
                tvToDate.text = sdf.format(c.time)
            }
            di.dismiss()
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
            // Recomputed after each change, because only these dialog paths update the button.
            updateViewButtonState()
        }
        builder.setNeutralButton(getString(R.string.now)) { di: DialogInterface, _: Int ->
            if (isFrom) {
                // Now sets only the end being edited to the current minute, through preset 1 or
                // preset 2.
                applyDatePreset(1)
            } else {
                applyDatePreset(2)
            }
            di.dismiss()
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
            updateViewButtonState()
        }
        // The dialog is created before the pickers are initialised so the listener can hold it and
        // reach its positive button.
        val dialog = builder.create()

        timePicker.setCurrentHour(currentHour)
        timePicker.setCurrentMinute(currentMinute)

        datePicker.init(currentYear, currentMonth, currentDay, DatePickerChangeListener(dialog))
        // Touching outside will not close the dialog. Clickability is restored in the button
        // handlers and when the dialog is cancelled.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener {
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
        }
        dialog.show()
    }

    /**
     * Re-enables the dialog's positive button on every date change and never disables it.
     */
    class DatePickerChangeListener(
        private val dialog: AlertDialog
    ) : android.widget.DatePicker.OnDateChangedListener {
        override fun onDateChanged(view: android.widget.DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            val calendar = Calendar.getInstance()
            calendar.set(year, monthOfYear, dayOfMonth)
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.isEnabled = true
        }
    }

    override val layoutResId: Int get() {
        return R.layout.referral_report_frag
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
