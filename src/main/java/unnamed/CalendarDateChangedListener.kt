package unnamed

import android.widget.DatePicker
import java.util.Calendar

// Listener object for date changes in the calendar
object CalendarDateChangedListener : DatePicker.OnDateChangedListener {
    override fun onDateChanged(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val selectedDate = Calendar.getInstance()
        // monthOfYear is zero-based, the same as Calendar's month field.
        selectedDate.set(year, monthOfYear, dayOfMonth)
    }
}
