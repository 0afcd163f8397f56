package unnamed

/** Answer of the face-mask check on an uploaded selfie: mask is true when a mask was detected. */
class FaceMaskResponse : BaseResponse() {
    var mask: Boolean = false
}
