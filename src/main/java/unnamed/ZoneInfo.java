package unnamed;

/**
 * Fields are read through getters only; both may be null.
 */
public final class ZoneInfo extends BaseResponse implements java.io.Serializable {

    public String zoneName;
    public String _id;
    /** Whether the zone is chosen in the market filter; set by the app. */
    public Boolean isCurrentZone;

    public final String getZoneName() {
        return zoneName;
    }

    public final String get_id() {
        return _id;
    }
}
