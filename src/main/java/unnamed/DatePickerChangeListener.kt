/*
 * Enables the positive button of the given dialog whenever the DatePicker reports a date change.
 */
package unnamed

import android.content.DialogInterface
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import java.util.Calendar

class DatePickerChangeListener(private val dialog: AlertDialog) : DatePicker.OnDateChangedListener {
    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val today = Calendar.getInstance()
        today[year, monthOfYear] = dayOfMonth
        // Any date change enables the button; the chosen date is not compared with anything.
        val b = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        b.isEnabled = true
    }

}
