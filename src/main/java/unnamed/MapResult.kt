package unnamed

/**
 * Answer of a map web-service call: the service's own answer (DirectionsResponse and the other
 * StatusResponse kinds) or a MapError.
 */
abstract class MapResult
