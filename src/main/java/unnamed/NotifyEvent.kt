package unnamed

/** A rich push from a campaign: image, thumbnail and the deep link it opens. */
class NotifyEvent {
    var campaignId: String? = null
    var image: String? = null
    var thumbnail: String? = null
    var deeplink: String? = null
}
