package unnamed

/** Base of the place answers (SearchResponse): the service's "status" text. */
open class BaseResponse2 : StatusResponse()
