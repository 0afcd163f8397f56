/*
 * Turns a list of trips into RecyclerView rows with date headers. getHeaderId gives every position
 * whose trip has the same formatted start date the same id. createHeaderHolder and bindHeader draw
 * the header, and onCreateViewHolder and onBindViewHolder draw each trip row. Rows read seat
 * capacity and availability from the presenter when they are bound, and a row click passes its
 * trip to listener. Every item must be a Trip, because each bind casts it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.applecabs.driver.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Calendar

/** Trips of one intercity route that passengers requested, grouped under a header per start date. */
class RequestsTripAdapter(
    private val presenter: ListRequestsTripViewModel,
    val listener: (Trip) -> Unit) : ItemListAdapter<RequestsTripAdapter.TripViewHolder>(),
    ViewHolderAdapter<RecyclerView.ViewHolder> {

    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RequestsTripAdapter.HeaderViewHolder) {
            // A holder of any other type is skipped without error. The cast throws if the item at
            // this position is not a Trip.
            holder.bind(items[position] as Trip)
        }
    }

    override fun getCount(): Int = itemCount

    // Trips starting on the same formatted date share a header id.
    override fun getHeaderId(position: Int): Long {
        // NO_POSITION is returned as its own id (-1), before getItem would be called with an
        // invalid index.
        if (position == RecyclerView.NO_POSITION) {
            return position.toLong()
        }
        val trip = getItem(position) as Trip
        // A trip with no start time uses the current UTC instant instead, so its header id follows
        // whatever date DateFormatter produces for now.
        return (trip.startTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()).let {
            DateFormatter.formatDate(it).hashCode().toLong()
        }
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        val item = items[position] as Trip
        holder.bind(item)
    }

    override fun createHeaderHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        return RequestsTripAdapter.HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.requests_trips_item, parent, false)
        return TripViewHolder(view)
    }

    inner class TripViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind(item: Trip) {
            itemView.findViewById<TextView>(R.id.tvTripId).apply {
                text = String.format("#%s", item.tripId)
            }
            itemView.findViewById<TextView>(R.id.tvSeat).apply {
                // Booked seats over vehicle capacity, for example "3/4".
                text = String.format("%s/%s", item.bookedSeats, presenter.getVehicleSeats())
            }
            // The fare is shown only when an estimate exists, otherwise it is cleared; a null fare
            // is shown as 0.0 in the trip's currency.
            item.estimate?.run {
                itemView.findViewById<TextView>(R.id.tvETAFare).apply {
                    text =
                        CurrencyHelper.formatCurrency(item.currencyISO, this@run.fare ?: 0.0)
                }
            } ?: run { itemView.findViewById<TextView>(R.id.tvETAFare).text = "" }
            // Both pickUpTime and startTime must be non-null here, or the `!!` throws. The row
            // shows them as "pickTime - dropOffTime".
            val pickTime = DateFormatter.formatTime(
                item.pickUpTime!!,
                presenter.isAvailable(),
                item.timezone
            )
            val dropOffTime =
                DateFormatter.formatTime(item.startTime!!, presenter.isAvailable(), item.timezone)
            itemView.findViewById<TextView>(R.id.tvPickUpTime).apply {
                text = String.format("%s - %s", pickTime, dropOffTime)
            }

            // Each bind sets the click again, so a recycled holder reports the trip it was last
            // bound to.
            UiUtils.addOnClick(itemView) {
                listener.invoke(item)
            }
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(model: Trip) {
            itemView.findViewById<TextView>(R.id.title_text).apply {
                val startTime =
                    model.startTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                text = DateFormatter.formatDate(startTime)

                val curDate = Calendar.getInstance()
                val eventDate = Calendar.getInstance()
                eventDate.timeInMillis = DateFormatter.parseDate(startTime).time

                val currentDay = curDate[Calendar.DAY_OF_MONTH]
                val currentMonth = curDate[Calendar.MONTH]
                val currentYear = curDate[Calendar.YEAR]
                // Calendar is lenient by default, so adding a day rolls the month over. For
                // example, Jan 31 becomes Feb 1, and curDate's MONTH is read after this change in
                // the tomorrow check.
                curDate[Calendar.DAY_OF_MONTH] = currentDay + 1
                val nextDay = curDate[Calendar.DAY_OF_MONTH]

                // The label is made visible first because recycled holders may still be hidden
                // from an earlier bind.
                itemView.findViewById<TextView>(R.id.title_text_date).visible()
                // Today requires day, month and year to all match the current date.
                if (currentDay == eventDate[Calendar.DAY_OF_MONTH] && currentMonth == eventDate[Calendar.MONTH] && currentYear == eventDate[Calendar.YEAR]) {
                    itemView.findViewById<TextView>(R.id.title_text_date).text =
                        itemView.context.getString(R.string.today)
                } else if (nextDay == eventDate[Calendar.DAY_OF_MONTH] && curDate[Calendar.MONTH] == eventDate[Calendar.MONTH]) {
                    itemView.findViewById<TextView>(R.id.title_text_date).text =
                        itemView.context.getString(R.string.tomorrow)
                } else {
                    // For any other date, only the formatted date in title_text stays on screen.
                    UiUtils.gone(itemView.findViewById<TextView>(R.id.title_text_date))
                }
            }
        }
    }
}
