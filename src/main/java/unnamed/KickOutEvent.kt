package unnamed

/** The driver was removed from the taxi-rank queue; isShowToast is set when the app is in front. */
class KickOutEvent {
    var isShowToast: Boolean = false
}
