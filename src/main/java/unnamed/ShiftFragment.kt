package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.applecabs.driver.R
import javax.inject.Inject

/** Shows the driver's shift: its name, and its hours by weekday unless it is full time. */
class ShiftFragment @Inject constructor() : AppFragment<ShiftViewModel>() {

    override val layoutResId: Int get() = R.layout.shift_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActivityTitle(getString(R.string.shift))
        val shift = presenter!!.shift ?: return
        val lines = ArrayList<String>()
        shift.name?.let { lines.add(it) }
        if (!shift.full) {
            listOf("Mon" to shift.mon, "Tue" to shift.tue, "Wed" to shift.wed, "Thu" to shift.thu,
                "Fri" to shift.fri, "Sat" to shift.sat, "Sun" to shift.sun)
                .filter { !it.second.isNullOrEmpty() }
                .forEach { lines.add("${it.first}: ${it.second}") }
        }
        view.findViewById<TextView>(R.id.tvShift).text = lines.joinToString("\n")
    }
}
