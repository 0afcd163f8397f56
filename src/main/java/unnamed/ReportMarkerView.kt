package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.mivitra.applecabs.driver.R

/**
 * The report chart's marker: the selected bar's earning, formatted in the report currency.
 */
class ReportMarkerView(context: Context, private val currencyCode: String) : MarkerView(context, R.layout.report_marker) {

    private val tvAmount = findViewById<TextView>(R.id.tvAmount).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setPadding(16, 8, 16, 8)
    }

    override fun refreshContent(e: Entry, highlight: Highlight) {
        tvAmount.text = CurrencyHelper.formatCurrency(currencyCode, e.y.toDouble())
        super.refreshContent(e, highlight)
    }
}
