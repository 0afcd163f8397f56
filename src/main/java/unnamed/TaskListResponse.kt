package unnamed

/** Answer of the route notifications request. */
class TaskListResponse : BaseResponse() {
    /** The intercity routes; those the driver checked carry check = true. */
    var notifications: List<RouteModel>? = null
}
