package unnamed

import java.io.Serializable

/** A menu from the menu service: its categories, each with its menu items. */
class MenuDetail : Serializable {
    var categories: ArrayList<Category>? = null

    class Category : Serializable {
        var items: ArrayList<MenuItem2>? = null
    }
}

// Url hint of the first cash-on-pickup or cash-on-delivery item, even if that hint is missing
internal fun MenuDetail?.findUrlHint(): String? {
    // Only the first category holding a matching item counts; later categories are not
    // searched even when that item's hint is null.
    val match = this?.categories?.firstNotNullOfOrNull { category ->
        category.items?.firstOrNull { item ->
            (item.rules?.fieldKey == "cashOnPickup") || (item.rules?.fieldKey == "cashOnDelivery")
        }
    }
    return match?.rules?.urlHint
}
