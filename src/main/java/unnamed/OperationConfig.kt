package unnamed

import java.io.Serializable

/** The operation (online state) configuration kept in the Operation store. */
class OperationConfig : Serializable
