package unnamed

/**
 * Answer of a map service call (place detail, autocomplete, directions): one of the parsed
 * responses, or MapError with a code and message.
 */
abstract class MapResult
