package unnamed

import java.io.Serializable

/**
 * A group of modifiers offered for a menu item (Gson fills it from the menu service). At most
 * selectionMax of its modifiers may be selected; 1 means single select.
 */
class ModifierGroup : Serializable {
    var name: String? = null
    var description: String? = null
    var selectionMax: Int = 0
    var modifiers: ArrayList<MenuItem2>? = null
}
