package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.mivitra.applecabs.driver.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * An intercity route's schedule: the route (from the "routeModel" extra, which may hold null), the date picked on
 * the calendar, which is limited to the fleet's book-ahead days, and the route's trips leaving that day, each of
 * which opens its detail to be accepted.
 */
class ScheduleFragment @Inject constructor() : AppFragment<ScheduleViewModel>() {

    private var selectDate = Date()
    private var trips: List<Trip> = emptyList()

    override val layoutResId: Int get() = R.layout.schedule_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val route = activity?.intent?.getSerializableExtra("routeModel") as? RouteModel
        if (route != null) {
            view.findViewById<TextView>(R.id.tvRoute).text =
                "${route.firstLocation?.name ?: ""} - ${route.secondLocation?.name ?: ""}"
            presenter!!.trips.observe(viewLifecycleOwner, Observer {
                trips = it
                showTrips()
            })
            presenter!!.loadTrips(route)
        }
        view.findViewById<TextView>(R.id.tvDate).setOnClickListener {
            startActivityForResult(CalendarActivity.createIntent(requireContext(), null, selectDate), REQUEST_DATE)
        }
    }

    /** The trips leaving on the picked day (in the device's time zone), by their start time. */
    private fun showTrips() {
        val list = view?.findViewById<LinearLayout>(R.id.llTrips) ?: return
        list.removeAllViews()
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        trips.filter { it.startTime != null && day.format(DateFormatter.parseDate(it.startTime!!)) == day.format(selectDate) }.forEach { trip ->
            val row = TextView(requireContext())
            row.text = "#${trip.tripId}  ${DateFormatter.formatTime(trip.startTime!!, trip.timezone, presenter!!.is24Hour())}"
            row.setOnClickListener { startActivity(ScheduleDetailActivity.createIntent(requireContext(), trip.tripId!!, 2)) }
            list.addView(row)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val date = data?.getSerializableExtra("selectedDate") as? Date
        if (requestCode == REQUEST_DATE && resultCode == Activity.RESULT_OK && date != null) {
            selectDate = date
            view?.findViewById<TextView>(R.id.tvDate)?.text = DateFormat.getDateInstance().format(date)
            showTrips()
        }
    }

    companion object {
        private const val REQUEST_DATE = 1
    }
}
