package unnamed;

/**
 * Fields are read through getters only; both may be null.
 */
public final class ZoneInfo extends BaseResponse {

    public String zoneName;
    public String _id;

    public final String getZoneName() {
        return zoneName;
    }

    public final String get_id() {
        return _id;
    }
}
