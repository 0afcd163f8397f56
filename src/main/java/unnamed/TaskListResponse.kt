package unnamed

/** Answer of the route notifications request. */
class TaskListResponse : BaseResponse()
