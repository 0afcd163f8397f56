package unnamed

/** A map service answer that carries the service's "status" text. */
open class StatusResponse : MapResult() {
    var status: String? = null
}
