package unnamed

/** A route's detail: its two zones and the setting of each direction (route number 1 runs first to second). */
class RouteDetail : BaseResponse() {
    var routeNumber: Int? = null
    var firstLocation: RouteModel.Location? = null
    var secondLocation: RouteModel.Location? = null
    var routeOneSetting: TravelRoute? = null
    var routeTwoSetting: TravelRoute? = null
}
