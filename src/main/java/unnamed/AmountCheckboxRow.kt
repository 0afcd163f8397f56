/*
 * Builds one selectable row of a modifier list that either toggles like a plain checkbox or, when
 * its menu item has modifiers, takes a typed amount through a bottom sheet. getView inflates the
 * row from the item and its ModifierRules, restores an amount already kept in tag, and wires the
 * checkbox taps. showAmountDialog checks the amount against the rules' min and max, lists the
 * first modifier group's rows as children, and on save stores the amount as a Price in tag.
 * findMatchingPriceRow, with rows ordered by PriceRangeComparator, picks the price-range row the
 * amount satisfies, and that row's price is shown on the checkbox; every change is reported
 * through callback as a ClickAction pair.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat

/**
 * One list row for a single MenuItem2, styled and limited by rules; context must be an Activity
 * for the plain toggle helper and a FragmentActivity for the amount dialog to open.
 */
class AmountCheckboxRow(
    val context: Context,
    val rules: ModifierRules,
    item: MenuItem2
) : ListItemModel(item) {
    /**
     * Currency template taken from item.price on each getView; an amount saved in the dialog
     * copies its iso and symbol, so nothing is stored while this is null.
     */
    var price: Price? = null
        private set

    /**
     * Inflates a fresh row on every call, so all state that must survive lives in item.isSelected,
     * tag and price rather than in the view.
     */
    @SuppressLint("InflateParams")
    override fun getView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.checkbox_amount_row, null, false)
        // Required items wrap the title in the format_required string and parse it as HTML, with
        // flag 0 being legacy mode; otherwise the plain title is used.
        val title = rules.titleLabel ?: item.name
        view.findViewById<TextView>(R.id.tv_label).text =
            if (item.isRequired == true) HtmlCompat.fromHtml(
                context.getString(R.string.format_required, title),
                0
            ) else title

        // The trailing detail icon appears only when urlHint is non-empty, matching the click
        // handler below, so a label with no hint shows no icon and ignores taps.
        view.findViewById<TextView>(R.id.tv_label).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, if (!rules.urlHint.isNullOrEmpty()) R.drawable.ic_detail else 0, 0
        )
        view.findViewById<TextView>(R.id.tv_label).setOnClickListener {
            if (!rules.urlHint.isNullOrEmpty()) {
                // tab intent
                val intent = CustomTabsIntent.Builder()
                intent.setShowTitle(false)
                intent.build().launchUrl(context, Uri.parse(rules.urlHint))
            }
        }
        // icon
        val icon = rules.drawableIdForList()
        // A result of 0 means no icon, and the start image keeps whatever visibility the layout
        // gives it.
        if (icon != 0) {
            view.findViewById<ImageView>(R.id.imv_start).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.imv_start).setImageResource(icon)
        }

        // Refreshed here so that the dialog's save step has an iso and symbol to copy.
        price = item.price

        // Restores a row that already holds an entered amount: it is marked selected, the typed
        // amount goes into tv_value and the matching price row's price, if any, goes onto the
        // checkbox text.
        if (item.isSellable == true && tag is Price) {
            item.isSelected = true

            val tagPrice = tag as Price

            // runCatching turns an empty modifierGroups list into null instead of an index error,
            // and a null list makes the match return null.
            val amountRow = findMatchingPriceRow(
                tagPrice.value,
                runCatching { item.modifierGroups?.get(0)?.modifiers }.getOrNull()
            )
            val price = amountRow?.price
            if (price != null) {
                view.findViewById<TextView>(R.id.checkbox).text =
                    CurrencyHelper.formatCurrency(price.iso, price.value)
            }
            view.findViewById<TextView>(R.id.tv_value).text =
                CurrencyHelper.formatCurrency(tagPrice.iso, tagPrice.value)
        }

        view.findViewById<TextView>(R.id.checkbox).isSelected = item.isSelected
        view.findViewById<TextView>(R.id.checkbox).setOnClickListener {
            // Rows with modifiers act as an amount picker: a tap on a selected row clears the
            // amount and selection, and a tap on an unselected row opens the dialog.
            if (item.hasModifiers()) {
                if (item.isSelected) {
                    //reset selection
                    view.findViewById<TextView>(R.id.checkbox).text = null
                    view.findViewById<TextView>(R.id.tv_value).text = null
                    // Clearing tag matters because getView and the dialog both treat a Price in
                    // tag as the current amount.
                    tag = null
                    item.isSelected = false
                    view.findViewById<TextView>(R.id.checkbox).isSelected = false

                    callback?.invoke(Pair(ClickAction.MODIFIER, ""))
                    return@setOnClickListener
                }

                showAmountDialog(view)
            } else {
                if (context is Activity) {
                    ActivityViewHelper(context, view)
                }

                // Plain rows flip their selection first and then ask the owner; only an explicit
                // false result rolls the flip back, while null or any other value keeps it.
                val selected = item.isSelected.not()
                item.isSelected = selected
                view.findViewById<TextView>(R.id.checkbox).isSelected = selected
                val result =
                    callback?.invoke(
                        Pair(
                            ClickAction.CHECK,
                            selected
                        )
                    )
                if ((result is Boolean) && !result) {
                    view.findViewById<TextView>(R.id.checkbox).isSelected = false
                    item.isSelected = false
                }
            }
        }
        // Style "circle" draws a radio selector; any other value, null included, draws a checkbox
        // selector.
        view.findViewById<TextView>(R.id.checkbox).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, if (rules.style == "circle") R.drawable.radio_selector else R.drawable.checkbox_selector, 0
        )
        // The checkbox accepts taps only when the item is fieldable or sellable; a null flag
        // counts as false.
        view.findViewById<TextView>(R.id.checkbox).isEnabled =
            if (item.isFieldable == true || item.isSellable == true) true else false
        if (rules.showDivider == true) {
            view.findViewById<View>(R.id.viewDivider).visibility =
                View.VISIBLE
        } else {
            view.findViewById<View>(R.id.viewDivider).visibility =
                View.GONE
        }
        return view
    }

    /**
     * Searches only rows whose componentType is "price-range-row", sorted by ascending condition
     * value, and returns the first one whose rangeOperator holds between value and its first
     * priceToCompare. With value 120 and rows "lessThan 50" and "lessThan 200", the 50 row fails
     * and the 200 row is returned.
     */
    private fun findMatchingPriceRow(
        value: Double,
        modifiers: List<MenuItem2>?
    ): MenuItem2? {
        // input: list of modifiers
        // output: the first matching price row according to "priceToCompare" conditions
        modifiers?.filter {
            it.componentType == "price-range-row"
        }?.sortedWith(PriceRangeComparator())?.forEach { row ->
            val conditionPrice = runCatching {
                // runCatching makes an empty priceToCompare list yield null like a missing one.
                row.rules?.priceToCompare?.get(0)
            }.getOrNull()
            if (conditionPrice != null) {
                var isMatched = false
                val priceValue = conditionPrice.value
                // An unknown or null operator leaves isMatched false, so that row is skipped
                // rather than ending the search.
                when (row.rules?.rangeOperator) {
                    "equal" -> {
                        isMatched = (value == priceValue)
                    }

                    "greaterThan" -> {
                        isMatched = (value > priceValue)
                    }

                    "lessThan" -> {
                        isMatched = (value < priceValue)
                    }

                    "greaterThanOrEqual" -> {
                        isMatched = (value >= priceValue)
                    }

                    "lessThanOrEqual" -> {
                        isMatched = (value <= priceValue)
                    }
                }

                if (isMatched) {
                    return row
                }
            } else {
                // Rows without a condition sort last, so reaching one means every row with a
                // condition has already failed, and the search ends with null.
                return null
            }
        }

        return null
    }

    /**
     * Replaces the literal tokens "${minAmount}" and "${maxAmount}" with formatted prices. The
     * backslash stops Kotlin from treating them as string templates. With a minAmount of 5, "Min
     * ${minAmount}" becomes "Min " followed by 5 as formatted by CurrencyHelper for its iso.
     */
    private fun fillAmountPlaceholders(s: String): String {
        // Only the first entry of each list is used; a null minAmount leaves the token in the text
        // as written.
        val minPrice = rules.minAmount?.get(0)
        var text = if (minPrice != null && s.contains("\${minAmount}")) {
            s.replace("\${minAmount}", CurrencyHelper.formatCurrency(minPrice.iso, minPrice.value))
        } else {
            s
        }
        val maxPrice = rules.maxAmount?.get(0)
        text = if (maxPrice != null && text.contains("\${maxAmount}")) {
            text.replace("\${maxAmount}", CurrencyHelper.formatCurrency(maxPrice.iso, maxPrice.value))
        } else {
            text
        }
        return text
    }

    /**
     * Opens only when context is a FragmentActivity and a bottom sheet could be created; otherwise
     * the tap does nothing.
     */
    @SuppressLint("InflateParams")
    private fun showAmountDialog(container: View) {
        if (context is FragmentActivity) {
            val dialog = JsonUtils.createBottomSheetDialog(context)
            if (dialog != null) {
                val modalView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.dialog_container, null, false)
                ActivityViewHelper(context, modalView)
                // Rows from an earlier opening are removed before new ones are added below.
                modalView.findViewById<LinearLayout>(R.id.ll_modifier)
                    .removeAllViews()
                modalView.findViewById<AppCompatEditText>(R.id.edt_amount).visibility =
                    View.VISIBLE
                modalView.findViewById<AppCompatEditText>(R.id.edt_amount).hint =
                    fillAmountPlaceholders(rules.placeholder ?: "")
                // A previously saved amount is put back into the field so it can be edited.
                if (tag is Price) {
                    val tagPrice = tag as Price
                    modalView.findViewById<AppCompatEditText>(R.id.edt_amount).setText(
                        tagPrice.value.toString()
                    )
                }
                // Any keyboardType other than "phonePad" gets a decimal number keyboard, the same
                // as "decimalPad".
                when (rules.keyboardType) {
                    "phonePad" -> modalView.findViewById<AppCompatEditText>(R.id.edt_amount)
                        .setInputType(InputType.TYPE_CLASS_PHONE)

                    "decimalPad" -> modalView.findViewById<AppCompatEditText>(R.id.edt_amount)
                        .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

                    else -> modalView.findViewById<AppCompatEditText>(R.id.edt_amount)
                        .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                }
                modalView.findViewById<TextView>(R.id.tv_title).text =
                    rules.titleLabel
                // The literal string "null" is treated like a missing description and hides the
                // subtitle.
                if (rules.descriptionLabel != null && rules.descriptionLabel != "null") {
                    modalView.findViewById<TextView>(R.id.sub_title).text =
                        rules.descriptionLabel
                } else {
                    modalView.findViewById<TextView>(R.id.sub_title).visibility =
                        View.GONE
                }
                // Missing limits fall back to 0.0 and Double.MAX_VALUE, so with no rules any
                // non-negative number passes.
                val min = rules.minAmount?.get(0)?.value ?: 0.0
                val max = rules.maxAmount?.get(0)?.value ?: Double.MAX_VALUE

                // HANDLE: check min/max
                modalView.findViewById<AppCompatEditText>(R.id.edt_amount).addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                    }

                    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    }

                    // Save is disabled on each edit and enabled again only for a number inside
                    // [min, max]. With min 10 and max 500, "5" shows the min error in red, "50"
                    // enables save, and "." or unparsable text returns early, leaving save
                    // disabled and the last error unchanged.
                    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                        modalView.findViewById<TextView>(R.id.imv_save).isEnabled =
                            false
                        val amountString = modalView.findViewById<AppCompatEditText>(R.id.edt_amount).text.toString()
                        if (amountString.isEmpty()) {
                            modalView.findViewById<TextView>(R.id.tv_error).visibility =
                                View.GONE
                            modalView.findViewById<AppCompatEditText>(R.id.edt_amount).background =
                                AppCompatResources.getDrawable(context, R.drawable.bg_edt_green)
                        } else {
                            if (amountString.isNotEmpty() && amountString != ".") {
                                val amountDouble = amountString.toDoubleOrNull() ?: return
                                if (amountDouble < min) {
                                    modalView.findViewById<TextView>(R.id.tv_error).text =
                                        fillAmountPlaceholders(rules.minErrorMessage ?: "")
                                    modalView.findViewById<TextView>(R.id.tv_error).visibility =
                                        View.VISIBLE
                                    modalView.findViewById<AppCompatEditText>(R.id.edt_amount).background =
                                        AppCompatResources.getDrawable(context, R.drawable.bg_edt_red)
                                } else if (amountDouble > max) {
                                    modalView.findViewById<TextView>(R.id.tv_error).text =
                                        fillAmountPlaceholders(rules.maxErrorMessage ?: "")
                                    modalView.findViewById<TextView>(R.id.tv_error).visibility =
                                        View.VISIBLE
                                    modalView.findViewById<AppCompatEditText>(R.id.edt_amount).background =
                                        AppCompatResources.getDrawable(context, R.drawable.bg_edt_red)
                                } else {
                                    modalView.findViewById<TextView>(R.id.imv_save).isEnabled =
                                        true
                                    modalView.findViewById<TextView>(R.id.tv_error).visibility =
                                        View.GONE
                                    modalView.findViewById<AppCompatEditText>(R.id.edt_amount).background =
                                        AppCompatResources.getDrawable(context, R.drawable.bg_edt_green)
                                }
                            }
                        }
                    }

                })

                // generate modifier rows
                val modifierGroups = item.modifierGroups
                // Only the first modifier group feeds the dialog, the same list
                // findMatchingPriceRow uses in getView.
                val modifierList = modifierGroups?.get(0)
                val modifiers = modifierList?.modifiers

                // children is shared with the row callbacks below, which count over it, so it is
                // cleared first to keep rows from an earlier opening out of the count.
                children.clear()
                modifiers?.forEach {
                    val rowView = ModifierRowFactory.create(it, context)
                    children.add(rowView)
                    // When selectionMax is 1, tapping a row clears the others so the group behaves
                    // like radio buttons; the result is false when the selected count goes over
                    // selectionMax.
                    rowView.callback = { _ ->
                        // check maxSelection
                        if (modifierList?.selectionMax == 1) {
                            resetSelectionExcept(children, it.id)
                        }

                        // checkbox rows count their own state, other rows count their modifier's selection
                        var totalQuantity = 0
                        children.forEach { item ->
                            if (item is CheckboxItemView) {
                                if (item.isChecked()) {
                                    totalQuantity++
                                }
                            } else {
                                if (item.item.isSelected) {
                                    totalQuantity++
                                }
                            }
                        }
                        callback?.invoke(Pair(ClickAction.MODIFIER, ""))
                        if (modifierList?.selectionMax!! < totalQuantity) {
                            false
                        } else {
                            true
                        }
                    }
                    modalView.findViewById<LinearLayout>(R.id.ll_modifier)
                        .addView(rowView.getView())
                }

                modalView.findViewById<TextView>(R.id.imv_close)
                    .setOnClickListener {
                        dialog.cancel()
                    }
                modalView.findViewById<TextView>(R.id.imv_save)
                    .setOnClickListener {
                        // The sheet is closed first; modalView keeps its text, so reading the
                        // field afterwards still works.
                        dialog.cancel()
                        val amountStr =
                            modalView.findViewById<AppCompatEditText>(R.id.edt_amount).text?.toString()
                        // Saving an empty field clears the amount and selection the same way as
                        // tapping a selected row.
                        if (amountStr.isNullOrEmpty()) {
                            tag = null
                            item.isSelected = false
                            container.findViewById<TextView>(R.id.checkbox).text = null
                            container.findViewById<TextView>(R.id.tv_value).text = null
                            container.findViewById<TextView>(R.id.checkbox).isSelected = false

                            callback?.invoke(Pair(ClickAction.MODIFIER, ""))
                            return@setOnClickListener
                        }
                        // Without a price template nothing is stored, but the owner is still
                        // notified below.
                        price?.let {
                            val value = amountStr.toDouble()
                            val amountValue = Price().apply {
                                iso = it.iso
                                symbol = it.symbol
                                this.value = value
                            }
                            tag = amountValue
                            item.isSelected = true
                            container.findViewById<TextView>(R.id.checkbox).isSelected = true
                            // The checkbox text shows the matched price row's price and tv_value
                            // shows the typed amount; with no match the checkbox text is left as
                            // it was.
                            val amountRow = findMatchingPriceRow(value, modifiers)
                            val price = amountRow?.price
                            if (price != null) {
                                container.findViewById<TextView>(R.id.checkbox).text =
                                    CurrencyHelper.formatCurrency(price.iso, price.value)
                            }
                            container.findViewById<TextView>(R.id.tv_value).text =
                                CurrencyHelper.formatCurrency(amountValue.iso, amountValue.value)
                        }

                        callback?.invoke(Pair(ClickAction.MODIFIER, ""))
                    }

                dialog.setContentView(modalView)
                // Touching outside does not cancel, so the close and save buttons are the
                // on-screen ways to dismiss.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnShowListener(BottomSheetExpander)
                dialog.show()
            }
        }
    }

    /**
     * Shared show listener that opens the bottom sheet fully expanded instead of at its peek
     * height, by finding the sheet's design_bottom_sheet frame and setting its behavior state.
     */
    object BottomSheetExpander : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface?) {
            try {
                val dialog = di as BottomSheetDialog
                val behavior =
                    BottomSheetBehavior.from(
                        dialog.findViewById<FrameLayout>(
                            R.id.design_bottom_sheet
                        ) as FrameLayout
                    )
                behavior.state =
                    BottomSheetBehavior.STATE_EXPANDED
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * Orders price-range rows by the value of their first priceToCompare, with missing or empty
     * conditions treated as Double.MAX_VALUE so those rows come last. Elements are cast to
     * MenuItem2, so it only fits lists of that type.
     */
    internal class PriceRangeComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val row1 = o1 as MenuItem2
            val priceToCompare1 = runCatching { row1.rules?.priceToCompare?.get(0) }.getOrNull()
            val value1 = priceToCompare1?.value ?: Double.MAX_VALUE
            val row2 = o2 as MenuItem2
            val priceToCompare2 = runCatching { row2.rules?.priceToCompare?.get(0) }.getOrNull()
            val value2 = priceToCompare2?.value ?: Double.MAX_VALUE

            return compareValues(value1, value2)
        }
    }
}
