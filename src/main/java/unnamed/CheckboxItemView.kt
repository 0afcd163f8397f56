/*
 * Builds one checkbox or radio row for a menu item and decides what a tap on it does. getView
 * inflates the row from the item and its ModifierRules, keeps it in container, and wires the
 * checkbox: items with modifiers open a bottom sheet of modifier rows, actionable items show a
 * message, and other items toggle in place unless the callback refuses. In the sheet each row
 * reports to a ModifierSelectionValidator, and Save writes the summed price or the chosen field
 * value back into this row. isChecked and setChecked use the same checkbox, so getView must run
 * before them.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

class CheckboxItemView(
    private val context: Context,
    val rules: ModifierRules,
    item: MenuItem2,
) : ListItemModel(item) {
    /**
     * Set only at the end of getView; because it is lateinit, isChecked or setChecked called
     * before that throws.
     */
    lateinit var container: View

    @SuppressLint("InflateParams")
    override fun getView(): View {
        val b = LayoutInflater.from(context).inflate(R.layout.checkbox_row, null, false)
        // A titleLabel from the rules wins; the item name is used only when titleLabel is null.
        b.findViewById<TextView>(R.id.tv_label).text = rules.titleLabel ?: item.name
        b.findViewById<TextView>(R.id.tv_label)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                rules.drawableIdForList(), 0, 0, 0)

        // Price text appears only for sellable items that have a price; otherwise the checkbox
        // keeps whatever text the layout gives it.
        if (item.isSellable == true) {
            item.price?.let {
                b.findViewById<TextView>(R.id.checkbox).text = CurrencyHelper
                    .formatCurrency(it.iso, it.value)
            }
        }

        // The stored value may arrive either as a string or as a boolean
        tag?.let {
            // Any string other than "true" (case ignored) becomes false.
            item.isSelected = if (it is String) it.toBoolean() else it as Boolean
        }

        b.findViewById<TextView>(R.id.checkbox).isSelected = item.isSelected
        b.findViewById<TextView>(R.id.checkbox).setOnClickListener {
            // The branch order matters: an item with modifiers opens the sheet even if it is also
            // actionable.
            when {
                item.hasModifiers() -> showModifierDialog(b)
                item.isActionable == true -> showActionMessage()
                else -> {
                    // The box is toggled before the callback is asked, and only an explicit false
                    // undoes it, so a null callback keeps the new state; for example, false
                    // becomes true, the callback returns false, and the box goes back to false.
                    val selected = !b.findViewById<TextView>(R.id.checkbox).isSelected
                    b.findViewById<TextView>(R.id.checkbox).isSelected = selected

                    if (callback?.invoke(Pair(ClickAction.CHECK, selected)) == false) {
                        b.findViewById<TextView>(R.id.checkbox).isSelected = !selected
                    }
                }
            }
        }

        // The "circle" style gets the radio drawable; any other style, null included, gets the
        // checkbox drawable.
        b.findViewById<TextView>(R.id.checkbox)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, when (rules.style) {
                "circle" -> R.drawable.radio_selector
                else -> R.drawable.checkbox_selector
            }, 0)

        // Null flags count as false, so the box is enabled only for fieldable or sellable items.
        b.findViewById<TextView>(R.id.checkbox).isEnabled =
            item.isFieldable == true || item.isSellable == true
        if (rules.showDivider == true) b.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
        else b.findViewById<View>(R.id.view_divider).visibility = View.GONE
        container = b
        return b
    }

    fun isChecked(): Boolean {
        return container.findViewById<TextView>(R.id.checkbox).isSelected
    }

    fun setChecked(checked: Boolean) {
        container.findViewById<TextView>(R.id.checkbox).isSelected = checked
    }

    fun showActionMessage() {
        rules.actionMessage?.let { message ->
            val activity = context as? FragmentActivity
            activity?.let {
                UiUtils.showMessageWithListener(activity, message, listener = {
                    if (rules.action.equals("back", ignoreCase = true))
                        callback?.invoke(Pair(ClickAction.BACK, ""))
                })
            }
        }

    }

    @SuppressLint("InflateParams")
    fun showModifierDialog(c: View) {
        val activity = context as? FragmentActivity
        val sheet = activity?.let { JsonUtils.createBottomSheetDialog(it) }
        sheet?.let {
            with(LayoutInflater.from(context).inflate(R.layout.dialog_container, null, false)) {
                findViewById<LinearLayout>(R.id.ll_modifier).removeAllViews()
                // Only the first modifier group is listed; with no groups, modifiers is null and
                // the sheet opens with no rows.
                val groups = item.modifierGroups?.get(0)
                val modifiers = groups?.modifiers
                this@CheckboxItemView.children.clear()

                modifiers?.forEach {
                    val row = ModifierRowFactory.create(it, this@CheckboxItemView.context)
                    // Each validator gets the whole list and group so it can count selections
                    // across the group, plus c so it can update this row's checkbox.
                    row.callback = ModifierSelectionValidator(it, this@CheckboxItemView, modifiers, c, groups, this)
                    findViewById<LinearLayout>(R.id.ll_modifier).addView(row.getView())
                }

                findViewById<TextView>(R.id.imv_close).setOnClickListener(DialogCancelListener(sheet))
                findViewById<TextView>(R.id.imv_save).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {

                        if (item.isSellable == true) {
                            var currency: String? = null
                            // Example: a selected modifier at 2.0 and an unselected one at 3.5
                            // give a price of 2.0.
                            var price = 0.0

                            modifiers?.let {
                                for (modifier in it) {
                                    modifier.price?.let { money ->
                                        if (modifier.isSelected) price += money.value
                                        // Taken from every priced modifier, selected or not, so
                                        // the last priced modifier's currency is used.
                                        currency = money.iso
                                    }
                                }
                            }

                            c.findViewById<TextView>(R.id.checkbox).text = CurrencyHelper
                                .formatCurrency(currency, price)
                        }

                        if (item.isFieldable == true) {
                            // The first selected modifier's fieldValue is used; with none selected
                            // the value view is hidden.
                            val value = modifiers?.firstOrNull {
                                it.isSelected
                            }?.rules?.fieldValue

                            c.findViewById<TextView>(R.id.tv_value).visibility =
                                if (value == null) View.GONE else View.VISIBLE
                            c.findViewById<TextView>(R.id.tv_value).text = value.toString()
                        }

                        // Sent after the row's text is updated, with an empty payload.
                        callback?.invoke(Pair(ClickAction.MODIFIER, ""))
                    }
                })
                it.setContentView(this)
                it.show()
            }
        }
    }
}
