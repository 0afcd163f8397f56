package unnamed

/** RVS setting from the server, kept as JSON by RvsDao; no field is read yet in the data layer. */
class RvsSetting
