package unnamed;

/**
 * Common part of the map web-service answers (directions, autocomplete): the service's status
 * text, e.g. "OK" or "ZERO_RESULTS".
 */
public class StatusResponse extends MapResult {
    public String status;

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
