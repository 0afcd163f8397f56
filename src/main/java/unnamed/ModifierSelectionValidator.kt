/*
 * Checks each modifier tap against its group's selectionMax by counting every selected modifier in
 * the list, and marks the parent row's checkbox when at least one is selected.
 */
package unnamed

import com.mivitra.applecabs.driver.R
import android.view.View
import android.widget.TextView

class ModifierSelectionValidator(
    private val modifier: MenuItem2,
    private val owner: CheckboxItemView,
    private val modifiers: List<MenuItem2>,
    private val container: View,
    private val modifierGroup: ModifierGroup?,
    private val view: View
) : Function1<Pair<ClickAction, Any?>, Boolean> {
    override fun invoke(it: Pair<ClickAction, Any?>): Boolean {
        // Example: with selectionMax 2, selecting a third modifier gives a count of 3, so that
        // modifier is deselected and false is returned.
        val count = modifiers.count { modifier -> modifier.isSelected }
        container
            .findViewById<TextView>(R.id.checkbox)
            .isSelected = count > 0

        // Reject the selection once the group's maximum is exceeded
        val valid = modifierGroup?.selectionMax!! >= count

        if (!valid) {
            modifier.isSelected = false
        }

        return valid
    }
}
