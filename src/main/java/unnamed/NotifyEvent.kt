package unnamed

/** A rich push from a campaign: image, thumbnail and the deep link it opens. */
class NotifyEvent {
    var campaignId: String? = null
    var image: String? = null
    var thumbnail: String? = null
    var deeplink: String? = null
    var title: String? = null
    var body: String? = null
    /** "noti_1".."noti_4" pick one of the app's sounds; anything else keeps the default. */
    var sound: String? = null
    /** "small", "large" or absent: how the image is shown. */
    var imageMode: String? = null
}
