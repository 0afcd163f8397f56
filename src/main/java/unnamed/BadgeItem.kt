package unnamed

/**
 * What a badge shows: a short text, the full text, and the colour of its oval background.
 */
class BadgeItem(
    var badgeText: String? = null,
    var fullBadgeText: String? = null,
    var badgeColor: Int = 0
)
