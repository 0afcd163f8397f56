package unnamed

/** Answer of the advanced heat map request. */
class DriversResponse : BaseResponse() {
    /** The heat points: each geo is [longitude, latitude]. */
    var coordinates: ArrayList<HeatPoint>? = null

    /** Heat radius in pixels. */
    var radius: Int? = null

    class HeatPoint {
        var geo: ArrayList<Double>? = null
    }
}
