package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.mivitra.applecabs.driver.R
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject

/**
 * An intercity route's schedule: the route (from the "routeModel" extra, which may hold null)
 * and the date picked on the calendar, which is limited to the fleet's book-ahead days.
 */
class ScheduleFragment @Inject constructor() : AppFragment<ScheduleViewModel>() {

    private var selectDate = Date()

    override val layoutResId: Int get() = R.layout.schedule_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val route = activity?.intent?.getSerializableExtra("routeModel") as? RouteModel
        if (route != null) {
            view.findViewById<TextView>(R.id.tvRoute).text =
                "${route.firstLocation?.name ?: ""} - ${route.secondLocation?.name ?: ""}"
        }
        view.findViewById<TextView>(R.id.tvDate).setOnClickListener {
            startActivityForResult(CalendarActivity.createIntent(requireContext(), null, selectDate), REQUEST_DATE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val date = data?.getSerializableExtra("selectedDate") as? Date
        if (requestCode == REQUEST_DATE && resultCode == Activity.RESULT_OK && date != null) {
            selectDate = date
            view?.findViewById<TextView>(R.id.tvDate)?.text = DateFormat.getDateInstance().format(date)
        }
    }

    companion object {
        private const val REQUEST_DATE = 1
    }
}
