/*
 * Builds one quantity-picker row with a label, a count between decrease and increase buttons, and
 * an amount text when a price exists. getView seeds the count field from the inherited tag, sets
 * the starting button states and amount, and wires both buttons. Each click changes count, reruns
 * updateButtonStates against the min and max taken from rules, refreshes the amount and value
 * texts, and passes the new count to the inherited callback. The count field outlives a single
 * view, so a later getView call keeps the last clicked value unless the tag overrides it.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

class CounterRowView(
    private val context: Context,
    val rules: ModifierRules,
    item: MenuItem2
) : ListItemModel(item) {

    val price: Price? = item.price
    private var count: Int = 0

    @SuppressLint("InflateParams")
    override fun getView(): View {
        // The view is inflated with no parent and attachToRoot false, so the caller must attach
        // the returned view.
        val view = LayoutInflater.from(context).inflate(R.layout.counter_row, null, false)

        val tvLabel = view.findViewById<TextView>(R.id.tv_label)
        // Required items wrap the title in the format_required string and render it as HTML with
        // flags 0, the legacy mode.
        tvLabel.text = if (item.isRequired == true)
            HtmlCompat.fromHtml(context.getString(R.string.format_required, rules.titleLabel), 0)
        else
            rules.titleLabel

        view.findViewById<TextView>(R.id.tv_label).maxLines = 1

        // keep the previous count when the tag is neither a number nor a string
        count = when (val tag = tag) {
            is Int -> tag
            is String -> tag.toInt()
            else -> count
        }

        // Together with maxLines 1, this cuts a long label to one line that ends in an ellipsis.
        tvLabel.ellipsize = TextUtils.TruncateAt.END

        val min = rules.selectionMin ?: 0
        val max = rules.selectionMax ?: Int.MAX_VALUE

        val tvQuantity = view.findViewById<TextView>(R.id.tv_value)
        tvQuantity.text = count.toString()

        view.findViewById<TextView>(R.id.tv_decrease).setOnClickListener {
            // There is no bound check here; keeping count at or above min depends on
            // updateButtonStates disabling this button once count reaches min.
            count--
            val decreaseButton = view.findViewById<TextView>(R.id.tv_decrease)
            val increaseButton = view.findViewById<TextView>(R.id.tv_increase)
            updateButtonStates(decreaseButton, increaseButton, count, min, max)
            if (price != null) {
                view.findViewById<TextView>(R.id.tv_amount).text = formatAmount(count, rules.threshold, price)
            }
            view.findViewById<TextView>(R.id.tv_value).text = count.toString()
            // The parent list learns the new count through this pair; with no callback set, a
            // click only updates the row itself.
            callback?.invoke(Pair(ClickAction.CLICK, count))
        }

        view.findViewById<TextView>(R.id.tv_increase).setOnClickListener {
            count++
            val decreaseButton = view.findViewById<TextView>(R.id.tv_decrease)
            val increaseButton = view.findViewById<TextView>(R.id.tv_increase)
            updateButtonStates(decreaseButton, increaseButton, count, min, max)
            if (price != null) {
                view.findViewById<TextView>(R.id.tv_amount).text = formatAmount(count, rules.threshold, price)
            }
            view.findViewById<TextView>(R.id.tv_value).text = count.toString()
            callback?.invoke(Pair(ClickAction.CLICK, count))
        }

        val decreaseButton = view.findViewById<TextView>(R.id.tv_decrease)
        val increaseButton = view.findViewById<TextView>(R.id.tv_increase)
        // This runs once when the view is built, so a row that opens at a limit starts with the
        // matching button already disabled.
        updateButtonStates(decreaseButton, increaseButton, count, min, max)

        if (price != null) {
            view.findViewById<TextView>(R.id.tv_amount).text = formatAmount(count, rules.threshold, price)
        }

        // show or hide the divider
        if (rules.showDivider == true) {
            view.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.view_divider).visibility = View.GONE
        }

        return view
    }

    private fun updateButtonStates(
        decreaseButton: TextView,
        increaseButton: TextView,
        value: Int,
        min: Int,
        max: Int
    ) {
        // The first matching branch wins, and each limit branch sets the state of both buttons.
        when {
            // This branch is checked before the max branch, so when min equals max, for example
            // both 2 with value 2, both buttons end up disabled.
            value <= min -> {
                decreaseButton.isEnabled = false
                decreaseButton.alpha = 0.5f
                increaseButton.isEnabled = value < max
                increaseButton.alpha = if (value < max) 1f else 0.5f
            }
            value >= max -> {
                increaseButton.isEnabled = false
                increaseButton.alpha = 0.5f
                decreaseButton.isEnabled = true
                decreaseButton.alpha = 1f
            }
            else -> {
                increaseButton.isEnabled = true
                decreaseButton.isEnabled = true
                increaseButton.alpha = 1f
                decreaseButton.alpha = 1f
            }
        }
    }

    /**
     * Flat-fee items show the full price at any quantity, even zero; other items are charged only
     * for units beyond freeLimit.
     */
    private fun formatAmount(quantity: Int, freeLimit: Int?, price: Price): String {
        return if (item.isFlatFee == true) {
            CurrencyHelper.formatCurrency(price.iso, price.value)
        } else {
            // For example, quantity 3, freeLimit 1 and price value 2.5 give paidQty 2 and an
            // amount of 5.0; quantity 1 gives paidQty 0 and shows a zero amount.
            val paidQty = quantity - (freeLimit ?: 0)
            if (paidQty <= 0) {
                CurrencyHelper.formatCurrency(price.iso, 0.0)
            } else {
                val paidAmount = paidQty * price.value
                CurrencyHelper.formatCurrency(price.iso, paidAmount)
            }
        }
    }
}
