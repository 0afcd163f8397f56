package unnamed

/**
 * The result of a map service request (route, search, place detail); MapError is its failure case.
 */
abstract class MapResult
