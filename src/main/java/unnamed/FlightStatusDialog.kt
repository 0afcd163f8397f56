package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.mivitra.applecabs.driver.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The status of a booking's flight: departure and arrival times with terminal and gate, then the
 * flight's event history. Flight times are epoch seconds; they are shown in 24-hour form when
 * is24Hour is set.
 */
class FlightStatusDialog(
    private val activity: Activity?,
    private val status: FlightStatus,
    private val is24Hour: Boolean,
    private val book: Book
) {

    fun show() {
        val activity = activity ?: return
        if (activity.isFinishing) return
        val format = SimpleDateFormat(if (is24Hour) "MMM dd, HH:mm" else "MMM dd, hh:mm a", Locale.getDefault())
        fun time(seconds: Long?) = seconds?.let { format.format(Date(it * 1000)) }.orEmpty()
        fun place(terminal: String?, gate: String?) = listOfNotNull(terminal, gate).filter { it.isNotEmpty() }.joinToString(" / ")

        val lines = ArrayList<String>()
        lines.add(activity.getString(R.string.flight_departure) + ": " +
                listOf(time(status.actualdeparturetime ?: status.filed_departuretime), place(status.terminal_orig, status.gate_orig))
                    .filter { it.isNotEmpty() }.joinToString(", "))
        lines.add(activity.getString(R.string.flight_arrive) + ": " +
                listOf(time(status.estimatedarrivaltime), place(status.terminal_dest, status.gate_dest))
                    .filter { it.isNotEmpty() }.joinToString(", "))
        // The long description is preferred over the raw event code.
        status.histories?.forEach { history ->
            val text = history.long_desc ?: history.eventcode
            if (!text.isNullOrEmpty()) lines.add(text)
        }
        val title = listOfNotNull(status.airline ?: book.airline, book.flightNumber)
            .filter { it.isNotEmpty() }.joinToString(" ")

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.close, null)
            .show()
    }
}
