package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mivitra.applecabs.driver.R
import com.squareup.timessquare.CalendarPickerView
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Month calendar from today to the last day trips can be scheduled. The date given as
 * "selectDate" starts selected; picking a date returns it as "selectedDate" with RESULT_OK.
 */
class CalendarFragment @Inject constructor() : AppFragment<ScheduleViewModel>() {

    override val layoutResId: Int
        get() = R.layout.fragment_container

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val start = Calendar.getInstance()
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        // The end date is exclusive, so the last schedulable day stays selectable.
        val end = start.clone() as Calendar
        end.add(Calendar.DATE, presenter!!.maxBookAheadDays() + 1)

        val picker = CalendarPickerView(requireContext(), null)
        picker.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.findViewById<FrameLayout>(R.id.flContainer).addView(picker)

        val initializer = picker.init(start.time, end.time).inMode(CalendarPickerView.SelectionMode.SINGLE)
        val selectDate = activity?.intent?.getSerializableExtra("selectDate") as? Date
        if (selectDate != null && !selectDate.before(start.time) && selectDate.before(end.time)) {
            initializer.withSelectedDate(selectDate)
        }
        picker.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                activity?.setResult(Activity.RESULT_OK, Intent().putExtra("selectedDate", date))
                activity?.finish()
            }

            override fun onDateUnselected(date: Date) {}
        })
    }
}
