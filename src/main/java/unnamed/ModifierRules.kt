package unnamed

import com.mivitra.applecabs.driver.R
import java.io.Serializable

/**
 * How a menu item or modifier is shown and checked in the package rows (Gson fills it from the
 * menu service): labels, limits, input settings, amount ranges and the bound field.
 */
class ModifierRules : Serializable {
    var titleLabel: String? = null
    var headerLabel: String? = null
    var descriptionLabel: String? = null
    var buttonLabel: String? = null
    var primaryButtonText: String? = null
    var secondaryButtonText: String? = null
    var placeholder: String? = null
    var errorMessage: String? = null
    var minErrorMessage: String? = null
    var maxErrorMessage: String? = null
    var actionMessage: String? = null
    var action: String? = null
    var style: String? = null
    var icon: String? = null
    var urlHint: String? = null
    var keyboardType: String? = null
    var fieldKey: String? = null
    var fieldValue: Any? = null
    var rangeOperator: String? = null
    var showDivider: Boolean? = null
    var characterLimit: Int? = null
    var selectionMin: Int? = null
    var selectionMax: Int? = null
    var threshold: Int? = null
    var minAmount: ArrayList<Price>? = null
    var maxAmount: ArrayList<Price>? = null
    var priceToCompare: ArrayList<Price>? = null

    /** The drawable named by icon, or 0 when there is no icon or no drawable of that name. */
    fun drawableIdForList(): Int {
        val name = icon
        if (name.isNullOrEmpty()) return 0
        return runCatching { R.drawable::class.java.getField(name).getInt(null) }.getOrDefault(0)
    }
}
