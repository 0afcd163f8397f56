package unnamed;

/** Answer of the socket "noShow" request. */
public class NoShowResponse extends BaseResponse {

    /** False when the no-show ended the driver's shift; null when the server did not say. */
    public Boolean onShift;

    public final Boolean getOnShift() {
        return this.onShift;
    }
}
