package unnamed

import android.content.Context

/**
 * Builds the package row for a menu item from its componentType, with the item's rules (empty
 * rules when it has none). Unknown and display types show as a plain title/price row.
 */
object ModifierRowFactory {
    @JvmStatic
    fun create(item: MenuItem2, context: Context): ListItemModel {
        val rules = item.rules ?: ModifierRules()
        return when (item.componentType) {
            MenuItem2.BUTTON_ROW -> ModifierGroupView(context, rules, item)
            MenuItem2.CHECKBOX_ROW -> CheckboxItemView(context, rules, item)
            MenuItem2.CHECKBOX_AMOUNT_ROW -> AmountCheckboxRow(context, rules, item)
            MenuItem2.TEXT_AREA_ROW -> TextFieldView(context, rules, item)
            MenuItem2.NOTES_ROW -> NoteRowItem(context, rules, item)
            MenuItem2.COUNTER_ROW -> CounterRowView(context, rules, item)
            MenuItem2.UPLOAD_IMAGES_ROW -> UploadRow(context, rules, item)
            MenuItem2.DISPLAY_ITEMIZE -> ItemRowView(context, rules, item)
            else -> PriceItemView(context, rules, item)
        }
    }
}
